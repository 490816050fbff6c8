package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.DataInterfaceDao;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaOptionsListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.ui.activities.AddPlaylistActivity;
import apps.ihyas.kiuurdu.ui.activities.CategoriesActivity;
import apps.ihyas.kiuurdu.ui.adapters.GridMediaAdapter;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.MediaOptions;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.ObjectMapper;
import apps.ihyas.kiuurdu.utils.PaginationScrollListener;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows one video or audio category's media, page by page, in a two-column grid. currentPage 0
 * means the first page or a refresh; any higher value means a "load more" page. Rows play through
 * MediaOptions and offer its options.
 */
public class CategoriesMediaFragment extends Fragment implements CategoriesActivity.OnCategoryChipListener,
        MediaClickListener, MediaOptionsListener, LocalMessageCallback {
    private List<Media> mediaList = new ArrayList<>();
    private List<Bookmarks> bookmarksList = new ArrayList<>();
    private boolean fragmentVisible = false;
    private RecyclerView recyclerView;
    private GridMediaAdapter gridMediaAdapter;
    private PullRefreshLayout pullRefreshLayout;
    private Categories categories = null;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = 0;
    private long sub_category = 0;
    private DataViewModel dataViewModel;
    private MediaOptions mediaOptions;
    private View view;
    private boolean is_init = false;
    private DataInterfaceDao dataInterfaceDao;
    private ExecutorService executorService;

    /**
     * The category travels as JSON in the arguments so it is rebuilt from the Bundle when the
     * fragment is recreated.
     */
    public static CategoriesMediaFragment newInstance(Categories category) {
        CategoriesMediaFragment fragment = new CategoriesMediaFragment();
        Bundle args = new Bundle();
        args.putString("category", new Gson().toJson(category));
        fragment.setArguments(args);
        return fragment;
    }

    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] colors = getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(colors);
        pullRefreshLayout.setOnRefreshListener(() -> {
            // A downloaded category, or no connection, never hits the network.
            if (categories.isDownloaded() || !NetworkUtil.hasConnection(getActivity())) {
                pullRefreshLayout.setRefreshing(false);
            } else {
                currentPage = 0;
                fetch_media();
            }
        });

        // The first page is fetched only for a category that is not downloaded, and only online.
        if (!categories.isDownloaded() && NetworkUtil.hasConnection(getActivity())) {
            pullRefreshLayout.setRefreshing(true);
            fetch_media();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_fragment, container, false);
        categories = new Gson().fromJson(getArguments().getString("category"), Categories.class);

        dataInterfaceDao = AppDb.getDatabase(App.getContext()).dataDbInterface();
        executorService = Executors.newSingleThreadExecutor();
        mediaOptions = new MediaOptions(getActivity(), this);

        recyclerView = view.findViewById(R.id.recyclerview);
        gridMediaAdapter = new GridMediaAdapter(this, categories.getType());
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(gridMediaAdapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(layoutManager) {
            @Override
            protected void loadMoreItems() {
                // Paging starts only once a full page of 20 is held. Downloaded categories are
                // never paged. isLoading stays set until remove_loader clears it.
                if (NetworkUtil.hasConnection(getActivity()) && !categories.isDownloaded() && mediaList.size() >= 20) {
                    isLoading = true;
                    currentPage += 1;
                    pullRefreshLayout.setRefreshing(true);
                    fetch_media();
                }
            }

            @Override
            public boolean isLastPage() {
                return isLastPage;
            }

            @Override
            public boolean isLoading() {
                return isLoading;
            }
        });

        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.setPlaylistMediaFilterId(categories.getId());
        // Each new view starts unfilled, and the observers go with the view.
        is_init = false;
        dataViewModel.getMediaByCategories().observe(getViewLifecycleOwner(), dataList -> {
            // Only the first emission is used: it shows the stored media and starts the first
            // fetch. Later emissions, caused by storing each fetched page, are ignored so that
            // pages are not shown twice.
            if (!is_init) {
                mediaList = dataList;
                init_pullrefresh();
                if (mediaList.size() != 0) parseJsonResponse(mediaList);
                is_init = true;
            }
        });
        dataViewModel.getBookmarks().observe(getViewLifecycleOwner(), dataList -> bookmarksList = dataList);

        return view;
    }

    private void show_empty() {
        if (gridMediaAdapter != null) gridMediaAdapter.setEmptyAdapter();
    }

    /**
     * Sends the category, its sub-category (0 for all) and the page; the answer holds the page's
     * "media", "isLastPage" and, on page 0, the category's "subcategories".
     */
    private void fetch_media() {
        try {
            JSONObject requestBody = new JSONObject();
            requestBody.put("category", categories.getId());
            // sub is sent as a string while category and page are sent as numbers.
            requestBody.put("sub", String.valueOf(sub_category));
            requestBody.put("page", currentPage);
            requestBody.put("version", PreferenceSettings.getAppVersion());
            if (PreferenceSettings.getUserData() != null) {
                requestBody.put("email", PreferenceSettings.getUserData().getEmail());
            }
            String body = requestBody.toString();
            Log.e("requestBody", body);

            NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());
            Call<String> call = service.fetch_category_media(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("response", String.valueOf(response.body()));
                    if (!fragmentVisible) return;
                    remove_loader();

                    // An empty body on a later page keeps the media already shown.
                    if (response.body() == null) {
                        if (currentPage == 0) show_empty();
                        return;
                    }

                    try {
                        JSONObject jObject = new JSONObject(response.body());
                        String status = jObject.getString("status");
                        if (status.equalsIgnoreCase("ok")) {
                            List<Media> media = JsonParser.getMedia(jObject.getJSONArray("media"));
                            dataViewModel.insertAllMedia(media);
                            parseJsonResponse(media);
                            isLastPage = jObject.getBoolean("isLastPage");

                            // Sub-categories come only with the first page and go to the activity,
                            // which stores them and builds its chips.
                            if (currentPage == 0) {
                                JSONArray subCategories = jObject.getJSONArray("subcategories");
                                String json = new Gson().toJson(JsonParser.getSubCategories(subCategories,
                                        categories.getId()));
                                LocalMessageManager.getInstance().send(R.id.sub_categories, json);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                        if (currentPage == 0) show_empty();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("error", String.valueOf(t.getMessage()));
                    if (!fragmentVisible) return;
                    remove_loader();
                    if (currentPage == 0) show_empty();
                }
            });
        } catch (JSONException e) {
            remove_loader();
            Log.e("parse error", e.getMessage());
        }
    }

    /**
     * Page 0 replaces the rows; later pages are added after them. An empty page 0 shows the empty
     * grid and leaves mediaList as it was.
     */
    final void parseJsonResponse(List<Media> media) {
        if (currentPage == 0 && media.size() == 0) {
            show_empty();
            return;
        }
        // A fresh list, because the old reference may be the list handed over by LiveData.
        List<Media> shown = currentPage == 0 ? new ArrayList<>() : new ArrayList<>(mediaList);
        shown.addAll(media);
        mediaList = shown;
        gridMediaAdapter.setAdapter(mediaList);
    }

    /**
     * Page 0 and later pages both show the pull-to-refresh spinner; a later page also clears
     * isLoading so the next page can be asked for.
     */
    private void remove_loader() {
        // A chip can start a fetch before the first stored list has set up pull-to-refresh.
        if (pullRefreshLayout != null) pullRefreshLayout.setRefreshing(false);
        if (currentPage != 0) isLoading = false;
    }

    @Override
    public void onStart() {
        fragmentVisible = true;
        // The listener stays registered until onDestroy, so messages are also handled while the
        // fragment is stopped.
        LocalMessageManager.getInstance().addListener(this);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        fragmentVisible = false;
        LocalMessageManager.getInstance().removeListener(this);
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        fragmentVisible = false;
        super.onDetach();
    }

    @Override
    public void handleMessage(LocalMessage msg) {
        if (msg.getId() == R.id.fetch_sub_categories_media) {
            // The message object must be a boxed Long.
            sub_category = (long) msg.getObject();
            currentPage = 0;
            pullRefreshLayout.setRefreshing(true);
            fetch_media();
        }
    }

    @Override
    public void load_items(long id) {
        // A chip change always restarts at page 0, so parseJsonResponse replaces the rows.
        currentPage = 0;
        sub_category = id;
        Log.e("sub_category", String.valueOf(sub_category));
        if (NetworkUtil.hasConnection(getActivity())) {
            if (pullRefreshLayout != null) pullRefreshLayout.setRefreshing(true);
            fetch_media();
        } else {
            // Offline, the stored media of that sub-category are read off the main thread.
            executorService.execute(() -> {
                List<Media> stored = dataInterfaceDao.getAllMediaByTypeAndCategoryandSub(categories.getId(),
                        sub_category);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> parseJsonResponse(stored));
            });
        }
    }

    @Override
    public void OnItemClick(Media media, String tag) {
        mediaOptions.play_media(dataViewModel, mediaList, media);
    }

    @Override
    public void OnOptionClick(Media media, View view) {
        mediaOptions.display(view, media);
    }

    @Override
    public boolean isBookmarked(Media media) {
        for (Bookmarks bookmarks : bookmarksList) {
            if (bookmarks.getId() == media.getId()) return true;
        }
        return false;
    }

    /**
     * Toggles: a media item already bookmarked is removed, otherwise it is added.
     */
    @Override
    public void bookmark(Media media) {
        if (!isBookmarked(media)) {
            dataViewModel.bookmarkMedia(ObjectMapper.mapBoomarkFromMedia(media));
            Toast.makeText(getActivity(), R.string.media_bookmarked, Toast.LENGTH_SHORT).show();
        } else {
            dataViewModel.removeMediaFromBookmarks(media.getId());
            Toast.makeText(getActivity(), R.string.media_unbookmarked, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void addToPlaylist(Media media) {
        Intent intent = new Intent(getActivity(), AddPlaylistActivity.class);
        intent.putExtra("media", new Gson().toJson(media));
        startActivity(intent);
    }

    @Override
    public boolean isDownloads() {
        return false;
    }

    @Override
    public boolean isPlaylistActivity() {
        return false;
    }
}

/*
 * Shows a scrollable, paged list of articles for one category. The list is filled first from the
 * local database through a view model, then from a server request keyed by category, subcategory
 * and page. Pull-to-refresh, scrolling to the end, choosing a subcategory and local messages each
 * set currentPage and then call fetch_media. The response handler and remove_loader branch on that
 * same currentPage, so it must not change while a request is in flight. Successful responses are
 * saved to the database and shown. The first page also broadcasts the category's subcategories.
 * Offline, choosing a subcategory reads the list from the database on a background executor.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.AppDb;
import apps.ihyas.kiuurdu.db.DataInterfaceDao;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.SubCategories;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.activities.CategoriesActivity;
import apps.ihyas.kiuurdu.ui.adapters.ArticlesFragmentAdapter;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.PaginationScrollListener;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesArticleFragment extends Fragment implements View.OnClickListener, LocalMessageCallback, ArticlesClickListener , CategoriesActivity.OnCategoryChipListener {
    RecyclerView recyclerView;
    ArticlesFragmentAdapter articlesFragmentAdapter;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Rows the adapter currently shows. loadMoreItems checks its size, and parseJsonResponse
     * rebuilds it on page 0 and appends to it on later pages.
     */
    private List<Articles> articles = new ArrayList<>();
    private View view;
    /**
     * True from onStart until onDestroy or onDetach. Network callbacks that arrive while it is
     * false return before touching any view.
     */
    private boolean fragmentVisible = false;
    private Categories categories = null;
    /**
     * isLoading and isLastPage are the values the scroll listener reads through its overridden
     * isLoading and isLastPage methods.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Page 0 is the first page. It replaces the list, stops the pull-to-refresh spinner and may
     * show the no-data message. Higher pages append rows and remove the adapter's loader row
     * instead.
     */
    private int currentPage = 0;
    /**
     * Sent to the server as a string under "sub". It is set by load_items or by a
     * fetch_sub_categories_media message.
     */
    private long sub_category = 0;
    private AppDb db;
    private DataInterfaceDao dataInterfaceDao;
    private ExecutorService executorService;
    private DataViewModel dataViewModel;
    /**
     * Latest list emitted by the view model. Clicks and the reload message read from this list,
     * not from the list on screen.
     */
    private List<Articles> storedArticles = new ArrayList<>();
    private boolean is_init = false;

    public CategoriesArticleFragment() {
    }

    /**
     * The category travels as Gson JSON under "category", and onCreateView decodes it from there.
     * A fragment built without these arguments therefore has no category to read.
     */
    public static CategoriesArticleFragment newInstance(Categories categories) {
        CategoriesArticleFragment fragment = new CategoriesArticleFragment();
        Bundle args = new Bundle();
        args.putString("category", new Gson().toJson(categories));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the first view-model emission, so the view already exists. A refresh fetches
     * again only for a category that is not downloaded and only while there is a connection;
     * otherwise the spinner is stopped at once.
     */
    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] scheme = getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(scheme);
        pullRefreshLayout.setOnRefreshListener(() -> {
            if (!categories.isDownloaded() && NetworkUtil.hasConnection(getActivity())) {
                currentPage = 0;
                // A next page still loading is dropped with its loader row.
                if (isLoading) {
                    isLoading = false;
                    articlesFragmentAdapter.setLoaded();
                }
                fetch_media();
            } else {
                pullRefreshLayout.setRefreshing(false);
            }
        });
        // Starts the first network fetch right after the database rows are shown. A downloaded
        // category, or a device with no connection, keeps the database rows.
        if (!categories.isDownloaded() && NetworkUtil.hasConnection(getActivity())) {
            pullRefreshLayout.setRefreshing(true);
            fetch_media();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_fragment, container, false);
        final Bundle bundle = getArguments();
        categories = new Gson().fromJson(bundle.getString("category"), Categories.class);

        db = AppDb.getDatabase(App.getContext());
        dataInterfaceDao = db.dataDbInterface();
        // One background thread for the database reads in load_items. It is shut down in
        // onDestroy.
        executorService = Executors.newSingleThreadExecutor();
        recyclerView = view.findViewById(R.id.recyclerview);
        articlesFragmentAdapter = new ArticlesFragmentAdapter(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(articlesFragmentAdapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                if (NetworkUtil.hasConnection(getActivity()) && !categories.isDownloaded()) {
                    // More pages are requested only once at least 20 rows are shown. For example,
                    // if page 0 returns 12 rows, scrolling never asks for page 1.
                    if (articles.size() >= 20) {
                        isLoading = true;
                        // The page is raised before the fetch so the request carries the next page
                        // number. This also makes remove_loader take the loader-row branch when
                        // the response arrives.
                        currentPage += 1;
                        articlesFragmentAdapter.setLoader();
                        fetch_media();

                    }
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
        Log.e("categories.getId()", String.valueOf(categories.getId()));
        // The filter is set before the list is observed, so the emitted rows belong to this
        // category.
        dataViewModel.setArticleCategoryFilterID(categories.getId());
        // Every emission refreshes storedArticles, which clicks and the reload message use. Only
        // the first emission for this view fills the visible list and sets up pull-to-refresh;
        // the observers go with the view.
        is_init = false;
        dataViewModel.getArticlesCategoryList().observe(getViewLifecycleOwner(), new Observer<List<Articles>>() {
            @Override
            public void onChanged(@Nullable List<Articles> list) {
                storedArticles = list;

                if (!is_init) {
                    articles = list;
                    init_pullrefresh();
                    // An empty database list is not passed on, so no no-data message appears
                    // before the network has answered.
                    if (articles.size() != 0) {
                        parseJsonResponse(articles);
                    }
                    is_init = true;
                }


            }
        });
        dataViewModel.getBookmarks().observe(getViewLifecycleOwner(), list -> {
        });
        return view;
    }

    /**
     * Shows the message through the adapter's info row. It does nothing while the adapter is null.
     */
    private void display_message(String message) {
        if (articlesFragmentAdapter != null) {
            articlesFragmentAdapter.setInfo(message, "");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Builds the JSON request body from category, subcategory, page and app version, adding the
     * user's email only when user data exists. Only the put calls can throw the outer
     * JSONException.
     */
    private void fetch_media() {
        try {
            JSONObject json = new JSONObject();
            json.put("category", this.categories.getId());
            json.put("sub", String.valueOf(this.sub_category));
            json.put("page", currentPage);
            json.put("version", PreferenceSettings.getAppVersion());
            if (PreferenceSettings.getUserData() != null) {
                json.put("email", PreferenceSettings.getUserData().getEmail());
            }
            String requestBody = json.toString();
            Log.e("requestBody", requestBody);
            NetworkService apiService = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());
            Call<String> call = apiService.fetch_category_articles(requestBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("response", String.valueOf(response.body()));
                    // As in onFailure, a detached fragment leaves the views alone.
                    if (!fragmentVisible) return;
                    remove_loader();
                    // With no body, the first page shows the no-data message. A later page only
                    // loses its loader row, and the rows already shown remain.
                    if (response.body() == null) {
                        if (currentPage == 0) {
                            display_message(getString(R.string.no_data));
                        }
                        return;
                    }

                    try {
                        JSONObject jsonObj = new JSONObject(response.body());
                        String status = jsonObj.getString("status");
                        // Any status other than "ok" leaves the list unchanged, apart from the
                        // loader or spinner that was already removed.
                        if (status.equalsIgnoreCase("ok")) {
                            List<Articles> _articles = JsonParser.getArticles(jsonObj.getJSONArray("articles"));
                            // Articles are saved to the database before they are shown. The
                            // observer then updates storedArticles without redrawing the list.
                            dataViewModel.insertAllArticles(_articles);
                            parseJsonResponse(_articles);
                            // If the "isLastPage" key is missing, control jumps to the catch after
                            // the articles have already been saved and shown.
                            CategoriesArticleFragment.this.isLastPage = jsonObj.getBoolean("isLastPage");
                            // Subcategories are sent only with the first page, as a JSON list on
                            // the sub_categories message id.
                            if (currentPage == 0) {
                                List<SubCategories> subcategories = JsonParser.getSubCategories(jsonObj.getJSONArray("subcategories"), categories.getId());
                                String lists = new Gson().toJson(subcategories);
                                LocalMessageManager.getInstance().send(R.id.sub_categories, lists);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                        if (currentPage == 0) {
                            display_message(getString(R.string.no_data));
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Log error here since request failed
                    Log.e("error", String.valueOf(t.getMessage()));
                    if (!fragmentVisible) return;
                    remove_loader();
                    if (currentPage == 0) {
                        display_message(getString(R.string.no_data));
                    }
                }
            });
        } catch (JSONException e) {
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On page 0, an empty list shows the no-data message. A non-empty list replaces the adapter
     * contents and starts a new articles list. Later pages are appended through setMoreData. For
     * example, 20 rows on page 0 followed by 20 on page 1 leave articles at 40.
     */
    final void parseJsonResponse(List<Articles> _articles) {
        if (currentPage == 0 && _articles.size() == 0) {
            display_message(getResources().getString(R.string.no_data));
        } else {
            if (currentPage == 0) {
                articles = new ArrayList<>();
                articlesFragmentAdapter.setAdapter(_articles);
            } else {
                articlesFragmentAdapter.setMoreData(_articles);
            }
            articles.addAll(_articles);
        }
    }

    /**
     * The first page's progress is shown by the pull-to-refresh spinner, and later pages by the
     * adapter's loader row. Only the indicator that matches currentPage is cleared.
     */
    private void remove_loader() {
        if (currentPage == 0) {
            pullRefreshLayout.setRefreshing(false);
        } else {
            isLoading = false;
            articlesFragmentAdapter.setLoaded();
        }
    }

    /**
     * Registering here and removing the listener in onDestroy bounds the period in which
     * handleMessage can be called.
     */
    @Override
    public void onStart() {
        fragmentVisible = true;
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

    /**
     * A subcategory message always starts a network fetch for page 0, without checking for a
     * connection first.
     */
    @Override
    public void handleMessage(LocalMessage localMessage) {
        if (localMessage.getId() == R.id.fetch_sub_categories_media) {
            // The message object must be a boxed Long, because the cast unboxes it directly.
            sub_category = (long) localMessage.getObject();
            Log.e("sub_category", String.valueOf(sub_category));
            currentPage = 0;
            pullRefreshLayout.setRefreshing(true);
            fetch_media();

        }

        if (localMessage.getId() == R.id.reload_articles_fragments) {
            // Redraws from the latest database list: its rows replace the shown ones as on page 0,
            // and the current page is kept for the next "load more".
            int page = currentPage;
            // For example, with currentPage at 3 the page is set to 0, the stored rows replace the
            // list, and then 3 is restored.
            currentPage = 0;
            parseJsonResponse(storedArticles);
            currentPage = page;
        }
    }

    /**
     * The reading screen receives a list that Utility builds from storedArticles and the clicked
     * article, opened at position 0. A view count for the article is then recorded.
     */
    @Override
    public void OnItemClick(Articles article) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        PreferenceSettings.setCurrentArticleList(Utility.getDisplayArticles(storedArticles,article));
        intent.putExtra("position", 0);
        startActivity(intent);
        Utility.update_ebooks_articles_views(article.getId(), "articles");
    }

    /**
     * Only subscribed users can share. Everyone else gets a hint toast, and the shared text is the
     * article content with its HTML stripped.
     */
    @Override
    public void shareArticle(Articles articles) {
        if (Utility.isUserSubscribed()) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, articles.getTitle());
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Utility.stripHtml(articles.getContent()));
            startActivity(Intent.createChooser(sharingIntent, App.getContext().getString(R.string.share_via)));
        } else {
            Toast.makeText(App.getContext(), getString(R.string.share_article_hint), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Chip selection starts again from page 0 with the new subcategory. pullRefreshLayout is
     * checked for null because it is only set after the first emission.
     */
    @Override
    public void load_items(long sub_category) {
        currentPage = 0;
        this.sub_category = sub_category;
        Log.e("sub_category", String.valueOf(this.sub_category));
        if (NetworkUtil.hasConnection(getActivity())) {
            if (pullRefreshLayout != null)
                pullRefreshLayout.setRefreshing(true);
            fetch_media();
        } else {
            // Offline, the filtered rows are read off the main thread. They are drawn only if the
            // fragment still has an activity.
            executorService.execute(() -> {
                List<Articles> ret = dataInterfaceDao.getAllArticlesByTypeAndCategoryandSub(categories.getId(), this.sub_category);
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A new adapter and layout manager replace the old ones. With currentPage
                        // at 0, parseJsonResponse then either fills the new adapter or shows
                        // no-data for an empty result.
                        articlesFragmentAdapter = new ArticlesFragmentAdapter(CategoriesArticleFragment.this);
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(articlesFragmentAdapter);
                        parseJsonResponse(ret);
                    }
                });
            });
        }
    }
}

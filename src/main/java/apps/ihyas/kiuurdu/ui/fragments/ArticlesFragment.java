/*
 * Paged article list. A pull-to-refresh resets to page 0, and the RecyclerView's pagination
 * listener asks for each next page. Each response's articles are stored through the view model and
 * then shown: page 0 replaces the list, and later pages append. The server's isLastPage flag stops
 * paging. Offline, the stored articles observed from the view model are shown instead.
 * currentPage, isLoading and isLastPage are shared by the scroll listener, the refresh and the
 * callbacks, and fragmentVisible keeps late callbacks from touching the views. Tapping an article
 * saves a reordered list for the reader and starts it.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.adapters.ArticlesFragmentAdapter;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.PaginationScrollListener;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticlesFragment extends Fragment implements View.OnClickListener, ArticlesClickListener, LocalMessageCallback {
    private View view;
    private PullRefreshLayout pullRefreshLayout;
    private ArticlesFragmentAdapter articlesFragmentAdapter;
    /**
     * Mirrors what the adapter shows and is used to build the reader's list on a tap; it is
     * rebuilt on page 0 and extended for each later page.
     */
    private List<Articles> articlesList = new ArrayList<>();
    /**
     * True from onStart until onDestroy or onDetach; both network callbacks return early when it
     * is false.
     */
    private boolean fragmentVisible = false;
    /**
     * Set when a next page is requested and cleared by remove_loader or a refresh; the scroll
     * listener reads it so it does not request twice.
     */
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based page sent to the server; 0 replaces the list and anything higher appends.
     */
    private int currentPage = 0;
    private DataViewModel dataViewModel;

    public ArticlesFragment() {

    }

    public static ArticlesFragment newInstance() {
        return new ArticlesFragment();
    }

    /**
     * Binds the refresh layout, shows its spinner and fetches page 0 straight away, without
     * waiting for a pull.
     */
    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] colors = getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(colors);
        // A refresh always restarts from page 0, and drops a next page still loading with its footer.
        pullRefreshLayout.setOnRefreshListener(() -> {
            currentPage = 0;
            if (isLoading) {
                isLoading = false;
                articlesFragmentAdapter.setLoaded();
            }
            fetch_articles();
        });
        // The spinner is shown before the first fetch, and remove_loader hides it when page 0
        // answers.
        pullRefreshLayout.setRefreshing(true);
        fetch_articles();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        articlesFragmentAdapter = new ArticlesFragmentAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(articlesFragmentAdapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {
            @Override
            protected void loadMoreItems() {
                // Marks loading, moves to the next page and shows the footer loader before
                // fetching; for example, once page 0 has loaded, the first scroll to the end
                // requests page 1.
                isLoading = true;
                currentPage++;
                articlesFragmentAdapter.setLoader();
                fetch_articles();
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
        // Runs on every change to the stored articles. Offline it shows the cached list, and
        // online only the first one starts the fetch of page 0 (each stored page emits again).
        dataViewModel.getArticlesList().observe(this, new Observer<List<Articles>>() {
            @Override
            public void onChanged(@Nullable List<Articles> articles) {
                if (!NetworkUtil.hasConnection(getActivity())) {
                    articlesList = articles;
                    parseJsonResponse(articlesList);
                } else if (pullRefreshLayout == null) {
                    init_pullrefresh();
                }
            }
        });

        dataViewModel.getBookmarks().observe(this, bookmarks -> {

        });


        return view;
    }

    private void display_message(String message) {
        // Before onCreateView the adapter is null, so the message is dropped.
        if (articlesFragmentAdapter != null)
            articlesFragmentAdapter.setInfo(message, "");
    }

    @Override
    public void onClick(View view) {
    }


    private void fetch_articles() {
        try {
            JSONObject obj = new JSONObject();
            // The body carries the page and the app version, plus the email only when user data is
            // stored.
            obj.put("page", currentPage);
            obj.put("version", PreferenceSettings.getAppVersion());
            if (PreferenceSettings.getUserData() != null)
                obj.put("email", PreferenceSettings.getUserData().getEmail());

            String requestBody = obj.toString();
            Log.e("requestBody", requestBody);
            NetworkService requestservice = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());

            Call<String> call = requestservice.fetch_articles(requestBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                    Log.d("response", String.valueOf(response.body()));
                    // As in onFailure, a detached fragment leaves the views alone.
                    if (!fragmentVisible) return;
                    // Closes the refresh spinner for page 0, or the footer loader for later pages.
                    remove_loader();
                    if (response.body() == null) {
                        // Only an empty first page shows the no-data message; a failed later page
                        // keeps the list already shown.
                        if (currentPage == 0)
                            display_message(getString(R.string.no_data));
                        return;
                    }
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        // A status other than ok changes nothing and leaves isLastPage as it was.
                        if (obj.getString("status").equalsIgnoreCase("ok")) {
                            List<Articles> articles = JsonParser.getArticles(obj.getJSONArray("articles"));
                            // Stored so the page is available when offline.
                            dataViewModel.insertAllArticles(articles);
                            parseJsonResponse(articles);
                            // Read after display, so a response without this flag still shows its
                            // articles before the catch runs.
                            isLastPage = obj.getBoolean("isLastPage");
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                        if (currentPage == 0)
                            display_message(getString(R.string.no_data));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<String> call, @NonNull final Throwable t) {
                    Log.e("error", String.valueOf(t.getMessage()));
                    if (!fragmentVisible) {
                        return;
                    }
                    remove_loader();
                    if (currentPage == 0)
                        display_message(getString(R.string.no_data));
                }
            });
        } catch (JSONException e) {
            // Reached only if building the JSON body fails; no request is sent then.
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }

    private void parseJsonResponse(List<Articles> articles) {

        // A null list or an empty page 0 shows no-data; an empty later page appends nothing.
        if (articles == null || (currentPage == 0 && articles.size() == 0)) {
            display_message(getResources().getString(R.string.no_data));
            return;
        }

        if (currentPage == 0) {
            // Page 0 replaces the whole list; for example, a refresh that returns 10 articles
            // leaves exactly those 10.
            articlesList = new ArrayList<>();
            articlesFragmentAdapter.setAdapter(articles);
        } else {
            articlesFragmentAdapter.setMoreData(articles);
        }
        articlesList.addAll(articles);
    }

    private void remove_loader() {
        // currentPage picks which loader to close, so a refresh that reset it to 0 closes the
        // spinner, not the footer.
        if (currentPage == 0)
            this.pullRefreshLayout.setRefreshing(false);
        else {
            isLoading = false;
            articlesFragmentAdapter.setLoaded();
        }
    }

    @Override
    public void onStart() {
        fragmentVisible = true;
        super.onStart();
        // Listens for local messages while started; the listener is removed in onDestroy.
        LocalMessageManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        fragmentVisible = false;
        super.onDestroy();
        LocalMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void onDetach() {
        // Detaching also blocks the callbacks, because getString on a detached fragment throws.
        fragmentVisible = false;
        super.onDetach();
    }

    @Override
    public void OnItemClick(Articles articles) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        // The reader opens at the tapped article, followed by the rest of the loaded list.
        PreferenceSettings.setCurrentArticleList(Utility.getDisplayArticles(articlesList, articles));
        startActivity(intent);
        // Reports the tapped article's id with the "articles" kind through Utility once the reader
        // has started.
        Utility.update_ebooks_articles_views(articles.getId(), "articles");

    }

    @Override
    public void shareArticle(Articles articles) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, articles.getTitle());
        // The shared text is the content with its HTML stripped, and the subject is the title.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, Utility.stripHtml(articles.getContent()));
        startActivity(Intent.createChooser(sharingIntent, App.getContext().getString(R.string.share_via)));
    }

    @Override
    public void handleMessage(LocalMessage localMessage) {

    }
}

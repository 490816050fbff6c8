/*
 * Shows one article in a WebView. It parses the article JSON from its arguments. If the article is
 * marked downloaded, it renders the stored content at once; otherwise it requests the content by
 * id, stores it through the view model with the downloaded flag set, and then renders it.
 * Rendering wraps the article HTML in a right-to-left page with asset-backed font faces and
 * highlights any search query the hosting activity carried. The loader, the info panel and the
 * WebView are toggled between states, and tapping the info panel retries the fetch.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.api.NetworkService;
import apps.ihyas.kiuurdu.api.StringApiClient;
import apps.ihyas.kiuurdu.db.DataViewModel;
import apps.ihyas.kiuurdu.libs.RotateLoading;
import apps.ihyas.kiuurdu.libs.articles.ArticleContent;
import apps.ihyas.kiuurdu.libs.articles.ArticleHtml;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.utils.NetworkUtil;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleViewerFragment extends Fragment implements View.OnClickListener {
    private View view;
    private DataViewModel dataViewModel;
    private RotateLoading progressBar;
    /**
     * Parsed from the "article" argument; stays null when that argument is missing or empty.
     */
    private Articles articles;
    private WebView webView;
    private LinearLayout info_layout;
    /**
     * Empty means no highlighting; replaced by the activity extra when one is present.
     */
    private String search_query = "";

    public ArticleViewerFragment() {
    }

    /**
     * The article travels as a JSON string under the "article" key, and onCreateView parses it
     * back with Gson.
     */
    public static ArticleViewerFragment newInstance(String article) {
        ArticleViewerFragment fragment = new ArticleViewerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("article", article);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.articles_fragment_content, container, false);
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);

        if (getArguments().getString("article") != null && !Objects.requireNonNull(getArguments().getString("article")).equalsIgnoreCase(""))
            articles = new Gson().fromJson(getArguments().getString("article"), Articles.class);
        // The search screen hands its query to the reader as the activity's search_query extra.
        String query = getActivity().getIntent().getStringExtra("search_query");
        if (query != null) search_query = query;

        // Views are bound before either branch, because fetchData and load_content both use them.
        init_views();
        // A stored article renders without a network call; any other article is fetched by its id
        // first.
        if (!articles.isDownloaded())
            try {
                fetchData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        else {
            // Builds the page from title, category as source, and content, as the success callback
            // does.
            ArticleHtml articleHtml = new ArticleHtml(getActivity());
            articleHtml.setBuilder(new ArticleContent.Builder()
                    .setTitle(articles.getTitle())
                    .setSource(articles.getCategory())
                    .setContent(articles.getContent())
                    .build());
            load_content(articleHtml.getHtml());
        }
        return view;
    }


    private void init_views() {
        progressBar = view.findViewById(R.id.progress_bar);
        info_layout = view.findViewById(R.id.info_layout);
        info_layout.setOnClickListener(this);
        webView = view.findViewById(R.id.webview);
    }

    private void load_content(String html) {
        // Wraps the markup in a full right-to-left document that declares four font faces, so the
        // article markup can name them; their relative urls resolve against the base URL below.
        html = "<html dir=\"rtl\" lang=\"\"><style type='text/css'>@font-face { font-family: Al_Qalam; src: url('fonts/Al_Qalam.ttf'); }@font-face { font-family: BahijNassim; src: url('fonts/BahijNassim.ttf'); }@font-face { font-family: Mehr_Nastaliq; src: url('fonts/Mehr_Nastaliq.ttf'); }@font-face { font-family: noorehira; src: url('fonts/noorehira.ttf'); }</style><body style=\"justify-content: left;\">" + html + "</body></html>";

        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        if (!search_query.equalsIgnoreCase("")) {
            // Highlights all matches of the query in the page.
            webView.findAllAsync(search_query);
            try {
                // setFindIsUp is looked up by reflection; if the WebView lacks that method,
                // getMethod throws and the catch ignores it, so the highlights still stand.
                Method m = WebView.class.getMethod("setFindIsUp", Boolean.TYPE);
                m.invoke(webView, true);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * State after a successful fetch: only the WebView stays visible and the spinner stops.
     */
    private void show_content() {
        progressBar.stop();
        progressBar.setVisibility(View.GONE);
        info_layout.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state: only the spinning loader is visible.
     */
    private void show_loader() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.start();
        info_layout.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }


    /**
     * Error state: only the info panel, which onClick treats as a retry button, is visible.
     */
    private void display_message(String message) {
        info_layout.setVisibility(View.VISIBLE);
        progressBar.stop();
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only a tap on the info panel starts a retry.
        if (view.getId() == R.id.info_layout) {
            try {
                fetchData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchData() throws JSONException {
        // Without a connection no request is sent, and the retry panel shows instead.
        if (!NetworkUtil.hasConnection(getActivity())) {
            display_message(getString(R.string.network_error));
            return;
        }
        show_loader();
        NetworkService requestservice = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());
        // The request body is a JSON string holding just the article id.
        JSONObject requeast_object = new JSONObject();
        requeast_object.put("id", articles.getId());
        String request = requeast_object.toString();
        Log.e("request", request);
        Call<String> jsonResponseCall = requestservice.get_article_content(request);
        jsonResponseCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                Log.e("response", String.valueOf(response.body()));

                // Retrofit returns a null body for unsuccessful HTTP codes, so those also end in
                // the data-error panel.
                if (response.body() == null) {
                    display_message(App.getContext().getString(R.string.data_error));
                    return;
                }

                try {
                    JSONObject obj = new JSONObject(response.body());
                    // Only the content field is read; if it is missing, getString throws and the
                    // catch shows the error panel.
                    articles.setContent(obj.getString("content"));
                    // Marked downloaded before the insert, so the stored copy takes the no-network
                    // branch of onCreateView next time.
                    articles.setDownloaded(true);
                    dataViewModel.insertArticle(articles);
                    ArticleHtml articleHtml = new ArticleHtml(getActivity());
                    articleHtml.setBuilder(new ArticleContent.Builder()
                            .setTitle(articles.getTitle())
                            .setSource(articles.getCategory())
                            .setContent(articles.getContent())
                            .build());
                    load_content(articleHtml.getHtml());
                    // Called only after load_content, so the WebView becomes visible with its page
                    // already queued.
                    show_content();
                } catch (JSONException e) {
                    Log.d("json parse Error", e.toString());
                    display_message(App.getContext().getString(R.string.data_error));
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull final Throwable t) {
                // A transport or conversion failure shows the retry panel instead of content.
                display_message(App.getContext().getString(R.string.data_error));
                Log.e("error", String.valueOf(t.getMessage()));
            }
        });
    }


}

/*
 * Builds the home screen: a banner slider and horizontal rows of categories, live streams, latest
 * and trending videos and audios, playlists, bookmarks, ebooks and articles. Each row is bound to
 * a LiveData stream from DataViewModel, so it redraws whenever the stored data changes. fetchData
 * posts one request, parses each section of the JSON reply and inserts it through the view model,
 * and the observers then carry the new rows into the adapters. A stored flag decides at creation
 * whether to clear and fetch or to show what is already stored, and local messages can force a
 * reload. Adapter callbacks route item taps to players, detail screens, sharing and PDF handling,
 * with subscription checks in front of sharing and downloads.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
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
import apps.ihyas.kiuurdu.interfaces.CategoriesClickListener;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.interfaces.LiveStreamsClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaOptionsListener;
import apps.ihyas.kiuurdu.libs.RotateLoading;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.materialbanner.MaterialBanner;
import apps.ihyas.kiuurdu.libs.materialbanner.view.indicator.LinePageIndicator;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Livestreams;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.pojo.Playlist;
import apps.ihyas.kiuurdu.pojo.PlaylistMedias;
import apps.ihyas.kiuurdu.pojo.Slider;
import apps.ihyas.kiuurdu.ui.activities.AddPlaylistActivity;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.activities.CategoriesActivity;
import apps.ihyas.kiuurdu.ui.activities.LiveStreamsPlayer;
import apps.ihyas.kiuurdu.ui.activities.OfflinePdfViewerActivity;
import apps.ihyas.kiuurdu.ui.activities.PdfDownloadsActivity;
import apps.ihyas.kiuurdu.ui.activities.PlaylistActivity;
import apps.ihyas.kiuurdu.ui.activities.SubscriptionActivity;
import apps.ihyas.kiuurdu.ui.adapters.CategoriesAdapter;
import apps.ihyas.kiuurdu.ui.adapters.GridArticlesAdapter;
import apps.ihyas.kiuurdu.ui.adapters.GridEbooksAdapter;
import apps.ihyas.kiuurdu.ui.adapters.GridLiveStreamsAdapter;
import apps.ihyas.kiuurdu.ui.adapters.GridMediaAdapter;
import apps.ihyas.kiuurdu.ui.adapters.HorizontalPlaylistsAdapter;
import apps.ihyas.kiuurdu.ui.viewholders.ImageHolderView;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.ImageLoader;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.MediaOptions;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.ObjectMapper;
import apps.ihyas.kiuurdu.utils.TimUtil;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.tfc.webviewer.ui.WebViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every row adapter and the options menu, and as a local-message
 * receiver, so one instance holds all the list state that those callbacks read.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, LocalMessageCallback, MediaClickListener,
        MediaOptionsListener, CategoriesClickListener, HorizontalPlaylistsAdapter.PlaylistListener,
        LiveStreamsClickListener, EbooksClickListener, ArticlesClickListener {

    /**
     * Root of the inflated layout; every findViewById in the init_ methods goes through it, so
     * those methods can run only after onCreateView has inflated it.
     */
    private View view;
    private MaterialBanner materialBanner;
    private LinePageIndicator linePageIndicator;
    private RotateLoading progressBar;
    private TextView message;
    private LinearLayout content, info_layout;
    /**
     * Lists kept so that a tap can hand the whole row to the player as its queue; each is replaced
     * by the matching observer, even when the emission is null or empty.
     */
    private List<Media> latestVideosList = new ArrayList<>(), latestAudiosList = new ArrayList<>(),
            trendingVideoList = new ArrayList<>(), trendingAudioList = new ArrayList<>();
    /**
     * Raw slider rows, mapped to Media both for the banner pages and again when a slider item is
     * tapped.
     */
    private List<Slider> sliderList = new ArrayList<>();
    /**
     * Read by isBookmarked to decide whether bookmark adds or removes; it stays empty until the
     * first bookmarks emission, so every media item counts as not bookmarked before then.
     */
    private List<Bookmarks> bookmarksList = new ArrayList<>();
    /**
     * Replaced only on non-empty emissions, so an empty result keeps the previous streams; the
     * whole list is sent to the player with the chosen stream.
     */
    private List<Livestreams> livestreamsList = new ArrayList<>();
    /**
     * Replaced only on non-empty emissions; the reload_ebooks message rebinds the ebooks row from
     * this field without querying again.
     */
    private List<Ebooks> ebooksList = new ArrayList<>();
    /**
     * Stored in preferences when an article is opened so the article screen can page through the
     * same list from the chosen position.
     */
    private List<Articles> articlesList = new ArrayList<>();
    /**
     * Separate GridMediaAdapter instances for four media rows and bookmarks; each is built with
     * its own lower-cased string resource as a label.
     */
    private GridMediaAdapter latestVideosAdapter, latestAudiosAdapter, trendingVideosAdapter, trendingAudiosAdapter,
            bookmarksAdapter;
    private CategoriesAdapter horizontalCategoriesAdapter;
    private HorizontalPlaylistsAdapter horizontalPlaylistsAdapter;
    private MediaOptions mediaOptions;
    private GridLiveStreamsAdapter gridLiveStreamsAdapter;
    private GridEbooksAdapter gridEbooksAdapter;
    private GridArticlesAdapter gridArticlesAdapter;
    /**
     * Queried directly on executorService threads for playlist covers and counts, outside the view
     * model.
     */
    private DataInterfaceDao dataInterfaceDao;
    /**
     * Cached pool created in onCreateView; setThumbnail and setPlaylistSize run their DAO queries
     * on it so that no database read runs on the main thread.
     */
    private ExecutorService executorService;
    private DataViewModel dataViewModel;
    /**
     * Shown only from onAdLoaded, so a failed load leaves it in its layout state.
     */
    private AdView AdMobView;

    /**
     * Takes no arguments; everything the screen shows is chosen from PreferenceSettings and the
     * view model when the view is created.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // This fragment is passed as the options listener, so menu choices come back to bookmark
        // and addToPlaylist.
        mediaOptions = new MediaOptions(getActivity(), HomeFragment.this);
        // init_views must run first because it assigns materialBanner, which setup_album_slider
        // uses; every adapter must exist before the observers below are registered, since their
        // first emission calls into the adapters.
        init_views();
        setup_album_slider();
        init_categories_view();
        init_livestreams_view();
        init_latest_videos_view();
        init_latest_audios_view();
        init_trending_videos_view();
        init_trending_audios_view();
        init_playlists_view();
        init_bookmarks_view();
        init_ebooks_view();
        init_articles_view();

        dataInterfaceDao = AppDb.getDatabase(App.getContext()).dataDbInterface();
        executorService = Executors.newCachedThreadPool();
        // Scoped to this fragment, so the view model and its LiveData live as long as the fragment
        // does.
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        // Set before any getter below is called, so every stream is requested with a limit of 20.
        dataViewModel.setLimit(20);
        String section = PreferenceSettings.getAppCurrentSection();
        // Maps the current section to a category type: "ebooks" becomes "books", "all" becomes
        // "videos", and any other value is passed as is, e.g. "audios" stays "audios".
        dataViewModel.setCategoryFilterType(section.equals("ebooks") ? "books" : section.equals("all") ? "videos" : section);
        // The banner is rebuilt only for a non-empty list; an empty emission updates the field but
        // leaves the old pages showing.
        dataViewModel.getSliderList().observe(this, sliderList -> {
            this.sliderList = sliderList;
            if (sliderList != null && sliderList.size() != 0) set_banner_data(ObjectMapper.mapMediaFromSliderList
                    (sliderList));
        });dataViewModel.getAllLiveStreams().observe(this, livestreamsList -> {
            // A null or empty result switches the row to its empty state but, unlike most rows,
            // keeps the previous field value.
            if (livestreamsList != null && livestreamsList.size() != 0) {
                // Reverses the emitted list in place, e.g. [a, b, c] shows as [c, b, a], and the
                // reversed list is also what the player receives.
                Collections.reverse(livestreamsList);
                this.livestreamsList = livestreamsList;
                gridLiveStreamsAdapter.setAdapter(livestreamsList);
            } else gridLiveStreamsAdapter.setEmptyAdapter();
        });
        dataViewModel.getCategories().observe(this, categories -> {
            if (categories != null && categories.size() != 0) {
                Collections.reverse(categories);
                horizontalCategoriesAdapter.setAdapter(categories);
            } else horizontalCategoriesAdapter.setEmptyAdapter();
        });
        dataViewModel.getLatestVideos().observe(this, latestVideosList -> {
            // The field is assigned before the check, so it holds whatever was emitted, including
            // null, and the reverse below changes that same list.
            this.latestVideosList = latestVideosList;
            if (this.latestVideosList != null && this.latestVideosList.size() != 0) {
                Collections.reverse(this.latestVideosList);
                latestVideosAdapter.setAdapter(this.latestVideosList);
            } else latestVideosAdapter.setEmptyAdapter();
        });
        dataViewModel.getLatestAudios().observe(this, latestAudiosList -> {
            this.latestAudiosList = latestAudiosList;
            if (this.latestAudiosList != null && this.latestAudiosList.size() != 0) {
                Collections.reverse(this.latestAudiosList);
                latestAudiosAdapter.setAdapter(this.latestAudiosList);
            } else latestAudiosAdapter.setEmptyAdapter();
        });
        dataViewModel.getTrendingVideos().observe(this, trendingList -> {
            // Trending rows are mapped to Media first; this list is not reversed, while trending
            // audios are.
            this.trendingVideoList = ObjectMapper.mapMediaFromTrendingList(trendingList);
            if (this.trendingVideoList != null && this.trendingVideoList.size() != 0) {
                trendingVideosAdapter.setAdapter(this.trendingVideoList);
            } else trendingVideosAdapter.setEmptyAdapter();
        });
        dataViewModel.getTrendingAudios().observe(this, trendingList -> {
            // Same mapping as trending videos, followed by an in-place reverse before binding.
            this.trendingAudioList = ObjectMapper.mapMediaFromTrendingList(trendingList);
            if (this.trendingAudioList != null && this.trendingAudioList.size() != 0) {
                Collections.reverse(this.trendingAudioList);
                trendingAudiosAdapter.setAdapter(this.trendingAudioList);
            } else trendingAudiosAdapter.setEmptyAdapter();
        });
        dataViewModel.getEbooksList().observe(this, ebooksList -> {
            if (ebooksList != null && ebooksList.size() != 0) {
                Collections.reverse(ebooksList);
                this.ebooksList = ebooksList;
                gridEbooksAdapter.setAdapter(ebooksList);
            } else gridEbooksAdapter.setEmptyAdapter();
        });
        dataViewModel.getArticlesList().observe(this, articlesList -> {
            // Assigned before the null check, so a later article tap works on the latest emission
            // even when it was empty.
            this.articlesList = articlesList;
            if (articlesList != null && articlesList.size() != 0) {
                Collections.reverse(articlesList);
                gridArticlesAdapter.setAdapter(articlesList);
            } else gridArticlesAdapter.setEmptyAdapter();
        });
        // Only the playlist rows are bound here; their cover and count are filled in later through
        // setThumbnail and setPlaylistSize.
        dataViewModel.getAllPlaylist().observe(this, playlist -> {
            if (playlist != null && playlist.size() != 0) {
                Collections.reverse(playlist);
                horizontalPlaylistsAdapter.setAdapter(playlist);
            } else horizontalPlaylistsAdapter.setEmptyAdapter();
        });
        // The rows read their cover and count from the playlists' media, so they are bound again when those change.
        dataViewModel.getAllPlaylistsMedia().observe(this, playlistMedias -> horizontalPlaylistsAdapter.notifyDataSetChanged());
        dataViewModel.getBookmarks().observe(this, bookmarksList -> {
            // The field keeps the raw bookmark rows for isBookmarked, while the adapter receives
            // them mapped to Media.
            this.bookmarksList = bookmarksList;
            if (bookmarksList != null && bookmarksList.size() != 0) {
                Collections.reverse(bookmarksList);
                bookmarksAdapter.setAdapter(ObjectMapper.mapBoomarkedMedia(bookmarksList));
            } else bookmarksAdapter.setEmptyAdapter();
        });

        // On a first run the stored sections are cleared and fetched; once a fetch with status ok
        // has set the flag, later creations show the stored rows without a request.
        if (!PreferenceSettings.getHomePageFetched()) {
            try {
                clear_database_data();
                fetchData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else show_content();

        // The ad is requested only when Utility.shouldLoadAds allows it.
        if (Utility.shouldLoadAds()) initAdmobAdView();
        return view;
    }

    /**
     * Looks up the shared views, wires the premium card and the retry panel to onClick, and shows
     * or hides sections according to the current app section.
     */
    private void init_views() {
        // Despite the variable name this is the go_premium card, which opens the subscription
        // screen.
        CardView create_playlist = view.findViewById(R.id.go_premium);
        create_playlist.setOnClickListener(this);
        materialBanner = view.findViewById(R.id.material_banner);
        content = view.findViewById(R.id.container);
        info_layout = view.findViewById(R.id.info_layout);
        info_layout.setOnClickListener(this);
        message = view.findViewById(R.id.message);
        progressBar = view.findViewById(R.id.progress_bar);

        // All three checks must hold for the card to hide; e.g. a logged-in user whose
        // subscription flag is set but whose expiry date has passed still sees it.
        if (PreferenceSettings.isUserLoggedIn() && PreferenceSettings.getIsUserSubscribed() &&
                TimUtil.isValidFutureDate(PreferenceSettings.getUserSubscriptionExpiryDate())) {
            create_playlist.setVisibility(View.GONE);
        } else create_playlist.setVisibility(View.VISIBLE);

        CardView live_tv_container = view.findViewById(R.id.live_tv_layout);
        CardView trending_videos_container = view.findViewById(R.id.trending_videos_layout);
        CardView trending_audios_container = view.findViewById(R.id.trending_audios_layout);
        CardView videos_container = view.findViewById(R.id.videos_layout);
        CardView audios_container = view.findViewById(R.id.audios_layout);
        CardView ebooks_conatiner = view.findViewById(R.id.ebooks_layout);
        CardView articles_container = view.findViewById(R.id.articles_layout);

        // Every section is made visible first and the switch only hides, so a section value not
        // listed, such as "all", shows all of them.
        live_tv_container.setVisibility(View.VISIBLE);
        trending_videos_container.setVisibility(View.VISIBLE);
        trending_audios_container.setVisibility(View.VISIBLE);
        audios_container.setVisibility(View.VISIBLE);
        ebooks_conatiner.setVisibility(View.VISIBLE);
        articles_container.setVisibility(View.VISIBLE);
        videos_container.setVisibility(View.VISIBLE);
        materialBanner.setVisibility(View.VISIBLE);

        switch (PreferenceSettings.getAppCurrentSection()) {
            // The videos section keeps live TV, trending videos, latest videos and the banner.
            case "videos":
                trending_audios_container.setVisibility(View.GONE);
                audios_container.setVisibility(View.GONE);
                ebooks_conatiner.setVisibility(View.GONE);
                articles_container.setVisibility(View.GONE);
                break;
            case "audios":
                live_tv_container.setVisibility(View.GONE);
                trending_videos_container.setVisibility(View.GONE);
                ebooks_conatiner.setVisibility(View.GONE);
                articles_container.setVisibility(View.GONE);
                videos_container.setVisibility(View.GONE);
                break;
            // The ebooks and articles sections also hide the banner, leaving only their own row
            // among these containers.
            case "ebooks":
                live_tv_container.setVisibility(View.GONE);
                trending_videos_container.setVisibility(View.GONE);
                trending_audios_container.setVisibility(View.GONE);
                audios_container.setVisibility(View.GONE);
                articles_container.setVisibility(View.GONE);
                videos_container.setVisibility(View.GONE);
                materialBanner.setVisibility(View.GONE);
                break;
            case "articles":
                live_tv_container.setVisibility(View.GONE);
                trending_videos_container.setVisibility(View.GONE);
                trending_audios_container.setVisibility(View.GONE);
                audios_container.setVisibility(View.GONE);
                ebooks_conatiner.setVisibility(View.GONE);
                videos_container.setVisibility(View.GONE);
                materialBanner.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * The indicator is created and coloured here but attached to the banner only in
     * set_banner_data; it is drawn outside the banner pages.
     */
    private void setup_album_slider() {
        linePageIndicator = new LinePageIndicator(getActivity());
        linePageIndicator.setUnselectedColor(getResources().getColor(R.color.material_blue_grey_500));
        linePageIndicator.setSelectedColor(getResources().getColor(R.color.colorAccent));
        materialBanner.setIndicatorInside(false);
    }

    /**
     * Loads one banner ad into the layout's ad view; every listener callback is empty except
     * onAdLoaded, which reveals the view.
     */
    private void initAdmobAdView() {
        AdMobView = view.findViewById(R.id.admobAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdMobView.loadAd(adRequest);
        AdMobView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                AdMobView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Each row uses a horizontal LinearLayoutManager with nested scrolling off, so vertical
     * scrolling is left to the outer container while the row scrolls sideways; fixed size lets the
     * RecyclerView skip relayout when its contents change.
     */
    private void init_categories_view() {
        RecyclerView rv = view.findViewById(R.id.categories);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        horizontalCategoriesAdapter = new CategoriesAdapter(this);
        rv.setAdapter(horizontalCategoriesAdapter);
    }

    private void init_livestreams_view() {
        RecyclerView rv = view.findViewById(R.id.livestreams);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        gridLiveStreamsAdapter = new GridLiveStreamsAdapter(this);
        rv.setAdapter(gridLiveStreamsAdapter);
    }

    private void init_latest_videos_view() {
        RecyclerView rv = view.findViewById(R.id.latest_videos);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The adapter is labelled with the lower-cased "video" string resource.
        latestVideosAdapter = new GridMediaAdapter(this, getString(R.string.video).toLowerCase());
        rv.setAdapter(latestVideosAdapter);
    }

    private void init_latest_audios_view() {
        RecyclerView rv = view.findViewById(R.id.latest_audios);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Labelled with the lower-cased "audio" string resource.
        latestAudiosAdapter = new GridMediaAdapter(this, getString(R.string.audio).toLowerCase());
        rv.setAdapter(latestAudiosAdapter);
    }

    private void init_trending_videos_view() {
        RecyclerView rv = view.findViewById(R.id.trending_videos);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Labelled with the lower-cased trending videos string resource.
        trendingVideosAdapter = new GridMediaAdapter(this, getString(R.string.trending_videos).toLowerCase());
        rv.setAdapter(trendingVideosAdapter);
    }

    private void init_ebooks_view() {
        RecyclerView rv = view.findViewById(R.id.latest_ebooks);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        gridEbooksAdapter = new GridEbooksAdapter(this);
        rv.setAdapter(gridEbooksAdapter);
    }

    private void init_articles_view() {
        RecyclerView rv = view.findViewById(R.id.latest_articles);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        gridArticlesAdapter = new GridArticlesAdapter(this);
        rv.setAdapter(gridArticlesAdapter);
    }

    private void init_trending_audios_view() {
        RecyclerView rv = view.findViewById(R.id.trending_audios);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Labelled with the lower-cased trending audios string resource.
        trendingAudiosAdapter = new GridMediaAdapter(this, getString(R.string.trending_audios).toLowerCase());
        rv.setAdapter(trendingAudiosAdapter);
    }

    private void init_playlists_view() {
        RecyclerView rv = view.findViewById(R.id.playlists);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // The fragment is the playlist listener, so the adapter asks it for each row's cover and
        // media count.
        horizontalPlaylistsAdapter = new HorizontalPlaylistsAdapter(this);
        rv.setAdapter(horizontalPlaylistsAdapter);
    }

    private void init_bookmarks_view() {
        RecyclerView rv = view.findViewById(R.id.bookmarks);
        rv.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                false);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);
        rv.setItemAnimator(new DefaultItemAnimator());
        // Bookmarks reuse GridMediaAdapter, since bookmarks are shown as mapped Media.
        bookmarksAdapter = new GridMediaAdapter(this, getString(R.string.bookmarks).toLowerCase());
        rv.setAdapter(bookmarksAdapter);
    }

    /**
     * Handles the retry panel and the premium card; any other view id does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Retry hides the panel and content and fetches again without clearing the stored
        // sections, unlike the first-run path.
        if (id == R.id.info_layout) {
            progressBar.setVisibility(View.VISIBLE);
            info_layout.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            try {
                fetchData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (id == R.id.go_premium) {
            startActivity(new Intent(getActivity(), SubscriptionActivity.class));
        }
    }

    /**
     * Stops and hides the spinner and shows the sections; it does not change the retry panel.
     */
    private void show_content() {
        progressBar.stop();
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
    }

    /**
     * Posts one request for all home sections and, on an ok status, stores every section through
     * the view model; the observers then update the rows.
     */
    private void fetchData() throws JSONException {
        // Returns without showing anything when the fragment is detached, because the service and
        // the connection check need an activity.
        if (getActivity() == null) return;

        // Without a connection the retry panel shows the network error and no request is made.
        if (!NetworkUtil.hasConnection(getActivity())) {
            display_message(getString(R.string.network_error));
            return;
        }

        show_loader();
        NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());
        JSONObject jsonObject = new JSONObject();
        // The email is added only when user data is stored; the app version is always sent.
        if (PreferenceSettings.getUserData() != null)
            jsonObject.put("email", PreferenceSettings.getUserData().getEmail());
        jsonObject.put("version", PreferenceSettings.getAppVersion());
        String requestBody = jsonObject.toString();
        Log.e("request", requestBody);
        Call<String> call = service.discover(requestBody);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Log.e("response", String.valueOf(response.body()));
                // Retrofit gives a null body for unsuccessful HTTP responses as well as empty
                // ones, and both show the data error.
                if (response.body() == null) {
                    display_message(App.getContext().getString(R.string.data_error));
                    return;
                }

                try {
                    JSONObject responseObject = new JSONObject(response.body());
                    // getString and getJSONArray throw JSONException for a missing key; sections
                    // inserted before that key stay stored, and the catch below shows the data
                    // error without setting the fetched flag.
                    String status = responseObject.getString("status");
                    if (status.equalsIgnoreCase("ok")) {
                        // Slider items arrive as media and are mapped to Slider rows before being
                        // stored.
                        dataViewModel.insertAllSlider(ObjectMapper.mapSliderFromMediaList(JsonParser.getMedia
                                (responseObject.getJSONArray("slider_media"))));
                        dataViewModel.insertAllCategories(JsonParser.getCategories(responseObject.getJSONArray
                                ("categories")));
                        dataViewModel.insertAllLiveStreams(JsonParser.getLiveStreams(responseObject.getJSONArray
                                ("livestreams")));
                        // Latest videos and latest audios go into the same media store through
                        // insertAllMedia.
                        dataViewModel.insertAllMedia(JsonParser.getMedia(responseObject.getJSONArray("latest_videos")
                        ));
                        dataViewModel.insertAllMedia(JsonParser.getMedia(responseObject.getJSONArray("latest_audios")
                        ));
                        // Trending videos and audios are both mapped to trending rows and go into
                        // the same trending store.
                        dataViewModel.insertAllTrendingMedia(ObjectMapper.mapTrendingMediaList(JsonParser.getMedia
                                (responseObject.getJSONArray("trending_videos"))));
                        dataViewModel.insertAllTrendingMedia(ObjectMapper.mapTrendingMediaList(JsonParser.getMedia
                                (responseObject.getJSONArray("trending_audios"))));
                        dataViewModel.insertAllEbooks(JsonParser.getEbooks(responseObject.getJSONArray("ebooks")));
                        dataViewModel.insertAllArticles(JsonParser.getArticles(responseObject.getJSONArray
                                ("articles")));
                        // The refresh time and the fetched flag are written only after every
                        // section has been inserted, and only for an "ok" status. Any other status
                        // stores nothing, leaves the flag unset and shows the retry panel.
                        PreferenceSettings.setHomeFragmentLastRefreshTime(System.currentTimeMillis());
                        show_content();
                        PreferenceSettings.setHomePageFetched(true);
                    } else {
                        display_message(App.getContext().getString(R.string.data_error));
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing section ends here, showing the data error and
                    // the retry panel.
                    Log.d("json parse Error", e.toString());
                    display_message(App.getContext().getString(R.string.data_error));
                }
            }

            // Called for a transport failure, such as no response, and shows the same data error
            // as a bad reply.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                display_message(App.getContext().getString(R.string.data_error));
                Log.e("error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Deletes every section that fetchData refills; bookmarks and playlists are not touched, so
     * they survive a reload.
     */
    private void clear_database_data() {
        dataViewModel.deleteAllSliderMedia();
        // Only categories of type "videos" are deleted, whatever the current section filter is.
        dataViewModel.deleteAllCategories("videos");
        dataViewModel.deleteAllLiveStreams();
        dataViewModel.deleteAllTrendingMedia();
        // Media are deleted by type, using the same video and audio string resources that label
        // the adapters.
        dataViewModel.deleteAllMedia(getString(R.string.video));
        dataViewModel.deleteAllMedia(getString(R.string.audio));
        dataViewModel.deleteAllEbooks();
        dataViewModel.deleteAllArticles();
    }

    /**
     * Shows the running spinner and hides both the content and the retry panel while a request is
     * in flight.
     */
    private void show_loader() {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.start();
        content.setVisibility(View.GONE);
        info_layout.setVisibility(View.GONE);
    }

    /**
     * The panel shown here is also the retry button, so every error message can be tapped to fetch
     * again.
     */
    private void display_message(String input) {
        info_layout.setVisibility(View.VISIBLE);
        progressBar.stop();
        progressBar.setVisibility(View.GONE);
        content.setVisibility(View.GONE);
        message.setText(input);
    }

    /**
     * Picks the list handed to the player as the queue by the label string; a label not listed
     * here does nothing.
     */
    @Override
    public void OnItemClick(Media media, String view) {
        switch (view) {
            case "audio":
                mediaOptions.play_media(dataViewModel, latestAudiosList, media);
                break;
            case "video":
                mediaOptions.play_media(dataViewModel, latestVideosList, media);
                break;
            case "trending videos":
                mediaOptions.play_media(dataViewModel, trendingVideoList, media);
                break;
            case "trending audios":
                mediaOptions.play_media(dataViewModel, trendingAudioList, media);
                break;
            case "slider":
                // Slider taps use a new MediaOptions built without this fragment as its listener,
                // and the slider rows are mapped to Media again at tap time.
                new MediaOptions(getActivity()).play_media(dataViewModel, ObjectMapper.mapMediaFromSliderList
                        (sliderList), media);
                break;
            case "bookmarks":
                // Bookmarks are mapped to Media at tap time, so the queue follows the latest
                // bookmarks emission.
                mediaOptions.play_media(dataViewModel, ObjectMapper.mapBoomarkedMedia(bookmarksList), media);
                break;
        }
    }

    @Override
    public void OnOptionClick(Media media, View view) {
        // Opens the options menu for the item, anchored to the tapped view.
        mediaOptions.display(view, media);
    }

    /**
     * Linear scan of the current bookmarks by id, so the answer reflects the last bookmarks
     * emission.
     */
    @Override
    public boolean isBookmarked(Media media) {
        for (Bookmarks bookmarks : bookmarksList) {
            if (bookmarks.getId() == media.getId()) return true;
        }
        return false;
    }

    /**
     * Toggles the bookmark: an unbookmarked item is stored, a bookmarked one is removed by id, and
     * the bookmarks observer then refreshes the row.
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
        // The Media is passed as a Gson JSON string under the "media" extra, which the playlist
        // screen reads back.
        String mediaString = new Gson().toJson(media);
        Intent intent = new Intent(getActivity(), AddPlaylistActivity.class);
        intent.putExtra("media", mediaString);
        startActivity(intent);
    }

    @Override
    public void OnItemClick(Categories categories) {
        // The category is sent as a Gson JSON string under the "category" extra.
        String category = new Gson().toJson(categories);
        Intent categoriesActivityIntent = new Intent(getActivity(), CategoriesActivity.class);
        categoriesActivityIntent.putExtra("category", category);
        startActivity(categoriesActivityIntent);
    }

    @Override
    public void playListOnClick(Playlist playlist) {
        // The playlist is sent as a Gson JSON string under the "playlist" extra.
        String playlistString = new Gson().toJson(playlist);
        Intent playlistActivityIntent = new Intent(getActivity(), PlaylistActivity.class);
        playlistActivityIntent.putExtra("playlist", playlistString);
        startActivity(playlistActivityIntent);
    }

    @Override
    public void setThumbnail(final ImageView coverImage, final Playlist playlist) {
        // The DAO read runs on the pool; when the playlist has no media row the image is left as
        // it is.
        executorService.execute(() -> {
            PlaylistMedias playlistMedias = dataInterfaceDao.getPlaylistMedia(playlist.getId());
            if (playlistMedias != null)
                setPlaylistImage(coverImage, playlistMedias.getCover_photo());
        });
    }

    @Override
    public void setPlaylistSize(final TextView textView, final Playlist playlist) {
        executorService.execute(() -> {
            int media_count = dataInterfaceDao.countPlaylistMedia(playlist.getId());
            // Counts above nine are capped for display, e.g. 12 gives "9+", while 9 gives "9" and
            // 0 gives "0".
            String output = media_count > 9 ? "9+" : String.valueOf(media_count);
            setMediaCount(textView, output);
        });
    }

    /**
     * Posts the text to the main thread; when the fragment is detached the update is dropped.
     */
    private void setMediaCount(final TextView textView, String count) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> textView.setText(count));
        }
    }

    /**
     * Posts the image load to the main thread; when the fragment is detached it is skipped.
     */
    private void setPlaylistImage(final ImageView coverImage, String coverUrl) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> ImageLoader.loadImage(coverImage, coverUrl));
        }
    }

    private void set_banner_data(List<Media> items) {
        // Each non-empty slider emission replaces the pages, with this fragment as their click
        // listener, and attaches the indicator made in setup_album_slider.
        materialBanner.setPages(ImageHolderView::new, items, HomeFragment.this).setIndicator(linePageIndicator);
        materialBanner.startTurning(5000);
    }

    @Override
    public void OnItemClick(Livestreams livestreams) {
        // A stream that needs a subscription shows the subscribe prompt instead of playing; only
        // after that does the blocked-user check run.
        if (new Utility(getActivity()).requiresUserSubscription(livestreams))
            new Utility(getActivity()).show_play_subscribe_alert("livetv");
        else {
            if (new Utility(getActivity()).isUserBlocked()) return;
            Intent intent = new Intent(getActivity(), LiveStreamsPlayer.class);
            Gson gson = new Gson();
            String liveStream = gson.toJson(livestreams);
            // The whole stream list is sent under the "playlists" extra with the chosen stream, so
            // the player can move between streams.
            String livestreamsJson = gson.toJson(this.livestreamsList);
            intent.putExtra("livestreams", liveStream);
            intent.putExtra("playlists", livestreamsJson);
            startActivity(intent);
        }
    }

    @Override
    public void OnItemClick(Articles articles) {
        // Ends at the position of the last article whose id matches, or 0 when none matches.
        int selectedItem = 0;
        for (Articles article : articlesList) {
            if (article.getId() == articles.getId()) selectedItem = articlesList.indexOf(article);
        }
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        // The list goes through preferences rather than the intent; the reader opens it at the
        // position extra.
        PreferenceSettings.setCurrentArticleList(articlesList);
        intent.putExtra("position", selectedItem);
        startActivity(intent);
        // The article's view count is updated after the reader is started.
        Utility.update_ebooks_articles_views(articles.getId(), "articles");
    }

    @Override
    public void shareArticle(Articles article) {
        // Only subscribed users can share; others get a hint toast.
        if (Utility.isUserSubscribed()) {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, article.getTitle());
            // HTML is stripped so the shared text is plain.
            intent.putExtra(android.content.Intent.EXTRA_TEXT, Utility.stripHtml(article.getContent()));
            startActivity(Intent.createChooser(intent, App.getContext().getString(R.string.share_via)));
        } else {
            Toast.makeText(App.getContext(), getString(R.string.share_article_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void downloadPdf(Ebooks ebooks) {
        // Downloads are for subscribed users; the ebook is sent as JSON to the downloads screen.
        if (Utility.isUserSubscribed()) {
            Intent pdf_downloads = new Intent(getActivity(), PdfDownloadsActivity.class);
            pdf_downloads.putExtra("ebooks", new Gson().toJson(ebooks));
            startActivity(pdf_downloads);
        } else Toast.makeText(App.getContext(), getString(R.string.download_ebook_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void shareEbook(Ebooks ebooks, boolean isOffline) {
        if (Utility.isUserSubscribed()) {
            if (isOffline) {
                // The local copy is found by the last path segment of the file link, under
                // FileManager's destination folder.
                String filename = FilenameUtils.getName(ebooks.getFile_link());
                File file = FileManager.getDestinationFile(filename);
                Uri uri;
                // From API 24 a file URI in an intent is rejected, so a FileProvider content URI
                // is used; its authority must match a provider declared as the package name plus
                // ".fileprovider".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider",
                            file);
                } else uri = Uri.fromFile(file);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("*/*");
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sendIntent, "Share"));
            } else {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String app_name = getResources().getString(R.string.share_app_text);
                // A store page link is built from the package name and sent as the subject, with
                // the ebook's file link as the text.
                String app_link = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                intent.putExtra(Intent.EXTRA_SUBJECT, app_name + " " + app_link);
                intent.putExtra(Intent.EXTRA_TEXT, ebooks.getFile_link());
                getActivity().startActivity(Intent.createChooser(intent, App.getContext().getString(R.string.share_via)));
            }
        } else Toast.makeText(App.getContext(), getString(R.string.share_ebook_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void readOffline(Ebooks ebooks) {
        // Treats the file link as a local path and builds a Pdf record from the file on disk for
        // the offline viewer.
        File file = new File(ebooks.getFile_link());
        String file_path = file.getPath();
        String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
        String file_size = String.valueOf(file.length());
        // Each open gets a new random token as its id, so the record is not tied to the ebook's
        // own id.
        String id = Utility.generateRandomHexToken(20);
        long last_modified = file.lastModified();

        Pdf pdf = new Pdf();
        pdf.setId(id);
        pdf.setTitle(file_name);
        pdf.setFile_path(file_path);
        // The size comes from File.length, which is 0 when the file does not exist.
        pdf.setFile_size(Integer.parseInt(file_size));
        pdf.setLast_modified(last_modified);
        Intent pdf_reader = new Intent(getActivity(), OfflinePdfViewerActivity.class);
        pdf_reader.putExtra("pdf", new Gson().toJson(pdf));
        startActivity(pdf_reader);
    }

    @Override
    public void deletePdf(Ebooks ebooks) {
        Resources resources = App.getContext().getResources();
        String title = resources.getString(R.string.delete_ebook);
        String message = resources.getString(R.string.delete_ebook_info);
        // Asks for confirmation first; the negative button only closes the dialog.
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).
                setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    try {
                        File file = new File(ebooks.getFile_link());
                        if (file.delete()) {
                            Toast.makeText(App.getContext(), ebooks.getTitle() + " deleted", Toast.LENGTH_SHORT)
                                    .show();
                            // After a successful delete the reload_ebooks message makes
                            // handleMessage rebind the ebooks row.
                            LocalMessageManager.getInstance().send(R.id.reload_ebooks);
                        } else {
                            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.delete_media_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).setNegativeButton(android.R.string.no, (dialog, which) -> {
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Offline reads follow the same path as readOffline; online reads open the file in the web
     * viewer.
     */
    @Override
    public void readOnline(Ebooks ebooks, boolean isOffline) {
        if (isOffline) {
            File file = new File(ebooks.getFile_link());
            String file_path = file.getPath();
            String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
            String file_size = String.valueOf(file.length());
            String id = Utility.generateRandomHexToken(20);
            long last_modified = file.lastModified();

            Pdf pdf = new Pdf();
            pdf.setId(id);
            pdf.setTitle(file_name);
            pdf.setFile_path(file_path);
            pdf.setFile_size(Integer.parseInt(file_size));
            pdf.setLast_modified(last_modified);
            Intent pdf_reader = new Intent(getActivity(), OfflinePdfViewerActivity.class);
            pdf_reader.putExtra("pdf", new Gson().toJson(pdf));
            startActivity(pdf_reader);
        } else {
            // The file link is encoded so its own query characters stay inside the url parameter
            // of the viewer address.
            String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(ebooks.getFile_link());
            Log.e("url", url);
            Intent intent = new Intent(getActivity(), WebViewerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            // Only online reads update the ebook's view count.
            Utility.update_ebooks_articles_views(ebooks.getId(), "ebooks");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening starts in onStart but stops only in onDestroy, so messages are still handled
        // while the fragment is stopped.
        LocalMessageManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void handleMessage(LocalMessage localMessage) {
        if (localMessage.getId() == R.id.reload_ebooks) {
            // Rebinds from the last held ebooks list without querying the database again.
            gridEbooksAdapter.setAdapter(ebooksList);
        }

        // A homepage reload or activity recreation clears the stored sections and fetches them
        // again, as on a first run.
        if (localMessage.getId() == R.id.reload_homepage || localMessage.getId() == R.id.recreate_mainactivity) {
            try {
                clear_database_data();
                fetchData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bulk article download does nothing on this screen.
     */
    @Override
    public void downloadAllArticles() {

    }

    /**
     * Reports that this screen is not the downloads screen.
     */
    @Override
    public boolean isDownloads() {
        return false;
    }

    /**
     * Reports that this screen is not the playlist screen.
     */
    @Override
    public boolean isPlaylistActivity() {
        return false;
    }
}

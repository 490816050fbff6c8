/*
 * Shows search results for the query stored in PreferenceSettings as one list mixing videos,
 * audios, ebooks and articles, with filter chips that choose a sort_query. When the device is
 * online, perform_search resets the page counters and search_web posts a JSON request whose
 * offsets come from per-type counters kept in PreferenceSettings. The reply is shown through
 * parseJsonResponse, appended to mediaList, saved into stored result lists, and the counters
 * advance by what arrived. Offline, search_offline queries the local database on a single-thread
 * executor and posts the result to the UI thread. Item callbacks from the adapter and MediaOptions
 * open players, readers, share sheets and the playlist and download screens, using mediaList and
 * articlesList.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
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
import apps.ihyas.kiuurdu.interfaces.ArticlesClickListener;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaClickListener;
import apps.ihyas.kiuurdu.interfaces.MediaOptionsListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.pojo.Articles;
import apps.ihyas.kiuurdu.pojo.Bookmarks;
import apps.ihyas.kiuurdu.pojo.Downloaded;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.ui.activities.AddPlaylistActivity;
import apps.ihyas.kiuurdu.ui.activities.ArticleActivity;
import apps.ihyas.kiuurdu.ui.activities.OfflinePdfViewerActivity;
import apps.ihyas.kiuurdu.ui.activities.PdfDownloadsActivity;
import apps.ihyas.kiuurdu.ui.activities.SearchActivity;
import apps.ihyas.kiuurdu.ui.adapters.SearchAdapter;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.MediaOptions;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.ObjectMapper;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.tfc.webviewer.ui.WebViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements View.OnClickListener, SearchActivity.OnSearchListener, MediaOptionsListener, MediaClickListener, EbooksClickListener, ArticlesClickListener, LocalMessageCallback {
    private RecyclerView recyclerView;
    private SearchAdapter searchAdapter;

    /**
     * Page counters: 0 means a first page, where offsets are sent as "0" and results replace the
     * list. 1 means a load-more page, where stored offsets are sent and results are appended. The
     * shown code sets all four together and only to these two values.
     */
    private int videos_page = 0;
    private int audios_page = 0;
    private int ebooks_page = 0;
    private int articles_page=0;
    private boolean init = false;
    private DataViewModel dataViewModel;

    /**
     * Replaced on each bookmarks emission; it starts empty, so isBookmarked answers false until
     * the first emission arrives.
     */
    private List<Bookmarks> bookmarksList = new ArrayList<>();
    /**
     * Every row on screen, in display order, mixing Media, Ebooks and Articles objects (plus
     * mapped downloads offline). It is replaced with a new list, not cleared, when a first page
     * arrives.
     */
    private List<Object> mediaList = new ArrayList<>();
    /**
     * Articles in result order; OnItemClick stores this list for ArticleActivity and passes an
     * index into it, so it must match that stored list.
     */
    private List<Articles> articlesList = new ArrayList<>();

    private LinearLayout info_layout;
    private TextView message;
    private MediaOptions mediaOptions;
    private ChipGroup chipGroup;
    /**
     * One of "all", "videos", "audios", "ebooks", "articles", set by chip position; it is sent to
     * the server and picks the offline query branch.
     */
    private String sort_query = "all";
    private DataInterfaceDao dataInterfaceDao;
    /**
     * A single thread, so offline searches run one at a time in the order they were asked; shut
     * down in onDestroy.
     */
    private ExecutorService executorService;

    public static SearchFragment newInstance(){
        return new SearchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.search_fragment, container, false);

        // Only search_offline uses the DAO, and only on the executor thread.
        dataInterfaceDao = AppDb.getDatabase(App.getContext()).dataDbInterface();
        executorService = Executors.newSingleThreadExecutor();

        // MediaOptions gets this fragment as its listener, so bookmark and addToPlaylist requests
        // from its menu come back here.
        mediaOptions = new MediaOptions(getActivity(),this);
        chipGroup = rootView.findViewById(R.id.chip_group);
        // The group lays chips out right to left, while each chip keeps the locale direction for
        // its own label.
        chipGroup.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // The order of this list is the chip index that add_chips_items maps to sort_query: 0 all,
        // 1 videos, 2 audios, 3 ebooks, 4 articles.
        List<String> chip_values = new ArrayList<String>();
        chip_values.add(getString(R.string.search_all_hint));
        chip_values.add(getString(R.string.search_all_videos));
        chip_values.add(getString(R.string.search_all_audios));
        chip_values.add(getString(R.string.search_all_ebooks));
        chip_values.add(getString(R.string.search_all_articles));

        add_chips_items(chip_values);

        info_layout = rootView.findViewById(R.id.info_layout);
        info_layout.setOnClickListener(this);
        message = rootView.findViewById(R.id.message);
        recyclerView = rootView.findViewById(R.id.recyclerview);

        // A grid with one span behaves as a single-column list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        searchAdapter = new SearchAdapter(recyclerView,this, SearchFragment.this, this );

        // Loading more needs at least 20 rows on screen and a connection; otherwise nothing
        // happens and no loading row is added. Example: a first page of 12 videos and 8 articles
        // gives 20 rows, so the next request sends video_offset 12 and articles_offset 8, with the
        // other offsets 0.
        searchAdapter.setOnLoadMoreListener(() -> {
            if (mediaList.size()>= 20){
                if (NetworkUtil.hasConnection(getActivity())){
                    searchAdapter.setLoader();
                    // Setting every counter to 1 makes search_web send the stored offsets and
                    // makes the reply append instead of replace.
                    videos_page =1;
                    audios_page =1;
                    ebooks_page = 1;
                    articles_page=1;
                    search_web();
                }
            }
        });

        recyclerView.setAdapter(searchAdapter);

        dataViewModel = ViewModelProviders.of(SearchFragment.this).get(DataViewModel.class);
        dataViewModel.getSearch().observe(this, media -> {
            if (init){

            }
        });
        // Each emission replaces the whole list instead of merging into it.
        dataViewModel.getBookmarks().observe(this, bookmarks -> {
            bookmarksList = bookmarks;
        });

        return rootView;
    }

    /**
     * Existing chips are removed first, so calling this again rebuilds the group instead of adding
     * duplicates.
     */
    private void add_chips_items(List<String> chip_values){
        chipGroup.removeAllViews();
        for (int i=0; i<chip_values.size(); i++){
            String value =  chip_values.get(i);
            Chip chip = new Chip(getActivity());
            chip.setText(value);
            chip.setChipIconSize(40f);
            chip.setChipStartPadding(15f);
            chip.setCheckable(true);
            chip.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            // Only a chip whose label equals "All", ignoring case, starts selected; the label
            // comes from a string resource.
            if (value.equalsIgnoreCase("All")){
                chip.setSelected(true);
            }
            // The loop index is copied so the click lambda captures a fixed position per chip.
            int position = i;
            chip.setOnClickListener(v -> {
                switch (position){
                    case 0:
                        sort_query = "all";
                        break;
                    case 1:
                        sort_query = "videos";
                        break;
                    case 2:
                        sort_query = "audios";
                        break;
                    case 3:
                        sort_query = "ebooks";
                        break;
                    case 4:
                        sort_query = "articles";
                        break;
                }
                // Online, the search starts and then show_loader is sent; the reply handlers send
                // remove_loader. Offline, the local search runs directly and sends remove_loader
                // itself.
                if (NetworkUtil.hasConnection(getActivity())){
                    perform_search(sort_query);
                    LocalMessageManager.getInstance().send(R.id.show_loader);
                }else{
                    search_offline();
                }

            });
            chipGroup.addView(chip);
        }

    }

    /**
     * Swaps the list for the info panel; hide_message swaps them back. The panel serves both the
     * no-data and the error text.
     */
    private void display_message(String msg){
        recyclerView.setVisibility(View.GONE);
        info_layout.setVisibility(View.VISIBLE);
        message.setText(msg);
    }

    private void hide_message(){
        recyclerView.setVisibility(View.VISIBLE);
        info_layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The search text is read from PreferenceSettings instead of from str. Zeroing the counters
     * makes the next reply replace the list and reset the stored offsets and result lists.
     */
    @Override
    public void perform_search(String str) {
        videos_page = 0;
        audios_page = 0;
        ebooks_page = 0;
        articles_page = 0;
        searchAdapter.setQuery(PreferenceSettings.get_search_query());
        if (NetworkUtil.hasConnection(getActivity())){
            search_web();
        }else{
            search_offline();
        }

    }

    /**
     * Builds the request body from the stored query, four offsets, the app version, sort_query
     * and, when a user is stored, the email. On a first page each offset is the string "0", so
     * stale stored offsets from an earlier search are not sent before the reply resets them.
     */
    private void search_web(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("query", PreferenceSettings.get_search_query());

            if (videos_page == 0){
                jsonObject.put("video_offset", "0");
            }else{
                jsonObject.put("video_offset", PreferenceSettings.get_video_search_offset());
            }
            if (audios_page == 0){
                jsonObject.put("audio_offset", "0");
            }else{
                jsonObject.put("audio_offset", PreferenceSettings.get_audio_search_offset());
            }

            if (ebooks_page == 0){
                jsonObject.put("ebooks_offset", "0");
            }else{
                jsonObject.put("ebooks_offset", PreferenceSettings.get_ebook_search_offset());
            }
            if (articles_page == 0){
                jsonObject.put("articles_offset", "0");
            }else{
                jsonObject.put("articles_offset", PreferenceSettings.get_article_search_offset());
            }

            jsonObject.put("version", PreferenceSettings.getAppVersion());
            jsonObject.put("sort_query", sort_query);
            if (PreferenceSettings.getUserData()!=null){
                jsonObject.put("email", PreferenceSettings.getUserData().getEmail());
            }
            String requestBody = jsonObject.toString();
            Log.e("requestBody", requestBody);

            // The call is queued asynchronously; Retrofit on Android runs these callbacks on the
            // main thread, which is why they touch views directly.
            Call<String> call = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity()).search(requestBody);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.e("response", String.valueOf(response.body()));
                    // remove_loader is sent before the attachment check, so its listeners hear it
                    // even when this fragment is gone.
                    LocalMessageManager.getInstance().send(R.id.remove_loader);
                    // A detached fragment leaves the views alone. A later page's loading row goes
                    // whatever the reply, so a failed page can be asked for again.
                    if (getActivity() == null) return;
                    if (videos_page == 1) remove_loader();
                    // With no body, the error text replaces the list only on a first page with
                    // nothing shown; on a later page the rows already loaded stay visible.
                    if (response.body() == null){
                        if (mediaList.size() == 0 && videos_page == 0){
                            display_message(getString(R.string.data_error));
                        }

                    }else{
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            String status = jsonObject.getString("status");
                            // This reset runs before the status check. A first-page reply whose
                            // status is not ok therefore still empties mediaList and the stored
                            // lists and offsets, while the adapter keeps whatever it was showing.
                            if (videos_page == 0){
                                mediaList = new ArrayList<>();
                                PreferenceSettings.setCurrentMediaSearchList(null);
                                PreferenceSettings.setCurrentArticleSearchList(null);
                                PreferenceSettings.setCurrentEbooksSearchList(null);
                                PreferenceSettings.set_audio_search_offset(0);
                                PreferenceSettings.set_video_search_offset(0);
                                PreferenceSettings.set_article_search_offset(0);
                                PreferenceSettings.set_ebook_search_offset(0);
                            }
                            // The status is compared ignoring case. All four arrays must be
                            // present, or getJSONArray throws and the catch below handles it.
                            if (status.equalsIgnoreCase("ok")){
                                List<Object> data = new ArrayList<>();

                                List<Media> videos = JsonParser.getMedia(jsonObject.getJSONArray("videos"));
                                List<Media> audios = JsonParser.getMedia(jsonObject.getJSONArray("audios"));
                                List<Ebooks> ebooks = JsonParser.getEbooks(jsonObject.getJSONArray("ebooks"));
                                List<Articles> articles = JsonParser.getArticles(jsonObject.getJSONArray("articles"));

                                // Rows are shown in this fixed order within each page: videos,
                                // then audios, then ebooks, then articles.
                                data.addAll(videos);
                                data.addAll(audios);
                                data.addAll(ebooks);
                                data.addAll(articles);

                                // The page is shown before it joins mediaList; parseJsonResponse
                                // uses videos_page to choose between replacing and appending.
                                parseJsonResponse(data);
                                mediaList.addAll(data);

                                // Each offset grows by the count of that type received. Example: a
                                // stored video offset of 12 plus 5 new videos gives 17, which the
                                // next load-more sends.
                                PreferenceSettings.set_audio_search_offset(PreferenceSettings.get_audio_search_offset()+audios.size());
                                PreferenceSettings.set_video_search_offset(PreferenceSettings.get_video_search_offset()+videos.size());
                                PreferenceSettings.set_article_search_offset(PreferenceSettings.get_article_search_offset()+articles.size());
                                PreferenceSettings.set_ebook_search_offset(PreferenceSettings.get_ebook_search_offset()+ebooks.size());

                                // The stored media list grows across pages of one search: earlier
                                // entries first, then this page's videos and audios. It restarts
                                // from null on a first page.
                                List<Media> cur_m_list = new ArrayList<>();
                                if (PreferenceSettings.getCurrentMediaSearchList()!=null){
                                  if (PreferenceSettings.getCurrentMediaSearchList().size()>0 ){
                                      cur_m_list.addAll(PreferenceSettings.getCurrentMediaSearchList());
                                  }
                                }

                                cur_m_list.addAll(videos);
                                cur_m_list.addAll(audios);
                                PreferenceSettings.setCurrentMediaSearchList(cur_m_list);

                                List<Articles> cur_ar_list = new ArrayList<>();
                                if (PreferenceSettings.getCurrentArticleSearchList()!=null){
                                    if (PreferenceSettings.getCurrentArticleSearchList().size()>0 ){
                                        cur_ar_list.addAll(PreferenceSettings.getCurrentArticleSearchList());
                                    }
                                }
                                cur_ar_list.addAll(articles);
                                // articlesList points at the cumulative stored list, so positions
                                // computed in OnItemClick match the list ArticleActivity receives.
                                articlesList = cur_ar_list;
                                PreferenceSettings.setCurrentArticleSearchList(cur_ar_list);

                                List<Ebooks> cur_e_list = new ArrayList<>();
                                if (PreferenceSettings.getCurrentEbooksSearchList()!=null){
                                    if (PreferenceSettings.getCurrentEbooksSearchList().size()>0 ){
                                        cur_e_list.addAll(PreferenceSettings.getCurrentEbooksSearchList());
                                    }
                                }
                                cur_e_list.addAll(ebooks);
                                PreferenceSettings.setCurrentEbooksSearchList(cur_e_list);

                            }
                        } catch (JSONException e) {
                            Log.e("Error", e.toString());
                            // A malformed reply only shows the error text when nothing is on
                            // screen and this was a first page.
                            if (mediaList.size() == 0 && videos_page == 0){
                                display_message(getString(R.string.data_error));
                            }
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure is handled like an empty body: the loader goes, and the
                    // error text appears only if a first page left the list empty.
                    LocalMessageManager.getInstance().send(R.id.remove_loader);
                    if (getActivity() == null) return;
                    if (videos_page == 1) remove_loader();
                    if (mediaList.size() == 0 && videos_page == 0){
                        display_message(getString(R.string.data_error));
                    }
                    Log.e("error", String.valueOf(t.getMessage()));
                }
            });
        }catch (JSONException e){
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Shows one page of results. On a first page (videos_page 0) it replaces the adapter contents.
     * On later pages it appends them; the reply's callback has already removed the loading row.
     */
    private void parseJsonResponse(List<Object> data){
        // An empty later page changes nothing on screen. search_offline always calls this with
        // videos_page at 0, so offline results always replace the list.
        if (data.size() == 0 && videos_page == 0){
            display_message(getResources().getString(R.string.no_data));
        }else if (data.size()>0){
            hide_message();
            if (videos_page == 0){
                searchAdapter.setAdapter(data);
            }else{
                searchAdapter.setMoreAdapter(data);
            }
        }

    }

    /**
     * Drops the loading row and redraws the whole list, then calls setLoaded on the adapter.
     */
    private void remove_loader(){
        searchAdapter.removeLoader();
        searchAdapter.notifyDataSetChanged();
        searchAdapter.setLoaded();
    }

    /**
     * Tells the shared media code that this screen is neither a playlist nor the downloads screen.
     */
    @Override
    public boolean isPlaylistActivity() {
        return false;
    }

    @Override
    public boolean isDownloads() {
        return false;
    }

    /**
     * Linear scan over the latest observed bookmarks, matching by id.
     */
    @Override
    public boolean isBookmarked(Media media) {
        for (Bookmarks b : bookmarksList){
            if (b.getId() ==   media.getId()){
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles the bookmark: adds a bookmark mapped from the media when absent, removes it by id
     * when present, and confirms either way with a toast.
     */
    @Override
    public void bookmark(Media media){
        if (!isBookmarked(media)){
            dataViewModel.bookmarkMedia(ObjectMapper.mapBoomarkFromMedia(media));
            Toast.makeText(getActivity(),R.string.media_bookmarked, Toast.LENGTH_SHORT).show();
        }else{
            dataViewModel.removeMediaFromBookmarks(media.getId());
            Toast.makeText(getActivity(),R.string.media_unbookmarked, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The media travels to AddPlaylistActivity as a Gson JSON string under "media".
     */
    @Override
    public void addToPlaylist(Media media) {
        Gson gson = new Gson();
        String json = gson.toJson(media);
        Intent intent = new Intent(getActivity(), AddPlaylistActivity.class);
        intent.putExtra("media", json);
        startActivity(intent);
    }

    /**
     * The play queue is every Media row in mediaList, in display order; Ebooks and Articles rows
     * are skipped, so the queue spans all loaded pages.
     */
    @Override
    public void OnItemClick(Media media, String tag) {
        ArrayList<Media> data = new ArrayList<>();
        for (int i=0; i<mediaList.size(); i++){
            if (mediaList.get(i)  instanceof Media){
                data.add((Media)mediaList.get(i));
            }
        }

        mediaOptions.play_media(dataViewModel, data,media);
    }

    @Override
    public void OnOptionClick(Media media, View v) {
        mediaOptions.display(v,media);
    }

    /**
     * Stores articlesList for ArticleActivity, then finds the clicked article's index by id. The
     * loop runs to the end, so the last match wins, and the index stays 0 when no id matches.
     * Example: ids [4, 9, 4] with a click on 4 gives position 2. The view count is updated after
     * the activity is started.
     */
    @Override
    public void OnItemClick(Articles article) {
        PreferenceSettings.setCurrentArticleList(articlesList);
        int position = 0;
        for (Articles a : articlesList){
            if (a.getId() == article.getId()){
                position = articlesList.indexOf(a);
            }
        }

        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("search_query", PreferenceSettings.get_search_query());
        startActivity(intent);

        Utility.update_ebooks_articles_views(article.getId(), "articles");
    }

    /**
     * Shares the title as the subject and the article body with its HTML stripped as plain text.
     */
    @Override
    public void shareArticle(Articles article) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, article.getTitle());
        String shareBody =Utility.stripHtml(article.getContent());
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, App.getContext().getString(R.string.share_via)));
    }

    /**
     * The ebook travels to PdfDownloadsActivity as a Gson JSON string under "ebooks".
     */
    @Override
    public void downloadPdf(Ebooks ebook) {
        Intent intent = new Intent(getActivity(), PdfDownloadsActivity.class);
        Gson gson = new Gson();
        String ebookJson = gson.toJson(ebook);
        intent.putExtra("ebooks", ebookJson);
        startActivity(intent);
    }

    /**
     * A downloaded ebook is shared as the file itself. The file is found in FileManager's
     * destination folder by the file name at the end of the link.
     */
    @Override
    public void shareEbook(Ebooks ebooks, boolean isOffline) {
        if (isOffline){
            String filename = FilenameUtils.getName(ebooks.getFile_link());
            final File nf = FileManager.getDestinationFile(filename);

            Uri path = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", nf);
            } else {
                path = Uri.fromFile(nf);
            }

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, path);
            startActivity(Intent.createChooser(share, "Share"));
        }else{
            // For an ebook not on the device, the download link is shared as text, with the
            // app's store link in the subject.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = getResources().getString(R.string.share_app_text) + " http://play.google.com/store/apps/details?id="+getActivity().getPackageName();
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareBody);
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ebooks.getFile_link());
            getActivity().startActivity(Intent.createChooser(sharingIntent, App.getContext().getString(R.string.share_via)));

        }


    }

    /**
     * file_link is taken as a local path. For a missing file, length and lastModified return 0.
     * The size goes through a string into an int, so it must fit within Integer range. The title
     * is the text after the last slash, e.g. "/sdcard/x/book.pdf" gives "book.pdf". The Pdf gets a
     * new random 20-character hex id on each call.
     */
    @Override
    public void readOffline(Ebooks ebook) {
        File file = new File(ebook.getFile_link());
        String path = file.getPath();
        int fileSize = Integer.parseInt(String.valueOf(file.length()));

        Pdf pdf = new Pdf();
        pdf.setId(Utility.generateRandomHexToken(20));
        pdf.setTitle(path.substring(path.lastIndexOf("/") + 1));
        pdf.setFile_path(path);
        pdf.setFile_size(fileSize);
        pdf.setLast_modified(file.lastModified());

        Intent intent = new Intent(getActivity(), OfflinePdfViewerActivity.class);
        Gson gson = new Gson();
        String pdf_json = gson.toJson(pdf);
        intent.putExtra("pdf", pdf_json);
        startActivity(intent);
    }

    /**
     * Asks for confirmation first. On yes, the file at file_link is deleted; on success,
     * reload_ebooks is broadcast, and handleMessage rebinds the list on receiving it. A failed
     * delete shows a toast, and the no button does nothing.
     */
    @Override
    public void deletePdf(Ebooks ebook) {
        String ttl = App.getContext().getResources().getString(R.string.delete_ebook);
        String msg = App.getContext().getResources().getString(R.string.delete_ebook_info);
        new AlertDialog.Builder(getActivity())
                .setTitle(ttl)
                .setMessage(msg)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    try {
                        File file = new File(ebook.getFile_link());
                        boolean deleted = file.delete();
                        if (deleted){
                            Toast.makeText(App.getContext(), ebook.getTitle() + " deleted", Toast.LENGTH_SHORT).show();
                            LocalMessageManager.getInstance().send(R.id.reload_ebooks);
                        }else{
                            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }).setNegativeButton(android.R.string.no, (dialog, whichButton) -> {

        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void readOnline(Ebooks ebook, boolean isOffline) {
        // A downloaded ebook is read from local storage like readOffline. Any other ebook is opened
        // through an online viewer URL, and only that path counts a view.
        if (isOffline){
            File file = new File(ebook.getFile_link());
            String path = file.getPath();
            int fileSize = Integer.parseInt(String.valueOf(file.length()));

            Pdf pdf = new Pdf();
            pdf.setId(Utility.generateRandomHexToken(20));
            pdf.setTitle(path.substring(path.lastIndexOf("/") + 1));
            pdf.setFile_path(path);
            pdf.setFile_size(fileSize);
            pdf.setLast_modified(file.lastModified());
            Intent intent = new Intent(getActivity(), OfflinePdfViewerActivity.class);
            Gson gson = new Gson();
            String pdf_json = gson.toJson(pdf);
            intent.putExtra("pdf", pdf_json);
            startActivity(intent);
        }else{
            // The link is URI-encoded so its own query characters don't merge with the viewer
            // URL's parameters.
            String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(ebook.getFile_link());
            Log.e("url", url);
            Intent intent = new Intent(getActivity(), WebViewerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            Utility.update_ebooks_articles_views(ebook.getId(), "ebooks");
        }


    }

    /**
     * The listener is registered here and removed only in onDestroy, so messages still arrive
     * while the fragment is stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        LocalMessageManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalMessageManager.getInstance().removeListener(this);
        // shutdown lets an offline search already queued finish but refuses new ones.
        executorService.shutdown();
    }

    /**
     * Only reload_ebooks is handled; it rebinds the whole current mediaList to the adapter. Other
     * message ids are ignored.
     */
    @Override
    public void handleMessage(LocalMessage message) {
        if (message.getId() == R.id.reload_ebooks){
            searchAdapter.setAdapter(mediaList);
        }
    }

    /**
     * Runs on the executor thread. It resets the counters, mediaList and articlesList, then wraps
     * the stored query in % wildcards for the DAO searches, e.g. "salah" becomes "%salah%".
     */
    private void search_offline(){
        executorService.execute(() -> {
            mediaList = new ArrayList<>();
            videos_page = 0;
            audios_page = 0;
            ebooks_page = 0;
            articles_page = 0;

            Resources res = App.getContext().getResources();

            String[] modified_code_one = res.getStringArray(R.array.search_code_one);
            String[] modified_code_two = res.getStringArray(R.array.search_code_two);

            articlesList = new ArrayList<>();
            // Only the "All" branch also searches downloaded items and adds them, mapped, after
            // media, ebooks and articles. The video and audio branches filter the media table by
            // the type strings "video" and "audio".
            if (sort_query.equalsIgnoreCase("All")){

                String query = "%" + PreferenceSettings.get_search_query() + "%";
                List<Media> videos = dataInterfaceDao.mediaTableSearch(query);
                List<Ebooks> ebooks = dataInterfaceDao.ebooksTablesSearch(query);
                List<Articles> articles = dataInterfaceDao.articlesTablesSearch(query);
                List<Downloaded> downloads = dataInterfaceDao.downloadedTableSearch(query);
                mediaList.addAll(videos);
                mediaList.addAll(ebooks);
                mediaList.addAll(articles);
                mediaList.addAll(ObjectMapper.mapDownloadedMedia(downloads));
                articlesList.addAll(articles);

            }else if (sort_query.equalsIgnoreCase("videos")){
                String query = "%" + PreferenceSettings.get_search_query() + "%";
                mediaList.addAll(dataInterfaceDao.mediaTypeTableSearch("video", query));
            }else if (sort_query.equalsIgnoreCase("Audios")){
                String query = "%" + PreferenceSettings.get_search_query() + "%";
                mediaList.addAll(dataInterfaceDao.mediaTypeTableSearch("audio", query));
            }else if (sort_query.equalsIgnoreCase("Ebooks")){
                String query = "%" + PreferenceSettings.get_search_query() + "%";
                mediaList.addAll(dataInterfaceDao.ebooksTablesSearch(query));
            }else if (sort_query.equalsIgnoreCase("Articles")){
                String query = "%" + PreferenceSettings.get_search_query() + "%";
                Log.e("original txt", PreferenceSettings.get_search_query());
                Log.e("replc text", query);
                List<Articles> articles = dataInterfaceDao.articlesTablesSearch(query);
                articlesList.addAll(articles);
                mediaList.addAll(articles);
            }

            // Results are posted to the UI thread only while the fragment is still attached.
            // Because videos_page is 0 here, parseJsonResponse replaces the list or shows the
            // no-data text, and remove_loader follows.
            if (getActivity()!=null){
                getActivity().runOnUiThread(() -> {
                    Log.e("offline search", String.valueOf(mediaList.size()));
                    parseJsonResponse(mediaList);

                    LocalMessageManager.getInstance().send(R.id.remove_loader);
                });
            }
        });
    }

}

/*
 * Lists the ebooks of one category and loads more pages from the server as the user scrolls. The
 * category arrives as Gson JSON in the arguments. The list first fills from the DataViewModel, and
 * then a page-0 request replaces it. Pull-to-refresh, a sub-category chip or a local message
 * resets currentPage to 0 and fetches again. The fields currentPage, isLoading and isLastPage link
 * the scroll listener, fetch_media, remove_loader and parseJsonResponse, and each of these reads
 * currentPage to choose between replacing and appending. Row actions open other activities or a
 * dialog, and offline sub-category loads query the DAO on a single-thread executor.
 */
package apps.ihyas.kiuurdu.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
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
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Categories;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.ui.activities.CategoriesActivity;
import apps.ihyas.kiuurdu.ui.activities.OfflinePdfViewerActivity;
import apps.ihyas.kiuurdu.ui.activities.PdfDownloadsActivity;
import apps.ihyas.kiuurdu.ui.adapters.EbooksFragmentAdapter;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.NetworkUtil;
import apps.ihyas.kiuurdu.utils.PaginationScrollListener;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;
import com.tfc.webviewer.ui.WebViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoriesEbooksFragment  extends Fragment implements View.OnClickListener, CategoriesActivity.OnCategoryChipListener , EbooksClickListener, LocalMessageCallback {
    /**
     * Books shown so far: page 0 replaces this list and later pages add to it; the scroll listener
     * reads its size to decide whether another page may exist.
     */
    private List<Ebooks> ebooksList = new ArrayList<>();
    /**
     * True from onStart until onDestroy or onDetach; network callbacks return early when it is
     * false, so a late reply does not touch the views.
     */
    private boolean fragmentVisible = false;
    RecyclerView recyclerView;
    EbooksFragmentAdapter ebooksFragmentAdapter;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * Set from the arguments in onCreateView, so init_pullrefresh, fetch_media and the scroll
     * listener need onCreateView to have run first.
     */
    private  Categories categories = null;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Zero-based page number sent to the server; 0 also tells remove_loader and parseJsonResponse
     * to use the spinner and to replace the list.
     */
    private int currentPage = 0;
    /**
     * Sub-category filter sent as the string "sub"; it stays 0 until a chip or a local message
     * sets it.
     */
    private long sub_category = 0;
    private DataViewModel dataViewModel;
    private View view;
    /**
     * Keeps the ViewModel observer from filling the list and starting a fetch more than once per
     * view.
     */
    private boolean is_init = false;
    private AppDb db;
    private DataInterfaceDao dataInterfaceDao;
    /**
     * Created anew in each onCreateView and shut down in onDestroy.
     */
    private ExecutorService executorService;

    /**
     * The category goes in as JSON under "category", and onCreateView reads it back, so the
     * fragment must be built here or the arguments will be null.
     */
    public static CategoriesEbooksFragment newInstance(Categories category)
    {
        CategoriesEbooksFragment categoriesEbooksFragment = new CategoriesEbooksFragment();
        Bundle args = new Bundle();
        args.putString("category", new Gson().toJson(category));
        categoriesEbooksFragment.setArguments(args);
        return categoriesEbooksFragment;
    }

    /**
     * Wires the refresh gesture and starts the first page-0 fetch; it is called from the first
     * ViewModel emission, after view and categories are set.
     */
    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] colors = getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(colors);
        pullRefreshLayout.setOnRefreshListener(() -> {
            if(categories.isDownloaded() || !NetworkUtil.hasConnection(getActivity()))
            {
                // No fetch happens for a downloaded category or when offline, so the spinner is
                // stopped at once.
                pullRefreshLayout.setRefreshing(false);
            }
            else
            {
                // Page 0 makes the reply replace the list and makes remove_loader stop the spinner
                // instead of the loader row.
                currentPage = 0;
                // A next page still loading is dropped with its loader row.
                if (isLoading) {
                    isLoading = false;
                    ebooksFragmentAdapter.setLoaded();
                }
                fetch_media();
            }
        });

        // The same check as the refresh gesture, so the automatic first load also skips downloaded
        // categories and offline use.
        if(!categories.isDownloaded() && NetworkUtil.hasConnection(getActivity())) {
            pullRefreshLayout.setRefreshing(true);
            fetch_media();
        }
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.media_fragment, container, false);

        Bundle args = this.getArguments();
        Gson gson = new Gson();

        categories = gson.fromJson(args.getString("category"), Categories.class);

        db = AppDb.getDatabase(App.getContext());
        dataInterfaceDao = db.dataDbInterface();
        // Single-threaded, so offline DAO queries from load_items run one at a time, in order.
        executorService = Executors.newSingleThreadExecutor();


        recyclerView = view.findViewById(R.id.recyclerview);

        //use a linear layout manager
        ebooksFragmentAdapter = new EbooksFragmentAdapter(this);
        final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(ebooksFragmentAdapter);
        // Once the list nears its end, asks for the next page unless isLoading or isLastPage
        // blocks it.
        recyclerView.addOnScrollListener(new PaginationScrollListener(recyclerViewLayoutManager) {
            @Override
            protected void loadMoreItems() {

                // Fewer than 20 books means the first page was not full, so no further page is
                // asked for; with 20 shown, a scroll to the end sets page 1, shows the loader row
                // and fetches.
                if(NetworkUtil.hasConnection(getActivity()) && !categories.isDownloaded() && ebooksList.size() >= 20) {

                    isLoading = true;
                    currentPage += 1;
                    ebooksFragmentAdapter.setLoader();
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
        // The category is set before the list is observed, so the first emission already holds
        // this category's books.
        dataViewModel.setCategory(categories.getId());
        // Each new view starts unfilled, and the observers go with the view.
        is_init = false;
        dataViewModel.getEbooksCategoryList().observe(getViewLifecycleOwner(), new Observer<List<Ebooks>>() {
            @Override
            public void onChanged(List<Ebooks> dataList) {
                if(!is_init)
                {
                    ebooksList = dataList;
                    init_pullrefresh();

                    if(ebooksList.size() != 0)
                    {

                        // currentPage is still 0 here, so parseJsonResponse replaces the adapter's
                        // rows with the cached books.
                        parseJsonResponse(ebooksList);
                    }

                    is_init = true;
                }

            }
        });

        // Keeps the bookmarks LiveData observed for as long as the view lives.
        dataViewModel.getBookmarks().observe(getViewLifecycleOwner(), dataList -> {});

        return view;
    }

    /**
     * Shows the text as the adapter's info row; it does nothing before the adapter exists.
     */
    private void display_message(String message) {
        if(ebooksFragmentAdapter != null)
        {
            ebooksFragmentAdapter.setInfo(message, "");
        }
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    /**
     * Posts a JSON body of category, sub, page, app version and, if present, the user's email,
     * then handles the string reply in the Retrofit callbacks on the main thread.
     */
    private void fetch_media() {
        try {

            JSONObject requestBody = new JSONObject();
            requestBody.put("category", categories.getId());
            requestBody.put("sub", String.valueOf(sub_category));
            requestBody.put("page", currentPage);
            requestBody.put("version", PreferenceSettings.getAppVersion());
            // The email is added only when user data is stored; otherwise the key is left out.
            if(PreferenceSettings.getUserData() != null) {
                requestBody.put("email", PreferenceSettings.getUserData().getEmail());
            }

            String body = requestBody.toString();

            Log.e("requestBody", body);

            NetworkService service = StringApiClient.createHttpServiceWithToken(NetworkService.class, getActivity());
            Call<String> call = service.fetch_category_ebooks(body);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    Log.e("response", String.valueOf(response.body()));

                    // As in onFailure, a detached fragment leaves the views alone.
                    if(!fragmentVisible)
                    {
                        return;
                    }
                    // The spinner or loader row is stopped before any outcome, so a null body, a
                    // parse error or a normal reply all end the loading state.
                    remove_loader();

                    if (response.body() == null) {
                        // An empty reply only shows the no-data message for the first page; on
                        // later pages the rows already shown stay.
                        if (currentPage == 0) {
                            display_message(getString(R.string.no_data));
                        }
                        return;
                    }

                    try {
                        JSONObject jObject = new JSONObject(response.body());
                        String status = jObject.getString("status");
                        // Only a status of "ok", in any letter case, shows data; any other status
                        // just ends the loading state.
                        if (status.equalsIgnoreCase("ok")) {
                            JSONArray jsonArray = jObject.getJSONArray("ebooks");
                            List<Ebooks> ebooks = JsonParser.getEbooks(jsonArray);
                            // The page is saved through the ViewModel and then shown.
                            dataViewModel.insertAllEbooks(ebooks);

                            parseJsonResponse(ebooks);

                            // A true value stops the scroll listener from asking for more pages.
                            isLastPage = jObject.getBoolean("isLastPage");

                            if(currentPage == 0)
                            {
                                // Sub-categories come only with page 0 and are sent as JSON on the
                                // R.id.sub_categories channel to whichever listener builds the
                                // chips.
                                JSONArray jsonArray_sub_categories = jObject.getJSONArray("subcategories");

                                Gson gson = new Gson();
                                String json = gson.toJson(JsonParser.getSubCategories(jsonArray_sub_categories, categories.getId()));
                                LocalMessageManager.getInstance().send(R.id.sub_categories, json);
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
                    Log.e("error", String.valueOf(t.getMessage()));

                    if(!fragmentVisible)
                    {
                        return;
                    }
                    remove_loader();

                    if (currentPage == 0) {
                        display_message(getString(R.string.no_data));
                    }
                }
            });



        } catch (JSONException e) {
            // Reached only if building the request body fails, so no call was made and the loading
            // state is cleared here.
            remove_loader();
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Three cases: on page 0 an empty list shows no-data and keeps the old list; otherwise page 0
     * replaces it; later pages are appended. For example, 20 books on page 0 and then 5 on page 1
     * leave ebooksList at 25.
     */
    final void parseJsonResponse(List<Ebooks> ebooks)
    {
        if(currentPage == 0 && ebooks.size() == 0)
        {
            display_message(getResources().getString(R.string.no_data));
            return;
        }
        else if(currentPage == 0)
        {
            ebooksList = new ArrayList<>();
            ebooksFragmentAdapter.setAdapter(ebooks);
        }
        else
        {
            ebooksFragmentAdapter.setMoreData(ebooks);
        }

        ebooksList.addAll(ebooks);


    }

    /**
     * Page 0 loads use the pull spinner, and later pages use the adapter's loader row; clearing
     * isLoading lets the scroll listener ask for the next page.
     */
    private void remove_loader() {
        if (currentPage == 0) {
            pullRefreshLayout.setRefreshing(false);
        } else {
            isLoading = false;
            ebooksFragmentAdapter.setLoaded();
        }
    }

    @Override
    public void onStart() {
        fragmentVisible = true;
        // Listening starts here, so sub-category and reload messages reach this fragment only
        // while it is started.
        LocalMessageManager.getInstance().addListener(this);
        super.onStart();
    }

    @Override
    public void onDestroy() {
        fragmentVisible = false;
        LocalMessageManager.getInstance().removeListener(this);
        // Work already queued still runs after shutdown; the task in load_items checks
        // getActivity() before posting to the UI.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        fragmentVisible = false;
        super.onDetach();
    }

    @Override
    public void downloadPdf(Ebooks ebook) {
        // Only subscribed users reach the download screen, which receives the ebook as JSON.
        if(Utility.isUserSubscribed()) {
            Intent intent = new Intent(getActivity(), PdfDownloadsActivity.class);
            intent.putExtra("ebooks", new Gson().toJson(ebook));
            startActivity(intent);
        } else {
            Toast.makeText(App.getContext(), getString(R.string.download_ebook_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareEbook(Ebooks ebooks, boolean is_downloaded) {

        // Sharing needs a subscription: a downloaded book is shared as its local file, and any
        // other book as its link text.
        if(Utility.isUserSubscribed()) {

        if(is_downloaded)
        {

            String fileName = FilenameUtils.getName(ebooks.getFile_link());
            // The local file is found by the last path segment of the link in FileManager's
            // download folder.
            File file = FileManager.getDestinationFile(fileName);

                Uri fileUri = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() +".fileprovider", file) : Uri.fromFile(file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        }
        else {

            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_text) + " http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
            intent.putExtra(Intent.EXTRA_TEXT, ebooks.getFile_link());
            getActivity().startActivity(Intent.createChooser(intent, "Share via"));
        }

    } else {
        Toast.makeText(App.getContext(), getString(R.string.share_ebook_hint), Toast.LENGTH_SHORT).show();

    }

    }

    /**
     * Treats getFile_link as a local path and builds a Pdf from the file on disk for the offline
     * viewer; File.length and lastModified return 0 when the file is missing.
     */
    @Override
    public void readOffline(Ebooks ebooks) {

        File file = new File(ebooks.getFile_link());
        String file_path  = file.getPath();
        String file_size_str = String.valueOf(file.length());
        int file_size = Integer.parseInt(file_size_str);
        long last_modified_l = file.lastModified();


        Pdf pdf = new Pdf();
        // Each open gets a new random id, so the same file opened twice produces two different Pdf
        // ids.
        pdf.setId(Utility.generateRandomHexToken(20));
        // The title is the text after the last '/', so "/books/a.pdf" gives "a.pdf".
        pdf.setTitle(file_path.substring(file_path.lastIndexOf("/") + 1));
        pdf.setFile_path(file_path);
        pdf.setFile_size(file_size);
        pdf.setLast_modified(last_modified_l);

        Intent i = new Intent(getActivity(), OfflinePdfViewerActivity.class);
        i.putExtra("pdf", new Gson().toJson(pdf));
        startActivity(i);
    }

    @Override
    public void deletePdf(Ebooks ebook) {
        String title = App.getContext().getResources().getString(R.string.delete_ebook);
        String info = App.getContext().getResources().getString(R.string.delete_ebook_info);
        new AlertDialog.Builder(getActivity()).setTitle(title)
                .setMessage(info)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {

                    try {
                        File fdelete = new File(ebook.getFile_link());
                        // File.delete returns false rather than throwing when the file cannot be
                        // removed, which leads to the failure toast.
                        if (fdelete.delete()) {

                            Toast.makeText(App.getContext(), ebook.getTitle() + " deleted", Toast.LENGTH_SHORT).show();

                            // handleMessage in this fragment, and any other registered listener,
                            // redraws its rows after the deletion.
                            LocalMessageManager.getInstance().send(R.id.reload_ebooks);

                        } else {
                            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {



                }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }


    /**
     * A downloaded book opens in the offline viewer exactly as readOffline does; any other book
     * opens in a web viewer through the Google Docs viewer.
     */
    @Override
    public void readOnline(Ebooks ebooks, boolean is_downloaded) {
        if(is_downloaded)
        {
            File file = new File(ebooks.getFile_link());
            String file_path  = file.getPath();
            String file_size_str = String.valueOf(file.length());
            int file_size = Integer.parseInt(file_size_str);
            long last_modified_l = file.lastModified();


            Pdf pdf = new Pdf();
            pdf.setId(Utility.generateRandomHexToken(20));
            pdf.setTitle(file_path.substring(file_path.lastIndexOf("/") + 1));
            pdf.setFile_path(file_path);
            pdf.setFile_size(file_size);
            pdf.setLast_modified(last_modified_l);

            Intent i = new Intent(getActivity(), OfflinePdfViewerActivity.class);
            i.putExtra("pdf", new Gson().toJson(pdf));
            startActivity(i);
        }
        else {
        // Uri.encode escapes the link, so its own '?' and '&' stay inside the viewer's url
        // parameter.
        String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(ebooks.getFile_link());

        Log.e("url", url);
        Intent i = new Intent(getActivity(), WebViewerActivity.class);
        i.putExtra("url", url);
        startActivity(i);

        // Views are recorded only for online reads, not for downloaded files.
        Utility.update_ebooks_articles_views(ebooks.getId(), "ebooks");
    }
    }

    @Override
    public void handleMessage(LocalMessage msg) {
        if (msg.getId() == R.id.fetch_sub_categories_media) {
            // The message object must be a Long; the cast unboxes it, so a null or a different
            // type throws here.
            sub_category =  (long)msg.getObject();
            Log.e("sub_category", String.valueOf(sub_category));

            currentPage = 0;
            // Unlike load_items, there is no connection check here; an offline failure ends in the
            // no-data message through onFailure.
            pullRefreshLayout.setRefreshing(true);
            fetch_media();
        }

        if (msg.getId() == R.id.reload_ebooks) {

            // Redraws the current rows from ebooksList without a network call.
            ebooksFragmentAdapter.setAdapter(ebooksList);
        }
    }



    /**
     * Chip callback: when online, page 0 of the sub-category is fetched; when offline, the
     * matching saved books are read from the DAO instead.
     */
    @Override
    public void load_items(long id) {
        currentPage = 0;
        sub_category = id;

        Log.e("sub_category", String.valueOf(sub_category));
        if(NetworkUtil.hasConnection(getActivity())) {
            // A chip may fire before the first ViewModel emission has run init_pullrefresh, so the
            // layout can still be null.
            if (pullRefreshLayout != null) {
                pullRefreshLayout.setRefreshing(true);
            }
            fetch_media();
        }
        else
        {
            executorService.execute(() -> {
                        // This local list shadows the field, and the query runs on the executor to
                        // keep database work off the main thread.
                        List<Ebooks> ebooksList = dataInterfaceDao.getAllEbooksByTypeAndCategoryandSub(categories.getId(), sub_category);

                        // If the fragment has been detached, the result is dropped instead of
                        // posted.
                        if (getActivity() == null) return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // A new adapter and layout manager replace the old ones, and since
                                // currentPage is 0, parseJsonResponse fills the list from the
                                // saved rows.
                                ebooksFragmentAdapter = new EbooksFragmentAdapter(CategoriesEbooksFragment.this);
                                final LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                                recyclerView.setLayoutManager(recyclerViewLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(ebooksFragmentAdapter);
                                parseJsonResponse(ebooksList);
                            }
                        });
                    }
            );
        }
    }
}

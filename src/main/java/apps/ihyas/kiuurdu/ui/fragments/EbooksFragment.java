/*
 * Shows a paged list of ebooks fetched from the server and turns the adapter's item actions into
 * downloading, sharing, reading or deleting. fetch_media posts the current page as JSON. Its
 * callback calls remove_loader, which stops the pull spinner for page 0 or the footer loader for
 * later pages, and then parseJsonResponse replaces or appends rows and the reply sets isLastPage.
 * The scroll listener raises currentPage and sets isLoading before each further request, and a
 * pull resets currentPage to 0, so currentPage must still name the requested page when its reply
 * arrives. A reload_ebooks local message, sent after a file is deleted, redraws the adapter from
 * the accumulated ebooksList.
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
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessage;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageCallback;
import apps.ihyas.kiuurdu.libs.localmessagemanager.LocalMessageManager;
import apps.ihyas.kiuurdu.libs.pullrefresh.PullRefreshLayout;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.pojo.Pdf;
import apps.ihyas.kiuurdu.ui.activities.OfflinePdfViewerActivity;
import apps.ihyas.kiuurdu.ui.activities.PdfDownloadsActivity;
import apps.ihyas.kiuurdu.ui.adapters.EbooksFragmentAdapter;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.JsonParser;
import apps.ihyas.kiuurdu.utils.PaginationScrollListener;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;
import com.tfc.webviewer.ui.WebViewerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EbooksFragment extends Fragment implements View.OnClickListener, EbooksClickListener, LocalMessageCallback {
    private View view;
    private PullRefreshLayout pullRefreshLayout;
    /**
     * True from onStart until onDetach or onDestroy; replies that arrive while it is false leave
     * the views untouched.
     */
    private boolean fragmentVisible = false;
    private EbooksFragmentAdapter ebooksFragmentAdapter;
    /**
     * isLoading is true while a next page is being requested. The scroll listener reads it
     * together with isLastPage to decide whether to ask for more, and each ok reply sets
     * isLastPage.
     */
    private boolean isLoading = false, isLastPage = false;
    /**
     * Zero-based page index sent with each request. A value of 0 also makes the callbacks stop the
     * pull spinner and replace rows instead of appending them.
     */
    private int currentPage = 0;
    /**
     * Holds every item received since the last non-empty page 0, and is the source for redrawing
     * on reload_ebooks.
     */
    private List<Ebooks> ebooksList = new ArrayList<>();
    private DataViewModel dataViewModel;

    public EbooksFragment() {
    }

    public static EbooksFragment newInstance() {
        return new EbooksFragment();
    }

    /**
     * Sets up pull-to-refresh and starts the first load of page 0 with the spinner already
     * showing, so the page-0 branch of remove_loader has a spinner to stop.
     */
    private void init_pullrefresh() {
        pullRefreshLayout = view.findViewById(R.id.pullRefreshLayout);
        int[] colorScheme = this.getResources().getIntArray(R.array.refresh_color_scheme);
        pullRefreshLayout.setRefreshStyle();
        pullRefreshLayout.setColorSchemeColors(colorScheme);
        pullRefreshLayout.setOnRefreshListener(() -> {
            // Going back to page 0 makes the reply replace the adapter contents instead of
            // appending to them. It also makes remove_loader() stop the pull spinner rather than
            // the footer loader, so a next page still loading is dropped with its footer.
            currentPage = 0;
            if (isLoading) {
                isLoading = false;
                ebooksFragmentAdapter.setLoaded();
            }
            this.fetch_media();
        });
        pullRefreshLayout.setRefreshing(true);
        fetch_media();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.media_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        ebooksFragmentAdapter = new EbooksFragmentAdapter(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(ebooksFragmentAdapter);
        // isLoading and isLastPage reach PaginationScrollListener only through the overrides
        // below, and it calls loadMoreItems on its own terms.
        recyclerView.addOnScrollListener(new PaginationScrollListener(linearLayoutManager) {

            @Override
            protected void loadMoreItems() {
                // Setting the flag and raising the page before fetch_media puts the new page
                // number in the request and blocks further loads until remove_loader clears
                // isLoading. For example, with page 0 shown, the first scroll to the end sends
                // page 1 and shows the footer loader.
                isLoading = true;
                currentPage += 1;
                ebooksFragmentAdapter.setLoader();
                fetch_media();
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
        init_pullrefresh();
        dataViewModel = ViewModelProviders.of(this).get(DataViewModel.class);
        dataViewModel.getBookmarks().observe(this, (bookmarks) -> {
        });
        return view;
    }

    /**
     * Shows the text as an info row in the adapter. The null check covers calls made before
     * onCreateView has built the adapter.
     */
    private void display_message(String message) {
        if (ebooksFragmentAdapter != null) {
            ebooksFragmentAdapter.setInfo(message, "");
        }
    }

    @Override
    public void onClick(View view) {
    }


    /**
     * Builds the body from currentPage, the app version and, when user data exists, the user's
     * email, then sends it asynchronously through the token client. If building the body throws,
     * only a log entry is made and no request goes out.
     */
    private void fetch_media() {

        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("page", currentPage);
            requestObject.put("version", PreferenceSettings.getAppVersion());
            if (PreferenceSettings.getUserData() != null)
                requestObject.put("email", PreferenceSettings.getUserData().getEmail());
            String request_body = requestObject.toString();
            Log.e("requestBody", request_body);
            Call<String> service_call = StringApiClient.createHttpServiceWithToken(NetworkService.class, this.getActivity()).fetch_ebooks(request_body);
            service_call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d("response", String.valueOf(response.body()));
                    // As in onFailure, a detached fragment leaves the views alone.
                    if (!fragmentVisible)
                        return;
                    // The loader is stopped before the body is checked, so an empty or malformed
                    // reply still ends the spinner or the footer.
                    remove_loader();
                    // A missing body on page 0 means there is nothing to show. On later pages the
                    // rows already shown stay as they are.
                    if (response.body() == null) {
                        if (currentPage == 0)
                            display_message(getString(R.string.no_data));
                        return;
                    }
                    try {
                        JSONObject jsonobj = new JSONObject(response.body());
                        // Only an ok status changes the list; any other status leaves the rows and
                        // isLastPage unchanged.
                        if (jsonobj.getString("status").equalsIgnoreCase("ok")) {
                            List<Ebooks> ebooks = JsonParser.getEbooks(jsonobj.getJSONArray("ebooks"));
                            parseJsonResponse(ebooks);
                            // Read after the rows are applied, so if the key is missing the catch
                            // below runs with this page already added.
                            isLastPage = jsonobj.getBoolean("isLastPage");
                        }
                    } catch (JSONException e) {
                        Log.e("Error", e.toString());
                        if (currentPage == 0)
                            display_message(getString(R.string.no_data));
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.e("error", String.valueOf(t.getMessage()));
                    if (!fragmentVisible)
                        return;
                    remove_loader();
                    // A failed page-0 request shows the empty message. A failed later page only
                    // removes the footer.
                    if (currentPage == 0)
                        display_message(getString(R.string.no_data));
                }
            });
        } catch (JSONException e) {
            Log.e("parse error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Page 0 with no items shows the empty message and leaves ebooksList as it was. Page 0 with
     * items starts ebooksList afresh. Every page's items are then appended to ebooksList, which
     * handleMessage redraws from.
     */
    private void parseJsonResponse(List<Ebooks> ebooks) {
        if (currentPage == 0 && ebooks.size() == 0) {
            display_message(this.getResources().getString(R.string.no_data));
        } else {
            if (currentPage == 0) {
                // A new list object drops all earlier pages before this page's items are added
                // below.
                ebooksList = new ArrayList<>();
                ebooksFragmentAdapter.setAdapter(ebooks);
            } else {
                ebooksFragmentAdapter.setMoreData(ebooks);
            }
            ebooksList.addAll(ebooks);
        }
    }

    /**
     * Uses the same currentPage test as the callbacks. Page 0 ends the pull spinner; later pages
     * clear isLoading and remove the footer row so that scrolling can load again.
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
    public void onDetach() {
        fragmentVisible = false;
        super.onDetach();
    }

    @Override
    public void downloadPdf(Ebooks ebooks) {
        if (Utility.isUserSubscribed()){
            Intent i = new Intent(getActivity(), PdfDownloadsActivity.class);
            Gson gson = new Gson();
            String string = gson.toJson(ebooks);
            i.putExtra("ebooks", string);
            startActivity(i);
        }
        else{
            Toast.makeText(App.getContext(), getString(R.string.download_ebook_hint), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void shareEbook(Ebooks ebooks, boolean offline) {
        if (Utility.isUserSubscribed()){
            if (offline){
                // The local copy is found by the last path segment of the link. For example, a
                // link ending in /books/a.pdf looks up a.pdf through
                // FileManager.getDestinationFile.
                String fileName = FilenameUtils.getName(ebooks.getFile_link());
                File pdfFile = FileManager.getDestinationFile(fileName);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()+".fileprovider", pdfFile);
                }else{
                    uri = Uri.fromFile(pdfFile);
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share"));
        }else {
            // The subject holds the app's share text and its store listing link, built from the
            // package name; the body is the ebook's link.
            String subject = getResources().getString(R.string.share_app_text) + " http://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            shareIntent.putExtra(Intent.EXTRA_TEXT, ebooks.getFile_link());
            getActivity().startActivity(Intent.createChooser(shareIntent, App.getContext().getString(R.string.share_via)));
        }
    }else{
        Toast.makeText(App.getContext(), getString(R.string.share_ebook_hint), Toast.LENGTH_SHORT).show();
    }
}

    @Override
    public void readOffline(Ebooks ebooks) {
        File offline = new File(ebooks.getFile_link());
        String pdf_path = offline.getPath();
        // The long length becomes an int by string parsing, which throws NumberFormatException for
        // files larger than Integer.MAX_VALUE bytes. A missing file gives a length of 0.
        int file_size = Integer.parseInt(String.valueOf(offline.length()));
        Pdf file = new Pdf();
        file.setId(Utility.generateRandomHexToken(20));
        // The title is the text after the last slash, so /storage/x/book.pdf gives book.pdf. With
        // no slash, lastIndexOf returns -1 and the whole path is used.
        file.setTitle(pdf_path.substring(pdf_path.lastIndexOf("/") + 1));
        file.setFile_path(pdf_path);
        file.setFile_size(file_size);
        file.setLast_modified(offline.lastModified());
        Intent i = new Intent(getActivity(), OfflinePdfViewerActivity.class);
        Gson gson = new Gson();
        String pdf = gson.toJson(file);
        i.putExtra("pdf", pdf);
        startActivity(i);
    }

    @Override
    public void deletePdf(Ebooks ebooks) {
        String title = App.getContext().getResources().getString(R.string.delete_ebook);
        String message = App.getContext().getResources().getString(R.string.delete_ebook_info);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                    try{
                        File deleteFile = new File(ebooks.getFile_link());
                        if (deleteFile.delete()) {
                            Toast.makeText(App.getContext(), ebooks.getTitle()+" deleted", Toast.LENGTH_SHORT).show();
                            // On success, reload_ebooks goes to all registered listeners, and this
                            // fragment's handleMessage rebinds the adapter from ebooksList.
                            LocalMessageManager.getInstance().send(R.id.reload_ebooks);
                        } else {
                            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.delete_media_failed), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception Ex) {
                        // An exception here, such as a security error from delete, is only printed
                        // and shows no toast.
                        Ex.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.no, (dialogInterface, which) -> {
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void readOnline(Ebooks ebooks, boolean offline) {
        if (offline) {
            File offlineFile = new File(ebooks.getFile_link());
            String pdf_path = offlineFile.getPath();
            int file_size = Integer.parseInt(String.valueOf(offlineFile.length()));
            Pdf file = new Pdf();
            file.setId(Utility.generateRandomHexToken(20));
            file.setTitle(pdf_path.substring(pdf_path.lastIndexOf("/") + 1));
            file.setFile_path(pdf_path);
            file.setFile_size(file_size);
            file.setLast_modified(offlineFile.lastModified());
            Intent i = new Intent(getActivity(), OfflinePdfViewerActivity.class);
            Gson gson = new Gson();
            String pdf = gson.toJson(file);
            i.putExtra("pdf", pdf);
            startActivity(i);
        } else {
            String url = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(ebooks.getFile_link());
            Log.e("url", url);
            Intent intent = new Intent(getActivity(), WebViewerActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
            Utility.update_ebooks_articles_views(ebooks.getId(), "ebooks");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        fragmentVisible = true;
        LocalMessageManager.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragmentVisible = false;
        LocalMessageManager.getInstance().removeListener(this);
    }

    @Override
    public void handleMessage(LocalMessage message) {
        // Only reload_ebooks is handled; any other id is ignored.
        int id = message.getId();
        if (id == R.id.reload_ebooks) {
            // The list is redrawn from the accumulated ebooksList without a new request.
            ebooksFragmentAdapter.setAdapter(ebooksList);
        }
    }
}

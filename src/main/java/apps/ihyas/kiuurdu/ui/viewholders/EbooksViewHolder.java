/*
 * Shows one ebook in a row and turns taps into listener calls that depend on whether its PDF is
 * already on the device. Both bind and onClick take the file name from the last path segment of
 * the item's link and ask FileManager whether that file exists. When the file is local, the
 * listener gets a copy from copyOfBound whose link is the device path, while the bound item keeps
 * its web link. The options menu is rebuilt on each tap, so its entries follow the file's current
 * state.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.db.PreferenceSettings;
import apps.ihyas.kiuurdu.interfaces.EbooksClickListener;
import apps.ihyas.kiuurdu.pojo.Ebooks;
import apps.ihyas.kiuurdu.utils.FileManager;
import apps.ihyas.kiuurdu.utils.ImageLoader;
import apps.ihyas.kiuurdu.utils.Utility;

import com.google.gson.Gson;

import org.apache.commons.io.FilenameUtils;

public class EbooksViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private boolean isSearch = false;

    private String search_query = "";

    private TextView title, file_size, author, pages, category;
    private ImageView thumbnail;

    private RelativeLayout download_layout;

    private EbooksClickListener ebooksClickListener;
    private Ebooks ebooks;

    /**
     * read_online and options may be missing from the layout and are wired only if found; holder,
     * title and thumbnail must exist.
     */
    public EbooksViewHolder(final View itemView, EbooksClickListener ebooksClickListener, boolean isSearch, String searchQuery) {
        super(itemView);

        this.isSearch = isSearch;
        this.search_query = searchQuery;
        this.ebooksClickListener = ebooksClickListener;
        LinearLayout holder =  itemView.findViewById(R.id.itm_holder);
        title = itemView.findViewById(R.id.title);
        file_size = itemView.findViewById(R.id.file_size);
        thumbnail = itemView.findViewById(R.id.thumbnail);


        author = itemView.findViewById(R.id.author);
        pages = itemView.findViewById(R.id.pages);
        category = itemView.findViewById(R.id.category);
        download_layout = itemView.findViewById(R.id.download_layout);
        TextView read_online =  itemView.findViewById(R.id.read_online);
        ImageView options =  itemView.findViewById(R.id.options);

        holder.setOnClickListener(this);

        if(read_online != null){
            read_online.setOnClickListener(this);
        }
        if(options != null){
            options.setOnClickListener(this);
        }

        thumbnail.setOnClickListener(this);
        title.setOnClickListener(this);
    }

    public void bind(final Ebooks item) {
        ebooks = item;
        ImageLoader.loadImage(thumbnail, item.getCover_photo());
        title.setText(item.getTitle());

        file_size.setText(item.getSize());
        author.setText(item.getAuthor());
        // The page count is followed by the localized word, so 120 pages with the string "pages"
        // shows "120 pages".
        pages.setText(item.getPages() +" "+App.getContext().getString(R.string.pages));
        category.setText(item.getCategory());

        // In search mode only title and author are highlighted, using the query held in
        // PreferenceSettings.
        if(isSearch){
            Utility.setHighLightedText(title, PreferenceSettings.get_search_query());
            Utility.setHighLightedText(author, PreferenceSettings.get_search_query());
        }

        // FilenameUtils.getName keeps only what follows the last separator, so a link ending in
        // /books/a.pdf is checked as a.pdf; the download layout shows only when that file exists.
        if(FileManager.checkPdfFileExists(FilenameUtils.getName(item.getFile_link()))){
            download_layout.setVisibility(View.VISIBLE);
        } else {
            download_layout.setVisibility(View.GONE);
        }
    }

    /**
     * A copy of the bound item, so that the device path set on it for one action leaves the row's
     * web link as it is.
     */
    private Ebooks copyOfBound() {
        // Writing the item to JSON and reading it back gives a separate object, so setting its
        // link does not change ebooks; fields Gson skips, such as transient ones, come back with
        // default values.
        return new Gson().fromJson(new Gson().toJson(ebooks), Ebooks.class);
    }

    @Override
    public void onClick(View v) {
        // The name is declared final so the menu listener built below can capture it.
        final String file_name = FilenameUtils.getName(ebooks.getFile_link());
        switch (v.getId()) {
            case R.id.title:
            case R.id.thumbnail:
                // A local file opens with the flag true and a copy holding the device path;
                // otherwise the bound item opens with its web link and the flag false.
                if(FileManager.checkPdfFileExists(file_name)){
                    // A copy gets the device path, so the bound item keeps its web link for
                    // reading online or downloading later.
                    Ebooks ebooks = copyOfBound();
                    ebooks.setFile_link(String.valueOf(FileManager.getDestinationFile(file_name)));
                    ebooksClickListener.readOnline(ebooks, true);
                } else {
                    ebooksClickListener.readOnline(ebooks, false);
                }

                break;

            case R.id.read_online:
                // This entry always reads online, even when a local copy exists.
                ebooksClickListener.readOnline(ebooks, false);
                break;

            case R.id.read_offline:
                ebooksClickListener.downloadPdf(ebooks);
                break;

            case R.id.options:

                // The menu is anchored to the tapped view and inflated on every tap, so the check
                // below sees the file's current state.
                PopupMenu menu = new PopupMenu(App.getContext(), v);
                menu.inflate(R.menu.ebooks_menu);
                Menu menuItems = menu.getMenu();

                // When the file exists, the delete entry is shown and the read entry is relabeled
                // to open now; otherwise the entries keep their state from the menu resource.
                if(FileManager.checkPdfFileExists(file_name)){
                    menuItems.findItem(R.id.delete_file).setVisible(true);
                    menuItems.findItem(R.id.read_offline).setTitle(App.getContext().getString(R.string.open_now));
                }

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        item.setChecked(true);
                        int id = item.getItemId();
                        if (id==R.id.read_offline){

                            // Existence is checked again when the entry is chosen instead of
                            // reusing the check made when the menu opened.
                            if(FileManager.checkPdfFileExists(file_name)){
                                Ebooks ebooks = copyOfBound();
                                ebooks.setFile_link(String.valueOf(FileManager.getDestinationFile(file_name)));
                                ebooksClickListener.readOffline(ebooks);
                            } else {
                                // The local variable above is scoped to the if block, so ebooks
                                // here is the holder's field, and the download gets the web link.
                                ebooksClickListener.downloadPdf(ebooks);
                            }

                            return true;

                        } else if (id== R.id.delete_file){
                            Ebooks ebooks = copyOfBound();

                            // When the file exists, the copy's link is switched to the local path
                            // before deletePdf receives it.
                            if(FileManager.checkPdfFileExists(file_name)){
                                ebooks.setFile_link(String.valueOf(FileManager.getDestinationFile(file_name)));
                            }

                            ebooksClickListener.deletePdf(ebooks);
                            return true;

                        } else if (id == R.id.share){
                            // Sharing gets the bound item with its web link, plus whether a local
                            // file exists.
                            ebooksClickListener.shareEbook(ebooks,FileManager.checkPdfFileExists(file_name));
                        }
                        // Every chosen entry, including share and unknown ids, returns true, so
                        // the click is always reported as handled.
                        return true;
                    }
                });

                menu.show();
                break;
        }

    }
}

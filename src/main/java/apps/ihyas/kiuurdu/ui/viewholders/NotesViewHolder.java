/*
 * Shows a saved note together with the item it was taken from, and gives it an options menu. The
 * constructor wires most views to the same click handler. bind fills each labeled field by joining
 * a localized label with the note's value, and shows either the note's thumbnail or a letter tile.
 * onClick opens the note for taps on text or avatar, or builds a popup menu whose entries call
 * copy, edit, delete or play on the NotesClickListener.
 */
package apps.ihyas.kiuurdu.ui.viewholders;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import apps.ihyas.kiuurdu.App;
import apps.ihyas.kiuurdu.R;
import apps.ihyas.kiuurdu.interfaces.NotesClickListener;
import apps.ihyas.kiuurdu.pojo.Notes;
import apps.ihyas.kiuurdu.utils.ImageLoader;
import apps.ihyas.kiuurdu.utils.LetterTileProvider;
import apps.ihyas.kiuurdu.utils.TimUtil;

public class NotesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private TextView title, content, time,
            item_title, category, subcategory, playTime;

    private ImageView avatar;
    private LetterTileProvider letterTileProvider;
    private Notes notes;

    private NotesClickListener notesClickListener;

    private ImageView options;

    public NotesViewHolder(final View itemView, NotesClickListener notesClickListener) {
        super(itemView);

        // The provider draws the avatar when a note has no thumbnail.
        letterTileProvider = new LetterTileProvider(App.getContext());
        title = itemView.findViewById(R.id.title);
        content = itemView.findViewById(R.id.content);
        avatar = itemView.findViewById(R.id.avatar);
        time = itemView.findViewById(R.id.time);
        options = itemView.findViewById(R.id.options);
        item_title = itemView.findViewById(R.id.item_title);
        category = itemView.findViewById(R.id.category);
        subcategory = itemView.findViewById(R.id.subcategory);
        playTime = itemView.findViewById(R.id.playTime);

        this.notesClickListener = notesClickListener;


        // Every text view and the avatar open the note; each one listed here must exist in the
        // layout.
        title.setOnClickListener(this);
        item_title.setOnClickListener(this);
        category.setOnClickListener(this);
        playTime.setOnClickListener(this);
        content.setOnClickListener(this);
        subcategory.setOnClickListener(this);
        avatar.setOnClickListener(this);

        // The options button may be missing from the layout, so it is wired only when found.
        if(options != null){
            options.setOnClickListener(this);
        }
    }

    public void bind(final Notes item) {
        notes = item;
        // The thumbnail must be non-null; a non-empty value is loaded, and an empty one falls back
        // to a tile drawn from the title.
        if(!item.getThumbnail().equalsIgnoreCase("")){
            ImageLoader.loadThumbnail(avatar, item.getThumbnail());
        } else {
            avatar.setImageBitmap(letterTileProvider.getLetterTile(item.getTitle()));
        }

        title.setText(item.getTitle());
        // Item and category join label and value with ": ", so label "Item" and title "X" give
        // "Item: X"; subcategory and play time join with a single space.
        item_title.setText(App.getContext().getString(R.string.note_item)+": "+item.getItem_title());
        category.setText(App.getContext().getString(R.string.note_category)+": "+item.getCategory());
        subcategory.setText(App.getContext().getString(R.string.subcategoryies)+" "+item.getSubcategory());
        playTime.setText(App.getContext().getString(R.string.note_added_time)+" "+item.getPlayTime());

        // The note content is HTML and is shown as styled text.
        content.setText(Html.fromHtml(item.getContent()));
        // The timestamp is shown as relative time by TimUtil.timeAgo.
        time.setText(TimUtil.timeAgo(item.getTimeStamp()));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.avatar:
            case R.id.content:
            case R.id.item_title:
            case R.id.category:
            case R.id.subcategory:
            case R.id.title:
            case R.id.playTime:
                notesClickListener.OnItemClick(notes);
                break;

            case R.id.options:
                // The menu's context is the Activity from the listener, and it is anchored to the
                // options field rather than to v.
                Activity activity = notesClickListener.getActivity();
                PopupMenu menu = new PopupMenu(activity, options);
                menu.inflate(R.menu.notes_menu);

                menu.setOnMenuItemClickListener(item -> {
                    item.setChecked(true);
                    switch (item.getItemId()) {
                        case R.id.copy:
                            notesClickListener.copyNote(notes);
                            break;
                        case R.id.edit:
                            notesClickListener.editNote(notes);
                            break;
                        case R.id.delete:
                            notesClickListener.deleteNote(notes);
                            break;
                        // Play passes the note's media to the listener, not the note itself.
                        case R.id.play:
                            notesClickListener.playMedia(notes.getMedia());
                            break;
                        // Unknown ids return false so the click is not consumed; the four known
                        // entries return true.
                        default:
                            return false;
                    }
                    return true;
                });

                menu.show();
                break;
        }

    }
}

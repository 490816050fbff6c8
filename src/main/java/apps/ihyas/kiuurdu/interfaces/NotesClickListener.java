package apps.ihyas.kiuurdu.interfaces;

import android.app.Activity;

import apps.ihyas.kiuurdu.pojo.Media;
import apps.ihyas.kiuurdu.pojo.Notes;

/**
 * Taps on a note row and the entries of its options menu.
 */
public interface NotesClickListener {
    void OnItemClick(Notes notes);

    /**
     * The activity that hosts the list; the options popup is shown in it.
     */
    Activity getActivity();

    void copyNote(Notes notes);

    void editNote(Notes notes);

    void deleteNote(Notes notes);

    void playMedia(Media media);
}

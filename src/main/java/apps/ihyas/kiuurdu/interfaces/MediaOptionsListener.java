package apps.ihyas.kiuurdu.interfaces;

import apps.ihyas.kiuurdu.pojo.Media;

/**
 * The screen behind a media options menu: its bookmark state and actions, and which kind of
 * screen it is, so that the menu shows the fitting entries.
 */
public interface MediaOptionsListener {
    boolean isBookmarked(Media media);

    /**
     * Toggles the bookmark of this media.
     */
    void bookmark(Media media);

    void addToPlaylist(Media media);

    boolean isDownloads();

    boolean isPlaylistActivity();

    /**
     * Takes this media out of the playlist of a playlist screen, the only screen that offers it.
     */
    default void removeFromPlaylist(Media media) {
    }
}

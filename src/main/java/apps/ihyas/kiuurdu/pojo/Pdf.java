/*
 * Plain holder for one downloaded PDF that OfflinePdfViewerActivity reads from JSON: title fills
 * its bar, and file_path is both loaded and matched against the saved reading position.
 */
package apps.ihyas.kiuurdu.pojo;

/**
 * A PDF file on the device, handed to the offline viewer as JSON.
 */
public class Pdf {

    private String id;
    private String title;
    /**
     * Matched with equals, so a file reopens at its saved page only if this string is exactly the
     * same.
     */
    private String file_path;
    private int file_size;
    private long last_modified;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public void setLast_modified(long last_modified) {
        this.last_modified = last_modified;
    }
}

/*
 * Plain data holder for one comment. It has no Room annotations, so it is not stored in the
 * database and lives only as long as the objects that hold it.
 */
package apps.ihyas.kiuurdu.pojo;

/**
 * A comment on a media (see JsonParser.getComments).
 */
public class Comments {

    private long id;
    private long media_id;
    private String email;
    private String name;
    private String content;
    /**
     * Kept as a long number; this class does not fix its unit.
     */
    private long date;
    /**
     * A number of replies as received, not a list of the replies.
     */
    private int replies;
    /**
     * An int rather than a boolean, so it keeps whatever number the source gives.
     */
    private int edited;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMedia_id() {
        return media_id;
    }

    public void setMedia_id(long media_id) {
        this.media_id = media_id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public int getEdited() {
        return edited;
    }

    public void setEdited(int edited) {
        this.edited = edited;
    }
}

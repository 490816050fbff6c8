/*
 * Plain data holder for one reply, filled field by field while the API's JSON is parsed and read
 * back through the getters; it does no checks, so any value never set stays at null, 0 or false.
 */
package apps.ihyas.kiuurdu.pojo;

/**
 * A reply to a comment (see JsonParser.getReplies).
 */
public class Replies {

    private long id;
    /**
     * Id of the comment this reply belongs to; only a setter exists, so it is written during
     * parsing but not read through this class.
     */
    private long comment_id;
    private String email;
    private String name;
    private String content;
    private long date;
    private int edited;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setComment_id(long comment_id) {
        this.comment_id = comment_id;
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

    public int getEdited() {
        return edited;
    }

    public void setEdited(int edited) {
        this.edited = edited;
    }
}

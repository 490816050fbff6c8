package apps.ihyas.kiuurdu.libs.localmessagemanager;

/**
 * One in-process message: an id (an R.id value) and an optional object.
 */
public class LocalMessage {
    private final int id;
    private final Object object;

    public LocalMessage(int id, Object object) {
        this.id = id;
        this.object = object;
    }

    public int getId() {
        return id;
    }

    /**
     * The object sent along, or null when the message was sent with its id only.
     */
    public Object getObject() {
        return object;
    }
}

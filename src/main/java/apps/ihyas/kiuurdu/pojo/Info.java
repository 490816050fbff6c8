package apps.ihyas.kiuurdu.pojo;

/**
 * An info row in a mixed list, showing a message such as "no data".
 */
public class Info {

    public String message;

    public Info(String message) {
        this.message = message;
    }
}

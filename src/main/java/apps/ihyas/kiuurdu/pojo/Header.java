package apps.ihyas.kiuurdu.pojo;

/**
 * A header row in a mixed list; media_type names the section it heads.
 */
public class Header {

    public String media_type;

    public Header(String media_type) {
        this.media_type = media_type;
    }
}

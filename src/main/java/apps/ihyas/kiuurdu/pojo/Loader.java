package apps.ihyas.kiuurdu.pojo;

/**
 * The loading row at the end of a list while the next page is fetched.
 */
public class Loader {
}

package apps.ihyas.kiuurdu.utils;

/**
 * App wide constant values.
 */
public class Constants {
    /**
     * File name of the app's Room database.
     */
    public static final String APP_DATABASE = "kiuurdu_db";
}

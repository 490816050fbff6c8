package apps.ihyas.kiuurdu.utils;

import android.text.format.DateUtils;

/**
 * Time helpers for the timestamps the server and the store send, in milliseconds since the epoch.
 */
public class TimUtil {

    /**
     * Relative time such as "5 minutes ago" or "in 2 days", in the device's language.
     */
    public static String timeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * True only for a date still in the future; 0 (nothing stored) is never valid.
     */
    public static boolean isValidFutureDate(long time) {
        return time > System.currentTimeMillis();
    }
}

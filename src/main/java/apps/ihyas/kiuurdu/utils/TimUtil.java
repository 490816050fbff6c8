package apps.ihyas.kiuurdu.utils;

import android.text.format.DateUtils;

/**
 * Time helpers for the timestamps the server and the store send. A value below 10^12 is taken as
 * seconds since the epoch (as milliseconds it would fall before 2001), anything else as
 * milliseconds.
 */
public class TimUtil {

    private static long toMillis(long time) {
        return time < 1000000000000L ? time * 1000 : time;
    }

    /**
     * Relative time such as "5 minutes ago" or "in 2 days", in the device's language.
     */
    public static String timeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(toMillis(time), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * True only for a date still in the future; 0 (nothing stored) is never valid.
     */
    public static boolean isValidFutureDate(long time) {
        return toMillis(time) > System.currentTimeMillis();
    }
}

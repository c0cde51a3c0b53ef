package eu.teltetec.mac_dot_remote.util;

public class TimeUtils {

    /**
     * Milliseconds from the given timestamp until now.
     */
    public static long diffBetweenTimestamp(long timestamp) {
        // The result is negative if the timestamp lies ahead of the current clock.
        return System.currentTimeMillis() - timestamp;
    }
}

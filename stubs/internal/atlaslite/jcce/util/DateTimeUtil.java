/*
 * Stand-in for DateTimeUtil of the outside library internal.atlaslite.jcce.util:
 * only the members this project calls.
 */
package internal.atlaslite.jcce.util;

public class DateTimeUtil {

    private static final String[] UNITS = {"day", "hour", "minute", "second", "millisecond"};

    /**
     * @return the time between the two instants in milliseconds, readable, such as "1 hour 30 minutes"
     */
    public static String getDuration(long lFrom, long lTo) {
        long lMillis = Math.abs(lTo - lFrom);
        long[] arAmounts = {lMillis / 86400000L, lMillis / 3600000L % 24, lMillis / 60000L % 60,
                lMillis / 1000L % 60, lMillis % 1000};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < UNITS.length; i++) {
            if (arAmounts[i] != 0) {
                sb.append(sb.length() == 0 ? "" : " ").append(arAmounts[i]).append(' ').append(UNITS[i])
                        .append(arAmounts[i] == 1 ? "" : "s");
            }
        }
        return sb.length() == 0 ? "0 milliseconds" : sb.toString();
    }
}

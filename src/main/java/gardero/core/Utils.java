package gardero.core;

import java.text.DecimalFormat;

/**
 * Number formats for the transfer progress window.
 */
public class Utils {

    private static final String[] UNITS = { "bytes", "KB", "MB", "GB", "TB", "PB", "EB" };

    /**
     * @return the number with one decimal, as "12.3"; "∞" or "NaN" for those values
     */
    public static String formatDouble(double value) {
        return new DecimalFormat("#0.0").format(value);
    }

    /**
     * @return the byte count in the largest unit that keeps it at 1 or more, as "1.5 MB"
     */
    public static String inByteFormat(double bytes) {
        int unit = 0;
        while (Double.isFinite(bytes) && Math.abs(bytes) >= 1024 && unit < UNITS.length - 1) {
            bytes /= 1024;
            unit++;
        }
        return formatDouble(bytes) + " " + UNITS[unit];
    }
}

/*
 * Double arithmetic helpers for linear scaling and bounding.
 */
package mathutil;

public class RangeUtils {

    /**
     * Maps value linearly from [fromLow, fromHigh] to [toLow, toHigh].
     */
    public static double mapRange(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        // Example: 5 in [0,10] mapped to [0,100] gives 50. Values outside the range are
        // extrapolated, and equal from bounds divide by zero.
        return toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
    }

    public static double clamp(double value, double low, double high) {
        // When low is above high, high is returned.
        return Math.min(Math.max(value, low), high);
    }
}

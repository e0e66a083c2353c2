package app.sounds.common.utils;

public class ProgressHelper {

    /**
     * The part of total that current has reached, in whole percent; 0 while total is unknown.
     */
    public int percentOf(long current, long total) {
        return total > 0 ? (int) (current * 100 / total) : 0;
    }
}

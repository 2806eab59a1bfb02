/*
 * A lazily created, process-wide singleton that holds one timestamp. Only getInstance is
 * synchronized, so concurrent first calls get the same instance, while the getter and setter are
 * plain field access.
 */
package unnamed;

/**
 * Gates interstitial shows: the time (epoch millis) after which the next one may show, 0 until an
 * ad has been dismissed.
 */
public class AdTimer {

    private static AdTimer instance;

    private long nextShowTime;

    public static synchronized AdTimer getInstance() {
        if (instance == null) {
            instance = new AdTimer();
        }
        return instance;
    }

    public long getNextShowTime() {
        return nextShowTime;
    }

    public void setNextShowTime(long nextShowTime) {
        this.nextShowTime = nextShowTime;
    }
}

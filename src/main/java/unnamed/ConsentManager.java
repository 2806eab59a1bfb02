/*
 * A lazily created singleton whose synchronized getInstance returns one instance for the whole
 * process. Its flag starts false until it is set.
 */
package unnamed;

/**
 * Holds whether remote config has been fetched.
 */
public class ConsentManager {

    private static ConsentManager instance;

    private boolean remoteConfigFetched;

    public static synchronized ConsentManager getInstance() {
        if (instance == null) {
            instance = new ConsentManager();
        }
        return instance;
    }

    public void setRemoteConfigFetched(boolean remoteConfigFetched) {
        this.remoteConfigFetched = remoteConfigFetched;
    }
}

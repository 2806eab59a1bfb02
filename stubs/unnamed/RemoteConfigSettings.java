// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings and its Builder).
// With no server to fetch from, the minimum fetch interval changes nothing.
package unnamed;

public class RemoteConfigSettings {

    public static class RemoteConfigSettingsBuilder {

        public RemoteConfigSettingsBuilder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public RemoteConfigSettings build() {
            return new RemoteConfigSettings();
        }
    }
}

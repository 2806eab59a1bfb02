/*
 * Holds one shared set of application services and hands them out through static getters. Loading
 * the class builds `instance` with the no-argument constructor, which creates every service and
 * passes them all to the full constructor, which stores them in final fields. Each static getter
 * reads through whatever `instance` currently refers to, so assigning a new locator, for example
 * one built with the full constructor, changes what every getter returns from then on. Two
 * services are not created with `new`: the platform compatibility object depends on the device's
 * SDK level, and the timer comes from a provider.
 */
package unnamed;

import android.os.Build;

public final class ServiceLocator {

    /**
     * Created during class initialization, so every service is constructed eagerly the first time
     * the class is used. The field is not final, and the static getters always dereference it at
     * call time rather than caching its fields.
     */
    public static ServiceLocator instance = new ServiceLocator();

    /**
     * Each service field is final, so every constructor path must assign it exactly once, and a
     * locator's services cannot be swapped after construction.
     */
    public final Preferences preferences;
    public final NetworkClient networkClient;
    public final Logger logger;
    public final ImageLoader imageLoader;
    /**
     * Chosen once, when the locator is built, from the SDK level of the device it runs on.
     */
    public final PlatformCompat platformCompat;
    public final EventBus eventBus;
    public final FileStore fileStore;
    public final JsonParser jsonParser;
    public final Dispatcher dispatcher;
    /**
     * Obtained from TimerProvider.get() instead of being constructed here, so this locator may
     * share its timer with other code that uses the same provider.
     */
    public final Timer timer;
    public final Database database;
    public final Cache cache;
    public final SessionManager sessionManager;
    public final TaskQueue taskQueue;
    public final ResourceLoader resourceLoader;
    public final Analytics analytics;
    public final Downloader downloader;
    public final MediaPlayer mediaPlayer;
    public final Clock clock;
    public final Notifier notifier;
    public final Scheduler scheduler;
    public final Permissions permissions;
    public final Location location;
    public final Theme theme;
    public final Bluetooth bluetooth;
    public final KeyStore keyStore;
    public final AppState appState;

    /**
     * Builds default instances and delegates to the full constructor. It assigns no fields itself,
     * which keeps the final-field assignments in one place.
     */
    public ServiceLocator() {
        // Arguments are positional and must follow the full constructor's parameter order. Every
        // parameter has a distinct type, so swapping two arguments fails to compile instead of
        // silently misassigning a field.
        this(
                new Preferences(),
                new NetworkClient(),
                new Logger(),
                new ImageLoader(),
                PlatformCompat.forSdk(Build.VERSION.SDK_INT),
                new EventBus(),
                new FileStore(),
                new JsonParser(),
                new Dispatcher(),
                TimerProvider.get(),
                new Database(),
                new Cache(),
                new SessionManager(),
                new TaskQueue(),
                new UnusedService(),
                new ResourceLoader(),
                new Analytics(),
                new Downloader(),
                new MediaPlayer(),
                new Notifier(),
                new Scheduler(),
                new Permissions(),
                new Clock(),
                new Location(),
                new Theme(),
                new Bluetooth(),
                new KeyStore(),
                new AppState()
        );
    }

    /**
     * Like every getter below, this returns the field of the locator currently held in `instance`,
     * so the result changes if `instance` is reassigned.
     */
    public static Theme getTheme() {
        return instance.theme;
    }

    public static Preferences getPreferences() {
        return instance.preferences;
    }

    public static NetworkClient getNetworkClient() {
        return instance.networkClient;
    }

    public static Logger getLogger() {
        return instance.logger;
    }

    public static ImageLoader getImageLoader() {
        return instance.imageLoader;
    }

    public static PlatformCompat getPlatformCompat() {
        return instance.platformCompat;
    }

    public static EventBus getEventBus() {
        return instance.eventBus;
    }

    public static FileStore getFileStore() {
        return instance.fileStore;
    }

    public static JsonParser getJsonParser() {
        return instance.jsonParser;
    }

    public static Dispatcher getDispatcher() {
        return instance.dispatcher;
    }

    /**
     * Returns the timer the provider supplied when this locator was built, not a fresh call to the
     * provider.
     */
    public static Timer getTimer() {
        return instance.timer;
    }

    public static Database getDatabase() {
        return instance.database;
    }

    public static Cache getCache() {
        return instance.cache;
    }

    public static SessionManager getSessionManager() {
        return instance.sessionManager;
    }

    public static TaskQueue getTaskQueue() {
        return instance.taskQueue;
    }

    public static ResourceLoader getResourceLoader() {
        return instance.resourceLoader;
    }

    public static Analytics getAnalytics() {
        return instance.analytics;
    }

    public static Downloader getDownloader() {
        return instance.downloader;
    }

    public static Clock getClock() {
        return instance.clock;
    }

    public static MediaPlayer getMediaPlayer() {
        return instance.mediaPlayer;
    }

    public static Notifier getNotifier() {
        return instance.notifier;
    }

    public static Scheduler getScheduler() {
        return instance.scheduler;
    }

    public static Permissions getPermissions() {
        return instance.permissions;
    }

    public static Location getLocation() {
        return instance.location;
    }

    public static Bluetooth getBluetooth() {
        return instance.bluetooth;
    }

    public static KeyStore getKeyStore() {
        return instance.keyStore;
    }

    public static AppState getAppState() {
        return instance.appState;
    }

    // unusedService is accepted but not stored
    public ServiceLocator(Preferences preferences, NetworkClient networkClient, Logger logger, ImageLoader imageLoader, PlatformCompat platformCompat, EventBus eventBus, FileStore fileStore, JsonParser jsonParser, Dispatcher dispatcher, Timer timer, Database database, Cache cache, SessionManager sessionManager, TaskQueue taskQueue, UnusedService unusedService, ResourceLoader resourceLoader, Analytics analytics, Downloader downloader, MediaPlayer mediaPlayer, Notifier notifier, Scheduler scheduler, Permissions permissions, Clock clock, Location location, Theme theme, Bluetooth bluetooth, KeyStore keyStore, AppState appState) {
        // Stores each argument as given, with no null checks, so a null argument makes the
        // matching getter return null.
        this.preferences = preferences;
        this.networkClient = networkClient;
        this.logger = logger;
        this.imageLoader = imageLoader;
        this.platformCompat = platformCompat;
        this.eventBus = eventBus;
        this.fileStore = fileStore;
        this.jsonParser = jsonParser;
        this.dispatcher = dispatcher;
        this.timer = timer;
        this.database = database;
        this.cache = cache;
        this.sessionManager = sessionManager;
        this.taskQueue = taskQueue;
        this.resourceLoader = resourceLoader;
        this.analytics = analytics;
        this.downloader = downloader;
        this.mediaPlayer = mediaPlayer;
        this.notifier = notifier;
        this.scheduler = scheduler;
        this.permissions = permissions;
        this.clock = clock;
        this.location = location;
        this.theme = theme;
        this.bluetooth = bluetooth;
        this.keyStore = keyStore;
        // This is the last final field. Omitting any of these assignments would make both
        // constructors fail to compile.
        this.appState = appState;
    }
}

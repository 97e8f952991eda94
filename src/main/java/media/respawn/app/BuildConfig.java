package media.respawn.app;

public final class BuildConfig {
    public static final String API_ENVIRONMENT = "PRODUCTION";
    public static final String APPLICATION_ID = "media.respawn.app";
    public static final String APPMETRICA_API_KEY = "YOUR_APPMETRICA_API_KEY";
    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "site";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "site";
    public static final int VERSION_CODE = 8;
    public static final String VERSION_NAME = "0.1.7";
}

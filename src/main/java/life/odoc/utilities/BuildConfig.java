package life.odoc.utilities;

public final class BuildConfig {
    public static final String AES_KEY = "YOUR_AES_KEY_HERE";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "life.odoc.utilities";
}

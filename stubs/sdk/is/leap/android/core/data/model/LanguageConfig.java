// Stand-in for part of the Leap SDK (is.leap.android, not served): the languages' settings.
package is.leap.android.core.data.model;

public class LanguageConfig {
    public String defaultLanguage;
    public int version;

    /** The SDK's default language code "ang", version 0. */
    public static LanguageConfig createDefault() {
        LanguageConfig config = new LanguageConfig();
        config.defaultLanguage = "ang";
        return config;
    }
}

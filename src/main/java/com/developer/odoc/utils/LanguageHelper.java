package com.developer.odoc.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's languages: the names the server uses ("English", "Sinhala", ...), their own-script
 * names and the locale of the language chosen in the preference "LanguageName".
 */
public final class LanguageHelper {

    private LanguageHelper() {
    }

    /**
     * The language's name in its own script, e.g. "Sinhala" gives "සිංහල"; other names are
     * returned as they are.
     */
    public static String getLanguageRegionName(String language) {
        if (language == null) {
            return "";
        }
        switch (language) {
            case "Sinhala":
                return "සිංහල";
            case "Tamil":
                return "தமிழ்";
            case "Thelingu":
                return "తెలుగు";
            case "Hindi":
                return "हिन्दी";
            case "Kannada":
                return "ಕನ್ನಡ";
            default:
                return language;
        }
    }

    /**
     * A context whose resources use the chosen language; English when none is chosen.
     */
    public static Context updateLocale(Context context) {
        Locale locale = new Locale(languageCode(CommonFunctions.getPreference(context, "LanguageName", "")));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private static String languageCode(String language) {
        switch (language) {
            case "Sinhala":
                return "si";
            case "Tamil":
                return "ta";
            case "Thelingu":
                return "te";
            case "Hindi":
                return "hi";
            case "Kannada":
                return "kn";
            default:
                return "en";
        }
    }
}

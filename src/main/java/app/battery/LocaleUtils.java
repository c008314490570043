/*
 * Checks whether a language code appears among the JVM's available locales, and switches the app's
 * default locale and resource configuration to a given code. The static block builds a list of 32
 * Language entries, each with a display name, a code and a flag that is true only for English.
 */
package app.battery;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

import model.Language;

public class LocaleUtils {

    public static boolean isLanguageAvailable(String language) {
        Locale[] availableLocales = Locale.getAvailableLocales();
        for (Locale locale : availableLocales) {
            // This is a substring test, not an equality test: "e" would match both "en" and "de",
            // so a partial code also returns true.
            if (locale.getLanguage().contains(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Changes both the JVM-wide default Locale and the configuration of this context's Resources,
     * so strings loaded through these Resources afterwards use the new locale.
     */
    public static void setLocale(Context context, String localeName) {
        Locale locale = new Locale(localeName);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    static {
        new ArrayList<Language>() {{
            add(new Language("Arabic", "ar", false));
            add(new Language("Bulgarian", "bg", false));
            add(new Language("Croatian", "hr", false));
            add(new Language("Czech", "cs", false));
            add(new Language("Dutch", "nl", false));
            add(new Language("English", "en", true));
            add(new Language("French", "fr", false));
            add(new Language("German", "de", false));
            add(new Language("Greek", "el", false));
            add(new Language("Hindi", "hi", false));
            add(new Language("Hungarian", "hu", false));
            add(new Language("Indonesian", "in", false));
            add(new Language("Italian", "it", false));
            add(new Language("Japanese", "ja", false));
            add(new Language("Korean", "ko", false));
            add(new Language("Malay", "ms", false));
            add(new Language("Nepali", "ne", false));
            add(new Language("Norwegian", "nb", false));
            add(new Language("Polish", "pl", false));
            add(new Language("Portuguese", "pt", false));
            add(new Language("Romanian", "ro", false));
            add(new Language("Russian", "ru", false));
            add(new Language("Serbian", "sr", false));
            // Codes with an "-r" region part follow the Android resource qualifier form; when one
            // is passed to setLocale, the whole string becomes the Locale's language, with no
            // region.
            add(new Language("Simplified Chinese", "zh-rCN", false));
            add(new Language("Slovak", "sk", false));
            add(new Language("Spanish", "es", false));
            add(new Language("Swedish", "sv", false));
            add(new Language("Thai", "th", false));
            add(new Language("Traditional Chinese", "zh-rTW", false));
            add(new Language("Turkish", "tr", false));
            add(new Language("Ukrainian", "uk", false));
            add(new Language("Vietnamese", "vi", false));
        }};
    }

}

package com.velvatro.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.soldezo.alarmclock.lib.StringResources;
import com.velvatro.logger.Logger;
import com.velvatro.util.PreferencesHelper;

import java.util.Locale;

/**
 * Manages application language switching and locale changes.
 * This class provides centralized language management with error handling.
 */
public class LanguageManager {

    /**
     * Bare language codes that have translations. resolveLanguage compares only the part before
     * "_" against this list and maps anything else to "en".
     */
    public static final String[] SUPPORTED_LANGUAGES = {"de", "en", "es", "fr", "ja", "ko", "zh"};
    /**
     * Shared statics. Both stay null until the constructor runs, so isLanguageChanged throws and
     * getLocale returns null before a successful init.
     */
    private static String defaultLanguage;
    private static Locale currentLocale;

    private static LanguageManager sInstance;

    private Context context;
    private SharedPreferences preferences;
    private String langKey;
    private String currentLanguage;
    private String fallbackLanguage;

    /**
     * Initializes the LanguageManager singleton instance.
     * This method should be called once during application startup.
     * 
     * @param context The application context
     */
    public static void init(Context context) {
        // Only the first call builds the instance, and later contexts are ignored. If construction
        // throws, the failure is logged and sInstance stays null, so every static method becomes a
        // no-op and getLanguage returns null.
        if (sInstance == null) {
            try {
                sInstance = new LanguageManager(context);
            } catch (Exception e) {
                Logger.logExceptionWithDetails(e, "LM initialize");
            }
        }
    }

    /**
     * Called when system configuration changes.
     * Ensures the language manager stays synchronized with system locale changes.
     * 
     * @param config The new configuration
     */
    public static void onConfigurationChanged(Configuration config) {
        if (sInstance != null) {
            try {
                // Only the language code is passed on; the region is dropped.
                String systemLanguage = config.locale.getLanguage();
                sInstance.onSystemLanguageChanged(systemLanguage);
            } catch (Exception e) {
                Logger.logExceptionWithDetails(e, "LM onConfigurationChanged");
            }
        }
    }

    /**
     * Changes the application language programmatically.
     * If the language has not changed, this method does nothing.
     * 
     * @param lang The language code to switch to
     */
    public static void changeAppLanguage(String lang) {
        if (sInstance != null) {
            try {
                sInstance.setLanguage(lang);
            } catch (Exception e) {
                Logger.logExceptionWithDetails(e, "changeAppLanguage");
            }
        }
    }

    /**
     * Gets the current language code, resolving "0" to the default system language
     * and unsupported languages to "en".
     * 
     * @return The current language code, or null if not initialized
     */
    public static String getLanguage() {
        if (sInstance != null) {
            return sInstance.resolveLanguage();
        } else {
            return null;
        }
    }

    /**
     * Checks whether the active locale's language differs from the system language.
     * 
     * @param context The application context
     * @return true if the language differs
     */
    public static boolean isLanguageChanged(Context context) {
        String localeLang = currentLocale.getLanguage();
        // When the saved choice is "0", the constructor builds the system language locale, so this
        // reports no change for the follow-the-system setting.
        return !localeLang.equals("0") && !defaultLanguage.equals(localeLang);
    }

    /**
     * Gets the currently active locale.
     * 
     * @return The current locale
     */
    public static Locale getLocale() {
        return currentLocale;
    }

    /**
     * Private constructor to enforce singleton pattern.
     * Initializes the language manager and applies the saved language preference.
     * 
     * @param context The application context
     */
    private LanguageManager(Context context) {
        this.context = context;

        // Get SharedPreferences using the helper
        this.preferences = PreferencesHelper.getPreferences(this.context);

        // Read before updateLocale below calls Locale.setDefault, so it holds the system language
        // rather than the saved one.
        defaultLanguage = Locale.getDefault().getLanguage();
        langKey = this.context.getString(StringResources.lang_key);
        fallbackLanguage = this.context.getString(StringResources.lang_def);

        // Uses the lang_def string resource when no value is stored under lang_key.
        currentLanguage = readSavedLanguage();

        // Set the locale from the saved language
        updateLocale(currentLanguage.equals("0") ? defaultLanguage : currentLanguage);

        // Apply current language if not default
        if (!currentLanguage.equals("0")) {
            applyCurrentLanguage();
        } else {
            // TimeStrings are loaded on both branches, because applyCurrentLanguage reloads them
            // itself.
            TimeStrings.load(this.context);
        }
    }

    /**
     * Reads the saved language preference from SharedPreferences.
     * 
     * @return The saved language code or the default language if none is saved
     */
    private String readSavedLanguage() {
        return preferences.getString(langKey, fallbackLanguage);
    }

    /**
     * Resolves the current language to a valid language code.
     * Handles "0" as a special value for system default and manages regional variants.
     * 
     * @return The resolved language code
     */
    private String resolveLanguage() {
        // "0" means follow the system. Examples: "pt_BR" becomes "pt", which is not supported, so
        // "en"; "zh_TW" becomes "zh".
        String language =  currentLanguage.equals("0")
                ? defaultLanguage
                : currentLanguage;

        if (language.contains("_")) {
            language = language.split("_")[0];
        }

        // Validate against supported languages

        if (!isSupported(language)) {
            language = "en";
        }


        return language;
    }

    /**
     * Checks if a language is supported by the application.
     * 
     * @param language The language code to check
     * @return true if the language is supported
     */
    private boolean isSupported(String language) {
        for (String support : SUPPORTED_LANGUAGES) {
            if (support.equals(language)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles system language changes.
     * Updates the default language and reapplies the current language if it is
     * not set to the system default.
     * 
     * @param newSystemLanguage The new system language code
     */
    private void onSystemLanguageChanged(String newSystemLanguage) {
        // Recorded even while a fixed language is chosen, so a later switch to "0" applies the
        // current system language.
        defaultLanguage = newSystemLanguage;
        // Reapply the chosen language if it's not set to use system default
        if (!currentLanguage.equals("0")) {
            applyCurrentLanguage();
        }
    }

    /**
     * Sets the application language.
     * Only applies changes if the new language is different from the current one.
     * 
     * @param language The language code to set
     */
    private void setLanguage(String language) {
        // Only the in-memory choice changes; nothing is written to preferences here. An equal
        // value returns without reapplying or reloading TimeStrings. A null value throws, and
        // changeAppLanguage catches and logs it.
        if (!language.equals(currentLanguage)) {
            currentLanguage = language;

            // currentLanguage keeps "0" while the system language is applied, so resolveLanguage
            // and onSystemLanguageChanged keep treating it as follow-the-system.
            if (currentLanguage.equals("0")) {
                applyDefaultLanguage();
            } else {
                applyCurrentLanguage();
            }
        }
    }

    /**
     * Applies the current saved language preference.
     */
    private void applyCurrentLanguage() {
        applyLanguage(currentLanguage);
    }

    /**
     * Applies the device's default language.
     */
    private void applyDefaultLanguage() {
        applyLanguage(defaultLanguage);
    }

    /**
     * Applies a specific language change.
     * Updates the locale and reloads the localized time strings.
     * 
     * @param newLanguage The language code to apply
     */
    private void applyLanguage(String newLanguage) {
        // The locale is updated before TimeStrings reload, so the reload runs after the new
        // default is in place.
        updateLocale(newLanguage);
        TimeStrings.load(context);
    }

    /**
     * Updates the application locale to the specified language.
     * Handles language codes with region variants (e.g., "en_US").
     * 
     * @param language The language code to set
     */
    private void updateLocale(String language) {
        Locale locale;
        // Only the first two parts are used: "en_US" becomes Locale("en", "US"). A value such as
        // "en_" splits to one part, and parts[1] throws.
        if (language.contains("_")) {
            String[] parts = language.split("_");
            locale = new Locale(parts[0], parts[1]);
        } else {
            locale = new Locale(language);
        }

        // Process-wide: every later Locale.getDefault() caller in the app sees this locale.
        Locale.setDefault(locale);
        currentLocale = locale;

    }

}

/*
 * Saves the language code in the private "LANGUAGE" preferences and reads it back, and applies a
 * language code to the process default locale and to a resource configuration. getLanguage returns
 * the stored code, or the current default locale's language when none has been saved. setLocale
 * stores the code first and then updates the locale, so a call to getLanguage that follows it
 * returns the new code. updateResources and updateResourcesLegacy both change the JVM-wide default
 * locale: the first through createConfigurationContext, the second through
 * Resources.updateConfiguration.
 */
package com.renmebex.xzdc.locale;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.util.Locale;

public class LocaleHelper {
    private static final String TAG = LocaleHelper.class.getSimpleName();
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";

    public static String getLanguage(Context context) {
        Log.d(TAG, "getLanguage: " + Locale.getDefault().getLanguage());
        // Example: with nothing saved and a default locale of zh_CN, this returns "zh". Once a
        // code is saved, the saved code wins over the device setting.
        return getPersistedData(context, Locale.getDefault().getLanguage());
    }

    private static String getPersistedData(Context context, String defaultLanguage) {
        SharedPreferences prefs = context.getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE);
        return prefs.getString(SELECTED_LANGUAGE, defaultLanguage);
    }

    private static void persist(Context context, String language) {
        SharedPreferences preferences = context.getSharedPreferences("LANGUAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SELECTED_LANGUAGE, language);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read in the same process sees the new value right away.
        editor.apply();
        Log.d(TAG, "Persist: Language saved to shared preferences." + language);
    }

    public static void setLocale(Context context, String language) {
        persist(context, language);
        updateResources(context, language);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        // Built from a bare language code, so the locale has no country, e.g. "zh" rather than
        // zh_CN.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // createConfigurationContext returns a separate context that carries the new
        // configuration; the context passed in is not replaced by it.
        context = context.createConfigurationContext(configuration);
        return context;
    }

    private static Context updateResourcesLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Sets the configuration's public locale field and pushes the change into the existing
        // Resources through updateConfiguration, then returns the same context it was given.
        configuration.locale = locale;
        configuration.setLayoutDirection(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
}

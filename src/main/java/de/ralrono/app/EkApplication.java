/*
 * Pins the app to the German de-DE locale. The JVM default locale, the AppCompat per-app locale
 * list and the base context's resource configuration are set at startup and set again after each
 * configuration change. wrapGerman builds the overridden context and is shared with the activity.
 */
package de.ralrono.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import java.util.Locale;

public class EkApplication extends Application {

    private static final Locale APP_LOCALE = Locale.forLanguageTag("de-DE");

    @Override
    public void onCreate() {
        super.onCreate();
        Locale.setDefault(APP_LOCALE);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("de-DE"));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Runs before onCreate, so resources already resolve in de-DE on first use.
        super.attachBaseContext(wrapGerman(base));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale.setDefault(APP_LOCALE);
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("de-DE"));
    }

    /**
     * Setzt de-DE als Standard-Locale und liefert einen Context, dessen
     * Konfiguration auf de-DE festgelegt ist.
     */
    static Context wrapGerman(Context context) {
        Locale.setDefault(APP_LOCALE);
        // Copies the current configuration so the passed context's own object stays unchanged; the
        // single-entry list leaves no fallback locales.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(APP_LOCALE);
        config.setLocales(new LocaleList(APP_LOCALE));
        return context.createConfigurationContext(config);
    }
}

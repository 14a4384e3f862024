package de.ralrono.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatDelegate;
import java.lang.reflect.Field;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read when the test instance is built, before launch() runs; startsInGerman requires it to
     * already be Locale.GERMANY.
     */
    private final Locale localeAtStart = Locale.getDefault();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void launch() {
        // Gives ShadowWebView a current WebView package, so code that asks for the provider's name
        // and version gets one.
        PackageInfo webViewPackage = new PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        webViewPackage.versionName = "120";
        ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // New qualifiers, so that Robolectric makes the de-DE resources anew.
        RuntimeEnvironment.setQualifiers("+land");
        // setup() runs create, start and resume, so the bridge and its WebView exist before any
        // test body.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsInGerman() {
        assertTrue(activity.getApplication() instanceof EkApplication);
        assertEquals(Locale.GERMANY, localeAtStart);
        Configuration german = EkApplication.wrapGerman(activity.getApplication()).getResources().getConfiguration();
        assertEquals("de-DE", german.getLocales().toLanguageTags());
    }

    @Test
    public void opensGermanAndLoadsBundledPage() throws Exception {
        assertEquals("de-DE", activity.getResources().getConfiguration().getLocales().toLanguageTags());
        assertEquals("https://localhost", shadowOf(activity.getBridge().getWebView()).getLastLoadedUrl());
        // open throws if index.html is missing from the assets under the local server's base path.
        activity.getAssets().open(activity.getBridge().getLocalServer().getBasePath() + "/index.html").close();
    }

    @Test
    public void everyResumeAppliesGermanKeyboardHints() {
        assertHintsAppliedBy(() -> controller.pause().resume());
        // A second round shows the hints come back on every resume, not only the first.
        assertHintsAppliedBy(() -> controller.pause().resume());
    }

    @Test
    public void configurationChangeKeepsGerman() {
        Configuration french = new Configuration(activity.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        // Simulates a system switch to French before the application callback, which must restore
        // German.
        Locale.setDefault(Locale.FRANCE);
        activity.getApplication().onConfigurationChanged(french);
        assertEquals(Locale.GERMANY, Locale.getDefault());
        assertEquals("de-DE", AppCompatDelegate.getApplicationLocales().toLanguageTags());
        // Set to French again, because the application callback above just restored German.
        Locale.setDefault(Locale.FRANCE);
        assertHintsAppliedBy(() -> controller.configurationChange(french));
        assertEquals(Locale.GERMANY, Locale.getDefault());
    }

    @Test
    public void everyRFieldNamesItsResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Replacing dots maps a name to its R form, e.g. "de.ralrono.app:style/Theme.App"
                // becomes "de_ralrono_app:style/Theme_App".
                String name = activity.getResources().getResourceName(field.getInt(null)).replace('.', '_');
                assertEquals("de_ralrono_app:" + type.getSimpleName() + "/" + field.getName(), name);
            }
        }
    }

    private void assertHintsAppliedBy(Runnable step) {
        WebView webView = activity.getBridge().getWebView();
        // Overwrites the encoding and the last evaluated script, so both checks below only pass if
        // step sets them anew.
        webView.getSettings().setDefaultTextEncodingName("ISO-8859-1");
        webView.evaluateJavascript("", null);
        step.run();
        // Runs the work that step posted to the main looper before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("UTF-8", webView.getSettings().getDefaultTextEncodingName());
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("lang='de-DE'"));
    }
}

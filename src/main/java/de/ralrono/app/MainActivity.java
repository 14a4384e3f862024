/*
 * Hosts the Capacitor web view and keeps it German. The context is wrapped with de-DE before
 * creation. On resume and on configuration changes, a script marks the page and its input fields
 * as de-DE. The script defers to a page-defined applyGermanKeyboardHints function when one exists.
 */
package de.ralrono.app;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(EkApplication.wrapGerman(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The returned context is discarded; the call serves only to reset the JVM default locale
        // to de-DE.
        EkApplication.wrapGerman(this);
        applyWebViewGermanImeHints();
    }

    @Override
    public void onResume() {
        super.onResume();
        applyWebViewGermanImeHints();
    }

    private void applyWebViewGermanImeHints() {
        Bridge bridge = getBridge();
        // Either lookup may yield null; the hints are then skipped until the next resume or
        // configuration change.
        if (bridge == null) return;
        WebView webView = bridge.getWebView();
        if (webView == null) return;

        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Posted to the web view's message queue, so the script runs on the web view's thread
        // after already queued work.
        webView.post(() ->
                webView.evaluateJavascript(IME_BOOTSTRAP_JS, null)
        );
    }

    // Setzt lang='de-DE' im Dokument und auf allen Eingabefeldern.
    private static final String IME_BOOTSTRAP_JS =
            "(function(){"
                    + "document.documentElement.lang='de-DE';"
                    + "document.documentElement.setAttribute('translate','no');"
                    + "if(typeof applyGermanKeyboardHints==='function'){"
                    + "applyGermanKeyboardHints(document);"
                    + "}else{"
                    + "document.querySelectorAll('input,textarea')"
                    + ".forEach(function(e){e.lang='de-DE';});"
                    + "}"
                    + "})();";
}

/*
 * Helps fragments that host a WebView: it decides which URLs leave the app for an external
 * handler, and it applies a common configuration to a WebView.
 */
package it.cytazo.ipetrolifera.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;

public class WebViewHelper {

    public static boolean manageCommonUrls(String url, ActivityCallback activityCallback) {
        boolean manageByPlatform = false;

        // Since && binds tighter than ||, a URL goes external when it contains neither
        // WEB_VIEW_BASE_URL nor IPPREMIA_URL, or whenever it contains "download". Example: a page
        // under WEB_VIEW_BASE_URL whose path includes "download" is still opened externally.
        if (!url.contains(Constants.WEB_VIEW_BASE_URL) && !url.contains(Constants.IPPREMIA_URL) || url.contains("download")) { // Open Generic to external browser
            manageByPlatform = true;

            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Precondition: the callback must be a FragmentActivity, or this cast throws
            // ClassCastException.
            FragmentActivity activity = (FragmentActivity) activityCallback;
            activity.startActivity(i);

        }

        return manageByPlatform;

    }

    public static void decorateWebView(WebView webView, WebViewClient webViewClient, boolean isTransparent) {

        if (isTransparent) {
            // Color value 0 has zero alpha, so the WebView draws a fully transparent background.
            webView.setBackgroundColor(0);
        }

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setWebViewClient(webViewClient);

        // The password-saving switch is touched only on API level 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.getSettings().setSavePassword(false);
        }
    }

}

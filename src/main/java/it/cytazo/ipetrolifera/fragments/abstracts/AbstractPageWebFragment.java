/*
 * Hosts a WebView that loads a page whose URL each subclass supplies, and turns special link
 * prefixes into navigation inside the app. onCreateView inflates the layout and reads an optional
 * Service from the arguments. onActivityCreated then attaches the WebViewClient and starts the
 * load. While a page loads, the client shows and hides the activity's progress wheel, but only
 * when the activity callback is set and running.
 */
package it.cytazo.ipetrolifera.fragments.abstracts;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.helper.WebViewHelper;
import it.cytazo.ipetrolifera.net.model.Service;

public abstract class AbstractPageWebFragment extends PageFragment {

    public static final String TAG = AbstractPageWebFragment.class.getSimpleName();

    protected static final String KEY_SERVICE = "KEY_SERVICE";
    protected Service mService;
    public WebView mWebView;

    protected abstract String getLoadUrl();

    protected abstract boolean getReloadView();

    /**
     * Every callback checks that mActivityCallback is non-null and running before it touches the
     * activity, so late WebView events after the host has stopped do nothing.
     */
    protected WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.hideProgressWheel();
                }
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.showProgressWheel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.hideProgressWheel();
                    // Focus is moved into the WebView only after the page finishes, so form fields
                    // in the page can take keyboard input.
                    mWebView.requestFocus(View.FOCUS_DOWN);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Starts as true, so when there is no running callback the WebView is told the URL
                // was handled and does not load it.
                boolean handled = true;
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    // The closing link picks its target from getReloadView: true goes to the
                    // personal data screen, false to home.
                    if (url.startsWith("http://closeweb")) {
                        if (getReloadView()) {
                            mActivityCallback.switchToPersonalDataFragment();
                        } else {
                            mActivityCallback.switchToHomeFragment();
                        }
                    } else if (url.startsWith("http://buoniip")) {
                        mActivityCallback.switchToBuoniIPFragment(false);
                    } else {
                        //Delegate the management to the single fragments
                        if (!customRedirection(url)) {
                            handled = WebViewHelper.manageCommonUrls(url, mActivityCallback);
                        }
                    }
                }
                return handled;
            }
        };
    }

    /**
     * Hook for subclasses; returning true marks the URL as handled and skips the common URL
     * handling. The base version never claims a URL.
     */
    @SuppressWarnings("SameReturnValue")
    public boolean customRedirection(String url) {
        return false;
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return false;
    }

    @Override
    public boolean isReloadPositionVisible() {
        return false;
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public boolean isFacebookVisible() {
        return false;
    }

    @Override
    public boolean isDirectionsVisible() {
        return false;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return null;
    }

    @Override
    protected boolean trackPage() {
        return false;
    }

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    /**
     * Subclasses may swap the layout, but it must still contain a WebView with id web_view,
     * because onCreateView looks it up by that id.
     */
    protected int getLayoutResId() {
        return R.layout.fragment_common_web_view;
    }

    /**
     * Overridable step that starts the download; the base version just loads the URL in the given
     * WebView.
     */
    protected void retrieveContent(WebView webView, String loadUrl) {
        webView.loadUrl(loadUrl);
    }

    @Override
    public int getMenuIndex() {
        return -1;
    }

    @Override
    public void onReplace() {
        // do nothing
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mService stays null when the fragment was created without arguments.
        View view = inflater.inflate(getLayoutResId(), container, false);
        mWebView = (WebView) view.findViewById(R.id.web_view);

        if (getArguments() != null) {
            mService = (Service) getArguments().getSerializable(KEY_SERVICE);
        }

        return view;
    }


    @Override
    public void onConnectivityAcquired() {
        //Do nothing
    }

    @Override
    public void onConnectivityLost() {
        //Do nothing
    }

    @Override
    public void onBackStackChanged() {
        //Do nothing
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client is attached before retrieveContent so that the first page's start, finish and
        // error callbacks reach it.
        WebViewHelper.decorateWebView(mWebView, getWebViewClient(), false);
        //Retrieve the url and show the page
        retrieveContent(mWebView, getLoadUrl());
    }
}

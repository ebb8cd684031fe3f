/*
 * Opens the customer's personal-data web page. It replaces the base class's content loading with
 * an HTTP POST that carries the current session's customer id and token. getReloadView returns
 * true, unlike the other loyalty web pages here. The action bar is set up as in the other loyalty
 * web sections, with page tracking off and empty lifecycle hooks. The menu position is always
 * taken from the logged-in section list.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.webkit.WebView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class PersonalDataFragment extends AbstractPageWebFragment {

    public static final String TAG = PersonalDataFragment.class.getSimpleName();
    private static final String KEY_PARAM_OWNER = "owner";
    private static final String KEY_PARAM_SESSIONID = "sessionId";

    public static PersonalDataFragment newInstance() {
        PersonalDataFragment fragment = new PersonalDataFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        return Constants.WEB_VIEW_PERSONAL_DATA_URL ;
    }

    @Override
    protected boolean getReloadView() {
        // Returns true, unlike the gift-card, Millemiglia and privacy pages, which return false.
        return true;
    }

    /**
     * Builds a form body from the owner (customer id), the sessionId (token) and channel=APP,
     * URL-encoded as UTF-8, for example owner=123&sessionId=abc&channel=APP. It then posts that
     * body to loadUrl instead of loading the URL plainly. The values come from SessionDataManager
     * at the moment of the call, so they follow the current session.
     */
    @Override
    protected void retrieveContent(WebView webView, String loadUrl) {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair(KEY_PARAM_OWNER, SessionDataManager.getInstance().getCustomerId()));
        nameValuePairs.add(new BasicNameValuePair(KEY_PARAM_SESSIONID, SessionDataManager.getInstance().getToken()));
        nameValuePairs.add(new BasicNameValuePair("channel", "APP"));
        String paramsEncoded = URLEncodedUtils.format(nameValuePairs, "utf-8");
        // The post goes to the mWebView field inherited from the base class, not to the webView
        // parameter.
        mWebView.postUrl(loadUrl, EncodingUtils.getBytes(paramsEncoded, "BASE64"));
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
    public boolean isDirectionsVisible() {
        return false;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_personal_data);
    }

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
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

    @Override
    public int getMenuIndex() {
        // Only the logged-in list is consulted, because this page relies on a session customer id
        // and token.
        return Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_PERSONAL_DATA") + 5;
    }

    @Override
    public void onReplace() {

    }

    @Override
    public void onConnectivityAcquired() {

    }

    @Override
    public void onConnectivityLost() {

    }

    @Override
    public void onBackStackChanged() {

    }
}

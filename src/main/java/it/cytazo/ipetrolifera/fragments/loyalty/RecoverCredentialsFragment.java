/*
 * Shows the credential recovery web page inside the app's web page fragment base. getLoadUrl adds
 * a single channel=APP query parameter to the recovery URL constant. The other overrides hide the
 * reload, search, directions and preferences items and the drawer indicator, show the header on
 * the action bar, and turn off page tracking. Menu index 0 is returned, and the replace,
 * connectivity and back stack callbacks do nothing.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class RecoverCredentialsFragment extends AbstractPageWebFragment {

    public static final String TAG = RecoverCredentialsFragment.class.getSimpleName();

    public static RecoverCredentialsFragment newInstance() {
        RecoverCredentialsFragment fragment = new RecoverCredentialsFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        // URLEncodedUtils.format joins the encoded pairs as name=value with "&", using UTF-8, so
        // this yields the base URL followed by "?channel=APP". The base constant must carry no
        // query string of its own, or the result would contain a second "?".
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("channel", "APP"));
        String urlParams = URLEncodedUtils.format(nameValuePairs, "utf-8");
        return Constants.WEB_VIEW_RECOVER_CREDENTIALS_URL + "?" + urlParams;
    }

    @Override
    protected boolean getReloadView() {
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
        return getResources().getString(R.string.loyalty_section_recover_credentials);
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
        return 0;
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

    @Override
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }
}

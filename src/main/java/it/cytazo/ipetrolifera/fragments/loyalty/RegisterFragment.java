/*
 * Shows the registration web page inside the app's web page fragment base, built the same way as
 * the credential recovery page but with a different URL constant and title. getLoadUrl adds
 * channel=APP as the only query parameter. The action bar overrides hide every optional item and
 * the drawer indicator, keep the header visible, and turn page tracking off. The replace,
 * connectivity and back stack hooks are empty.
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

public class RegisterFragment extends AbstractPageWebFragment {

    public static final String TAG = RegisterFragment.class.getSimpleName();


    public static RegisterFragment newInstance() {
        RegisterFragment fragment = new RegisterFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        // One UTF-8 encoded pair, so the URL becomes the register constant plus "?channel=APP"; it
        // is only correct if that constant has no query part yet.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("channel", "APP"));
        String urlParams = URLEncodedUtils.format(nameValuePairs, "utf-8");
        return Constants.WEB_VIEW_REGISTER_URL + "?" + urlParams;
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

        return getResources().getString(R.string.loyalty_section_register);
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

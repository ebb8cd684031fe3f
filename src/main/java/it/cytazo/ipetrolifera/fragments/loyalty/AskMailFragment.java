/*
 * Loyalty page that loads the ask-mail web form through AbstractPageWebFragment, adding a channel
 * query parameter to the base URL. The remaining overrides hide the reload, search, directions and
 * preferences actions and also the drawer indicator. They keep the action-bar header visible,
 * disable tracking and leave the lifecycle and connectivity hooks empty.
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

public class AskMailFragment extends AbstractPageWebFragment {
    public static final String TAG = AskMailFragment.class.getSimpleName();

    public AskMailFragment() {
    }

    public static AskMailFragment newInstance() {
        AskMailFragment fragment = new AskMailFragment();
        return fragment;
    }

    @Override
    protected String getLoadUrl() {
        // Apache's URLEncodedUtils form-encodes names and values in UTF-8. With the single pair
        // here, the address becomes the base URL followed by ?channel=APP.
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("channel", "APP"));
        String urlParams = URLEncodedUtils.format(nameValuePairs, "utf-8");
        return Constants.WEB_VIEW_ASK_MAIL_URL + "?" + urlParams;
    }

    @Override
    protected boolean getReloadView() {
        return false;
    }

    @Override
    public void onReplace() {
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

    /**
     * Unlike the other loyalty web pages in this package, this screen turns the drawer indicator
     * off.
     */
    @Override
    public boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_ask_mail);
    }

    @Override
    protected boolean trackPage() {
        return false;
    }

    @Override
    public int getMenuIndex() {
        // The menu index is fixed at 0; it is not looked up from the loyalty section lists.
        return 0;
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

    @Override
    protected String getScreenName() {
        return null;
    }

    @Override
    protected String getPageName() {
        return null;
    }
}

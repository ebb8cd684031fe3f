package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Handler;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.abstracts.AbstractPageWebFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DiscoverMoreSelfFragment extends AbstractPageWebFragment {

    public static final String TAG = DiscoverMoreSelfFragment.class.getSimpleName();

    /**
     * Query parameter name that carries the login state to the page.
     */
    private static final String KEY_PARAM_LOGGED = "logged";

    public static DiscoverMoreSelfFragment newInstance() {
        return new DiscoverMoreSelfFragment();
    }

    @Override
    public boolean customRedirection(String url) {
        boolean redirected = false;
        // Only this prefix is intercepted. Every other URL returns false and is left to the
        // caller.
        if(url.startsWith("http://reg.html")){
            // new Handler() is tied to the calling thread's looper, so the switch runs after this
            // method has returned, not inside the URL callback.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mActivityCallback.switchToRegisterFragment();
                }
            });
            redirected = true;
        }
        return redirected;
    }

    @Override
    protected String getLoadUrl() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // isLogged is read on every call, so each load reflects the login state at that moment.
        nameValuePairs.add(new BasicNameValuePair(KEY_PARAM_LOGGED, String.valueOf(SessionDataManager.getInstance().isLogged())));
        String urlParams = URLEncodedUtils.format(nameValuePairs, "utf-8");
        // A logged-in user gets the base URL followed by "?logged=true". Anyone else gets
        // "?logged=false".
        return Constants.WEB_VIEW_DISCOVER_MORE_SELF_URL + "?" +urlParams;
    }

    @Override
    protected boolean getReloadView() {
        return false;
    }

}

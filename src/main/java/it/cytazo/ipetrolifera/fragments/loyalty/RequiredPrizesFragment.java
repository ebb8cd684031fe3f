/*
 * Shows the signed-in customer's loyalty vouchers as a list of prizes and lets the user send a
 * voucher or give it to someone else by name and email. Loading happens in two asynchronous steps:
 * the vouchers are fetched first, then turned into prize rows, and the list is built on the
 * fragment's handler. The progress wheel is shown before each load or request and hidden when the
 * result or the error is handled. An optional filter code from the creation arguments narrows the
 * list to one voucher and also switches off the drawer indicator.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.adapters.RequirePricesAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GiveVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Request.SendVoucherRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.net.model.Response.GiveVoucherResponse;
import it.cytazo.ipetrolifera.net.model.Response.SendVoucherResponse;
import it.cytazo.ipetrolifera.utils.Vouchers;

import java.util.Iterator;
import java.util.List;

import org.jsoup.helper.StringUtil;

/**
 * Registers itself with the adapter for both send and give events, so each row's buttons call back
 * into onSendVoucherEvent and onGiveVoucherEvent here.
 */
public class RequiredPrizesFragment extends PageFragment implements RequirePricesAdapter.SendVoucherPriceAdapterListener, RequirePricesAdapter.GiveVoucherPriceAdapterListener {

    /**
     * Argument key read back in onCreate, so newInstance is the way to set a filter that survives
     * fragment re-creation.
     */
    private static final String BUNDLE_FILTER_CODE = "BUNDLE_FILTER_CODE";

    public static final String TAG = RequiredPrizesFragment.class.getSimpleName();

    /**
     * Shown only when a load ends with a null or empty prize list; hidden again when rows are
     * present.
     */
    private TextView mNoOperationsTextView;
    private ListView mPricesToAskList;
    private View mView;

    /**
     * Voucher code to keep; null or blank means no filtering, as with the no-argument newInstance.
     */
    private String mFilterCode;

    /**
     * Creates a RequiredPrizesFragment without a voucher filter.
     */
    public static RequiredPrizesFragment newInstance() {
        // Delegates with a null filter, which StringUtil.isBlank treats as blank, so every loaded
        // prize is listed.
        return RequiredPrizesFragment.newInstance(null);
    }

    /**
     * Creates a RequiredPrizesFragment showing only the voucher with the given code.
     */
    public static RequiredPrizesFragment newInstance(String filterCode) {

        RequiredPrizesFragment mFragment = new RequiredPrizesFragment();
        Bundle bundle = new Bundle();
        // Stored even when null, so onCreate always finds the key; a null value reads back as null
        // and disables filtering.
        bundle.putString(BUNDLE_FILTER_CODE, filterCode);
        mFragment.setArguments(bundle);
        return mFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page becomes visible to the user the list is reloaded, so switching back
        // to this page shows fresh vouchers.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // The wheel is shown before loadVouchers, which hides it once the list is rebuilt.
            mActivityCallback.showProgressWheel();
            loadVouchers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Read here rather than in onCreateView so filtering and isDrawerIndicatorEnabled see
            // the value before any load starts.
            mFilterCode = getArguments().getString(BUNDLE_FILTER_CODE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The views are kept in fields because the load callbacks fill them later, after this
        // method has returned.
        mView = inflater.inflate(R.layout.fragment_required_prices, container, false);

        mNoOperationsTextView = (TextView) mView.findViewById(R.id.tv_no_operations);
        mPricesToAskList = (ListView) mView.findViewById(R.id.required_prices_list);

        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts a load only while the host activity is still running; this can run alongside the
        // load from setUserVisibleHint, and each load rebuilds the adapter.
        if (mActivityCallback != null && mActivityCallback.isRunning()) {
            mActivityCallback.showProgressWheel();
            loadVouchers();
        }
    }

    @Override
    public void onGiveVoucherEvent(final RequiredPricesDatasource.RequiredPrice prize, final String name, final String email) {
        // The request carries the session's customer id and token, the chosen prize's voucher and
        // the recipient's name and email entered by the user.
        GiveVoucherRequest req = new GiveVoucherRequest();
        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        req.setTemplate("https://mail-templates.example/email/09/email.xsl");
        req.setToken(SessionDataManager.getInstance().getToken());
        req.setVoucher(prize.getVoucher());
        req.setReceiverName(name);
        req.setReceiverEmail(email);

        mActivityCallback.showProgressWheel();

        NetworkService.getInstance().postGiveVoucher(req, new NetworkServiceListener() {
            @Override
            public void giveVoucherPerformed(GiveVoucherResponse response) {
                // On success the wheel is not hidden here: loadVouchers(true) reloads the list,
                // hides the wheel and then shows the give-voucher success message, so the message
                // appears over the updated list.
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.showProgressWheel();
                    loadVouchers(true);
                }
            }

            @Override
            public void giveVoucherFailed(final Throwable reason) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    // Failure callbacks switch to the UI thread before touching the wheel or
                    // showing a dialog.
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }

            @Override
            public void giveVoucherFailed(final int statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            // The numeric status is turned into text so it can share the
                            // string-based handler; for example 500 becomes "500".
                            RemoteCallbackHelper.manageCallFailureByCode("" + statusCode, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }

            @Override
            public void giveVoucherFailed(final String statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailureByCode(statusCode, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }

            // A missing network is reported with the same no-connection message as a thrown
            // failure.
            @Override
            public void giveVoucherNetworkNotAvailable() {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onSendVoucherEvent(final RequiredPricesDatasource.RequiredPrice prize) {
        // Same request shape as the give flow but with no recipient and a different mail template.
        SendVoucherRequest req = new SendVoucherRequest();
        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        req.setTemplate("https://mail-templates.example/email/06/email.xsl");
        req.setToken(SessionDataManager.getInstance().getToken());
        req.setVoucher(prize.getVoucher());

        mActivityCallback.showProgressWheel();

        NetworkService.getInstance().postSendVoucher(req, new NetworkServiceListener() {
            @Override
            public void sendVoucherPerformed(SendVoucherResponse response) {
                // Unlike the give flow, success does not reload the list; it only hides the wheel
                // and shows the send-voucher success message.
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallSuccess(getString(R.string.success_operation_message), getString(R.string.success_send_voucher_message), getActivity().getSupportFragmentManager(), null);
                        }
                    });
            }

            @Override
            public void sendVoucherFailed(final Throwable reason) {
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
            }

            @Override
            public void sendVoucherFailed(final int statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            // The int status is passed as text, the same way as in the give flow.
                            RemoteCallbackHelper.manageCallFailureByCode("" + statusCode, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
            }

            @Override
            public void sendVoucherFailed(final String statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailureByCode(statusCode, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
            }

            @Override
            public void sendVoucherNetworkNotAvailable() {
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
            }
        });
    }

    /**
     * Works in place on the list it is given through the iterator, so the caller's list is left
     * holding only the matching prizes; for example, with filter "A1" and voucher codes "A1", "B2"
     * and "A1", the two "A1" entries remain.
     */
    private void filtering(List<RequiredPricesDatasource.RequiredPrice> requiredPrices){
        // A null or blank filter leaves the list unchanged.
        if(!StringUtil.isBlank(mFilterCode)){
            Iterator<RequiredPricesDatasource.RequiredPrice> iterator = requiredPrices.iterator();
            while (iterator.hasNext()) {
                RequiredPricesDatasource.RequiredPrice prize = iterator.next();
                // Matching is exact and case-sensitive on the voucher code.
                if (!prize.getVoucher().getVoucherCode().equals(mFilterCode)) {
                    iterator.remove();
                }
            }
        }
    }

    public void loadVouchers() {
        // Plain reload with no success message, used by the visibility and activity-created paths.
        loadVouchers(false);
    }

    /**
     * voucherGiven makes the final UI step show the give-voucher success message once the
     * refreshed list is in place.
     */
    public void loadVouchers(final boolean voucherGiven) {
        // First step: fetch the customer's vouchers; the listener passes them to the second step
        // that builds the prize rows.
        Vouchers.getInstance().getVouchers(false, getFragmentManager(), mActivityCallback, mHandler, "SERV", new Vouchers.OnVouchersLoadListener() {
            @Override
            public void onVouchersLoaded(List<GetVouchersResponse.Voucher> vouchers) {
                // The second step is skipped if the activity stopped while the vouchers were
                // loading, so neither the wheel nor the list is touched.
                if (mActivityCallback != null && mActivityCallback.isRunning())
                    RequiredPricesDatasource.getInstance().getRequiredPrices(vouchers, getFragmentManager(), mActivityCallback, mHandler,
                            new RequiredPricesDatasource.OnRequiredPriceLoadListener() {
                                @Override
                                public void onRequiredPricesLoaded(final List<RequiredPricesDatasource.RequiredPrice> requiredPrices) {
                                    // Filtering runs on the callback's thread before the activity
                                    // check, so the adapter only ever sees filtered rows.
                                    filtering(requiredPrices);

                                    if (mActivityCallback != null && mActivityCallback.isRunning()) {
                                        // View changes are posted to the fragment's handler so
                                        // they run on its looper and not on the callback thread.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A new adapter is made for each load, so rows from
                                                // an earlier load are replaced rather than merged.
                                                if (requiredPrices != null && requiredPrices.size() != 0) {
                                                    RequirePricesAdapter adapter = new RequirePricesAdapter(getActivity(), requiredPrices, mActivityCallback, RequiredPrizesFragment.this, RequiredPrizesFragment.this);
                                                    mPricesToAskList.setAdapter(adapter);
                                                    mNoOperationsTextView.setVisibility(View.GONE);
                                                } else {
                                                    // Clearing the adapter removes rows left by a
                                                    // previous load when the new result is empty.
                                                    mPricesToAskList.setAdapter(null);
                                                    mNoOperationsTextView.setVisibility(View.VISIBLE);
                                                }

                                                // Hidden on both branches so the wheel never stays
                                                // on after a load that reaches this step.
                                                mActivityCallback.hideProgressWheel();

                                                if (voucherGiven) {
                                                    RemoteCallbackHelper.manageCallSuccess(getString(R.string.success_operation_message), getString(R.string.success_give_voucher_message), getActivity().getSupportFragmentManager(), null);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
            }
        });
    }

    @Override
    public boolean isReloadPositionVisible() {
        // This page shows none of the optional toolbar actions, so every such visibility flag
        // returns false.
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
        // The drawer indicator appears only on the unfiltered page; a page created with a filter
        // code returns false.
        return StringUtil.isBlank(mFilterCode);
    }

    @Override
    public String getActionBarTitle() {
        // Title comes from resources, so it follows the device language.
        return getResources().getString(R.string.loyalty_section_my_coupon);
    }

    @Override
    protected boolean trackPage() {
        // Page tracking is off, which is why the screen and page names below can be null.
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
        // Menu position reported to the host is 0.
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
        // Unlike the optional toolbar actions above, the action bar header stays visible on this
        // page.
        return true;
    }
}

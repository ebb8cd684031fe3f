/*
 * Shows the signed-in customer's coupons in a list and lets the user either send a voucher or give
 * it to another person. The list loads in two stages: vouchers come from Vouchers,
 * MyCouponDatasource turns them into MyCoupon rows, the rows are optionally narrowed to one
 * voucher code from the arguments, and a new CouponListAdapter is bound on the handler. The
 * adapter calls back into the send and give handlers. Each posts a request through NetworkService
 * with the session's customer id and token. A successful give reloads the list, a successful send
 * shows a success dialog, and every failure hides the progress wheel and hands off to
 * RemoteCallbackHelper. Each callback first checks that the activity callback is set and running.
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
import it.cytazo.ipetrolifera.adapters.CouponListAdapter;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource;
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
 * Implements both adapter listener interfaces so the same fragment instance can be passed to
 * CouponListAdapter as the send listener and the give listener.
 */
public class VoucherFragment extends PageFragment implements CouponListAdapter.SendVoucherCouponAdapterListener, CouponListAdapter.GiveVoucherCouponAdapterListener {

    public final static String TAG = VoucherFragment.class.getSimpleName();
    /**
     * Argument key for the voucher code filter; the stored value is null when the fragment is
     * built with newInstance().
     */
    private static final String BUNDLE_FILTER_CODE = "BUNDLE_FILTER_CODE";

    private View mView;
    /**
     * Voucher code to keep in the list; null or blank means every coupon is shown.
     */
    private String mFilterCode;
    private ListView mListView;
    private CouponListAdapter mCouponAdapter;
    private TextView mNoOperationsTextView;


    public VoucherFragment() {
        // Required empty public constructor
    }
    /**
     * Builds an unfiltered instance by storing a null filter code.
     */
    public static VoucherFragment newInstance() {
        return newInstance(null);
    }

    /**
     * The filter travels in the arguments bundle rather than a field, so onCreate can read it back
     * when the framework recreates the fragment.
     */
    public static VoucherFragment newInstance(String filterCode) {
        VoucherFragment fragment = new VoucherFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_FILTER_CODE, filterCode);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments can be absent, in which case mFilterCode stays null and no filtering happens.
        if (getArguments() != null) {
            mFilterCode = getArguments().getString(BUNDLE_FILTER_CODE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView=inflater.inflate(R.layout.fragment_voucher_list, container, false);
        // The list and the empty-state label are kept as fields because the runnable at the end of
        // loadVouchers fills them after the network calls return.
        mListView=(ListView)mView.findViewById(R.id.coupons_list);
        mNoOperationsTextView = (TextView) mView.findViewById(R.id.tv_no_operations);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading only starts while the host is running. The wheel shown here is hidden by the
        // runnable at the end of loadVouchers once the list is bound.
        if (mActivityCallback != null && mActivityCallback.isRunning()) {
            mActivityCallback.showProgressWheel();
            loadVouchers();
        }
    }

    /**
     * Called by the adapter with the recipient's name and email; builds a give request for that
     * coupon's voucher and posts it.
     */
    @Override
    public void onGiveVoucherEvent(MyCouponDatasource.MyCoupon myCoupon, String name, String email) {
        // give voucher to another person
        GiveVoucherRequest req=new GiveVoucherRequest();
        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        // A fixed email template address goes with the request; the send path uses a different
        // template.
        req.setTemplate("https://rewards.example/email/09/email.xsl");
        req.setToken(SessionDataManager.getInstance().getToken());
        req.setVoucher(myCoupon.getVoucher());
        req.setReceiverName(name);
        req.setReceiverEmail(email);
        // The wheel stays up until one of the listener callbacks below hides it, either directly
        // on failure or through the reload on success.
        mActivityCallback.showProgressWheel();
        NetworkService.getInstance().postGiveVoucher(req, new NetworkServiceListener() {
            @Override
            public void giveVoucherPerformed(GiveVoucherResponse response) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    //in charge of hiding progress wheel after loading voucher from server
                    mActivityCallback.showProgressWheel();
                    loadVouchers(true);
                }
            }

            @Override
            public void giveVoucherFailed(Throwable reason) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    // Failure handling is posted with runOnUiThread so the wheel and the error
                    // dialog are touched on the main thread whichever thread delivers the
                    // callback.
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            // A thrown failure is reported with the same no-connection message as
                            // the network-unavailable case.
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
                            // The int code is turned into a string with "" + code so it goes
                            // through the same code-based handler as the String overload; for
                            // example 500 becomes "500".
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

    /**
     * Called by the adapter to send a coupon's voucher. Unlike giving, no recipient is set, and
     * success shows a dialog without reloading the list.
     */
    @Override
    public void onSendVoucherEvent(MyCouponDatasource.MyCoupon myCoupon) {
        // send vouchers
        SendVoucherRequest req=new SendVoucherRequest();
        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        // Fixed template address for the send email, distinct from the one used when giving.
        req.setTemplate("https://rewards.example/email/06/email.xsl");
        req.setToken(SessionDataManager.getInstance().getToken());
        req.setVoucher(myCoupon.getVoucher());
        mActivityCallback.showProgressWheel();
        NetworkService.getInstance().postSendVoucher(req, new NetworkServiceListener() {
            @Override
            public void sendVoucherPerformed(SendVoucherResponse response) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallSuccess(getString(R.string.success_operation_message), getString(R.string.success_send_voucher_message),
                                    getActivity().getSupportFragmentManager(), null);
                        }
                    });

                }
            }

            @Override
            public void sendVoucherFailed(Throwable reason) {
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

            @Override
            public void sendVoucherFailed(final int statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailureByCode(""+statusCode, getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });
                }
            }

            @Override
            public void sendVoucherFailed(final String statusCode) {
                if (mActivityCallback != null && mActivityCallback.isRunning()) {
                    mActivityCallback.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mActivityCallback.hideProgressWheel();
                            RemoteCallbackHelper.manageCallFailureByCode(statusCode,
                                    getActivity().getSupportFragmentManager(), mHandler, mActivityCallback);
                        }
                    });

                }
            }

            @Override
            public void sendVoucherNetworkNotAvailable() {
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

    /**
     * This page hides reload, search, Facebook, directions, preferences and the drawer indicator,
     * and shows only the header on the action bar.
     */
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
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_my_coupon);
    }

    /**
     * Replacement, connectivity changes and back-stack changes do not reload anything here; the
     * list is only reloaded on creation and after a give.
     */
    @Override
    public void onReplace() {

    }


    @Override
    public void onConnectivityAcquired() {

    }

    @Override
    public void onConnectivityLost() {

    }

    /**
     * Page tracking is off, so the screen and page names are left null.
     */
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
    public void onBackStackChanged() {

    }

    /**
     * Removes, in place, every coupon whose voucher code differs from mFilterCode, using the
     * iterator so removal during the walk is allowed. The caller's list is edited and then handed
     * to the adapter. For example, with filter "A1" and codes A1, B2, A1 the list keeps the two A1
     * rows. A blank filter leaves the list untouched.
     */
    private void filtering(List<MyCouponDatasource.MyCoupon> myCoupons) {
        if (!StringUtil.isBlank(mFilterCode)) {
            Iterator<MyCouponDatasource.MyCoupon> iterator = myCoupons.iterator();
            while (iterator.hasNext()) {
                MyCouponDatasource.MyCoupon coupon = iterator.next();
                if (!coupon.getVoucher().getVoucherCode().equals(mFilterCode)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Plain reload that shows no success dialog when it finishes.
     */
    public void loadVouchers() {
        loadVouchers(false);
    }

    /**
     * Chains the two loads: Vouchers delivers the voucher list, then MyCouponDatasource builds
     * coupon rows from it, and only then is the UI updated. The false flag and "SELF" are passed
     * to Vouchers as they stand. Each stage rechecks that the host is running, because it may have
     * stopped while a call was in flight.
     */
    public void loadVouchers(final boolean voucherGiven) {
        Vouchers.getInstance().getVouchers(false, getFragmentManager(),
                mActivityCallback,
                mHandler,
                "SELF",
                new Vouchers.OnVouchersLoadListener() {
                    @Override
                    public void onVouchersLoaded(List<GetVouchersResponse.Voucher> vouchers) {
                        if (mActivityCallback != null && mActivityCallback.isRunning()) {
                            MyCouponDatasource.getInstance().getMyCoupons(vouchers,
                                    getFragmentManager(),
                                    mActivityCallback,
                                    mHandler,
                                    new MyCouponDatasource.OnMyCouponLoadListener() {
                                        @Override
                                        public void onMyCouponLoaded(final List<MyCouponDatasource.MyCoupon> myCoupons) {
                                            if (mActivityCallback != null && mActivityCallback.isRunning()) {
                                                // The list is filtered before the runnable is
                                                // posted, so the adapter is only ever built from the
                                                // narrowed list.
                                                filtering(myCoupons);
                                                // The adapter creation and view changes are posted
                                                // on mHandler rather than done in the listener
                                                // callback.
                                                mHandler.post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                //Create coupon adapter
                                                                mCouponAdapter = new CouponListAdapter(
                                                                        VoucherFragment.this.getActivity(),
                                                                        myCoupons, mActivityCallback,
                                                                        VoucherFragment.this,
                                                                        VoucherFragment.this);
                                                                //Set adapter
                                                                mListView.setAdapter(mCouponAdapter);
                                                                // Toggles the empty-state label. For example, a
                                                                // filter code that matches no coupon empties the
                                                                // list, and the label becomes visible.
                                                                if (myCoupons == null || myCoupons.size() == 0) {
                                                                    mNoOperationsTextView.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    mNoOperationsTextView.setVisibility(View.GONE);
                                                                }
                                                                // Hides the wheel shown by onActivityCreated or by
                                                                // the give path; it runs after the adapter is set,
                                                                // whether or not the list is empty.
                                                                mActivityCallback.hideProgressWheel();
                                                                // Only the reload started by a successful give
                                                                // passes true, so the give-success dialog appears
                                                                // after the updated list is visible.
                                                                if (voucherGiven) {
                                                                    RemoteCallbackHelper.manageCallSuccess(
                                                                            getString(R.string.success_operation_message),
                                                                            getString(R.string.success_give_voucher_message),
                                                                            getActivity().getSupportFragmentManager(),
                                                                            null);
                                                                }
                                                            }
                                                        });
                                            }

                                        }
                                    });
                        }
                    }
                });
    }
}

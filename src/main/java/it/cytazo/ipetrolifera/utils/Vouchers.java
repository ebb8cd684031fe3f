/*
 * Builds a vouchers request from the session's customer id and token, sends it through
 * NetworkService and routes each outcome by kind. Errors go to RemoteCallbackHelper with a message
 * chosen per failure, success is posted to the caller's handler, and an expired token leads to a
 * login and then a fresh call. The single instance keeps no fields: everything a call needs is
 * captured by the anonymous listener from the method's parameters.
 */
package it.cytazo.ipetrolifera.utils;

import android.os.Handler;
import android.support.v4.app.FragmentManager;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.GetVouchersRequest;
import it.cytazo.ipetrolifera.net.model.Response.GetVouchersResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that fetches the logged-in customer's vouchers through NetworkService, using the
 * customer id and token held by SessionDataManager, in the same way GoalRetriever fetches goals.
 */
public class Vouchers {

    /**
     * Created when the class loads; with no fields, every caller shares an object whose only use
     * is to hold getVouchers.
     */
    private static Vouchers ourInstance = new Vouchers();

    public static Vouchers getInstance() {
        return ourInstance;
    }

    private Vouchers() {
    }

    /**
     * Requests the vouchers of the given mode ("SELF" or "SERV"). Nothing happens unless
     * activityCallback is non-null and running. On success the list (never null) is handed to the
     * listener on the handler's thread; failures are shown through RemoteCallbackHelper and the
     * listener is not called. An expired token logs in again with the stored password when
     * auto-login is set and repeats the call, otherwise it ends the session.
     */
    public void getVouchers(final boolean showProgressWheel, final FragmentManager fm, final ActivityCallback activityCallback, final Handler handler, final String mode, final OnVouchersLoadListener onVouchersLoadListener) {

        // When the callback is null or its activity has stopped, no request is sent, no wheel is
        // shown and the listener is never called.
        if (activityCallback != null && activityCallback.isRunning()) {

            if (showProgressWheel)
                activityCallback.showProgressWheel();

            // The customer id and token are read when the call is made, so the retry in onLogged
            // builds a new request instead of reusing this one.
            GetVouchersRequest getVouchersRequest = new GetVouchersRequest();
            getVouchersRequest.setCustomerId(SessionDataManager.getInstance().getCustomerId());
            getVouchersRequest.setToken(SessionDataManager.getInstance().getToken());
            getVouchersRequest.setMode(mode);

            NetworkService.getInstance().getVouchers(getVouchersRequest, new NetworkServiceListener() {
                @Override
                public void getVouchersFailed(Throwable e) {
                    RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                }

                @Override
                public void getVouchersFailed(String code) {
                    // Only this branch has a server code, mapped to its message; the throwable and
                    // HTTP status branches both show the generic service error.
                    RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(code), fm, handler, activityCallback);
                }

                @Override
                public void getVouchersFailed(int status) {
                    RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, fm, handler, activityCallback);
                }

                @Override
                public void getVouchersNetworkNotAvailable() {
                    RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, fm, handler, activityCallback);
                }

                @Override
                public void getVouchersTokenExpired() {
                    // Checked again because this callback arrives later, when the activity may
                    // already have closed.
                    if (activityCallback.isRunning()) {
                        if (Preferences.getInstance().isAutoLoginSet()) {
                            // Logs in with the stored id and password; only onLogged continues, by
                            // repeating the whole call with the same arguments.
                            activityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                @Override
                                public void onLogged() {
                                    getVouchers(showProgressWheel, fm, activityCallback, handler, mode, onVouchersLoadListener);
                                }

                                // Nothing is done here, so the listener is not called when the
                                // login ends without onLogged.
                                @Override
                                public void onCallTerminated() {

                                }
                            });
                        } else {
                            // Without a stored password the code 1104 is handed to
                            // RemoteCallbackHelper to report the expired session.
                            RemoteCallbackHelper.manageCallFailureByCode("1104", fm, handler, activityCallback);
                        }
                    }
                }

                @Override
                public void getVouchersPerformed(final GetVouchersResponse getVouchersResponse) {
                    // Hiding the wheel and calling the listener are posted to the caller's
                    // handler, so both run on its thread whatever thread delivered the response.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Hidden only when it was shown above, so each show has exactly one
                            // hide on success.
                            if (showProgressWheel)
                                activityCallback.hideProgressWheel();

                            List<GetVouchersResponse.Voucher> vouchers = getVouchersResponse.getVouchers();
                            // A missing list becomes an empty ArrayList, so listeners never
                            // receive null.
                            if (onVouchersLoadListener != null)
                                onVouchersLoadListener.onVouchersLoaded(vouchers != null ? vouchers : new ArrayList<GetVouchersResponse.Voucher>());
                        }
                    });
                }
            });
        }
    }

    public interface OnVouchersLoadListener {
        void onVouchersLoaded(List<GetVouchersResponse.Voucher> vouchers);
    }
}

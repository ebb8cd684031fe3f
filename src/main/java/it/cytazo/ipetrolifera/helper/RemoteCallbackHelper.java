/*
 * Shared handling for server responses: it patches a LoginResponse's state list, and it shows
 * success or failure dialogs for results of remote calls. The failure wrappers can be called from
 * a worker thread. They check that the activity callback exists and is running, then post the UI
 * work to the given Handler. That UI work hides both loading indicators and shows the dialog, or,
 * for code 1104, logs out instead.
 */
package it.cytazo.ipetrolifera.helper;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericSuccesAlertDialog;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

/**
 * Class that perform common operation when login, register or other task get a response from remote server
 */

public class RemoteCallbackHelper {

    /**
     * Scans the customer's state entries in order and finds the first one whose key equals "P"
     * ignoring case and whose value is null or "N" (ignoring case). It sets that value to "Y" and
     * stops, so at most one entry changes. Example: entries [("A","N"), ("p",null), ("P","N")]
     * leave the first untouched, set the second to "Y", and never reach the third. The same
     * instance is modified and returned; with no match it comes back unchanged.
     */
    public static LoginResponse makeLoginResponseValid(LoginResponse loginResponse){
        for (int i = 0; i < loginResponse.getCustomer().getStates().getEntry().size(); i++) {

            if (loginResponse.getCustomer().getStates().getEntry().get(i).getKey().equalsIgnoreCase("P") && (loginResponse.getCustomer().getStates().getEntry().get(i).getValue() == null || loginResponse.getCustomer().getStates().getEntry().get(i).getValue().equalsIgnoreCase("N"))) {
                loginResponse.getCustomer().getStates().getEntry().get(i).setValue("Y");
                break;
            }
        }
        return loginResponse;
    }




    /*WRAPPER OF GenericSuccessAlertDialog*/
    public static void manageCallSuccess(String title, String message, FragmentManager fragmentManager, final GenericSuccesAlertDialog.OnDismissedListener onDismissListener) {

        // Short form with no url and no second message; both are passed as null.
        manageCallSuccess(null, title, message, null, fragmentManager, onDismissListener);

    }

    /*WRAPPER OF GenericSuccessAlertDialog*/
    public static void manageCallSuccess(String url, final String title, final String message, final String secondMessage, FragmentManager fragmentManager, final GenericSuccesAlertDialog.OnDismissedListener onDismissListener) {

        // The listener is attached before show(), so the dismissal callback is in place when the
        // dialog appears.
        GenericSuccesAlertDialog dialog = GenericSuccesAlertDialog.newInstance(url, title, message, secondMessage);
        dialog.setOnDismissedListener(onDismissListener);
        dialog.show(fragmentManager, GenericSuccesAlertDialog.TAG);

    }

    /*WRAPPER OF GenericFailureAlertDialog*/
    public static void manageCallFailure(String message, FragmentManager fm, Handler handler, final ActivityCallback activityCallback) {

        // When the callback is null or not running, the call does nothing: no loaders are hidden
        // and no dialog is shown.
        if (activityCallback != null) {
            if (activityCallback.isRunning()) {

                final FragmentManager fragmentManager = fm;
                final String responseMessage = message;

                // The dialog work is posted to the handler rather than run inline, so the caller
                // may be on a background thread. The local finals give the anonymous Runnable the
                // values it captures.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        activityCallback.hideCustomLoading();
                        Log.d("test_", "manageCallFailure hideProgressWheel");
                        activityCallback.hideProgressWheel();
                        // The title always comes from the failure_operation_message string
                        // resource; only the body varies with the message passed in.
                        String noValidOpLabel = ApiApplication.getContext().getResources().getString(R.string.failure_operation_message);
                        GenericFailureAlertDialog dialog = GenericFailureAlertDialog.newInstance(noValidOpLabel, responseMessage);
                        dialog.show(fragmentManager, "GenericFailureAlertDialog");
                    }
                });
            }
        }

    }

    public static void manageCallFailureByCode(final String code, FragmentManager fm, Handler handler, final ActivityCallback activityCallback) {

        if (activityCallback != null) {
            if (activityCallback.isRunning()) {

                final FragmentManager fragmentManager = fm;

                // code 1104 ends the session
                if("1104".equals(code)){
                    // Logout is posted to the handler's thread like the dialog below, since the
                    // caller may be on a network executor thread. The loaders are hidden, and no
                    // failure dialog is shown for this code.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            activityCallback.hideCustomLoading();
                            activityCallback.hideProgressWheel();
                            AuthHelper.logout(activityCallback);
                        }
                    });
                }
                else{
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            activityCallback.hideCustomLoading();
                            Log.d("test_", "manageCallFailure hideProgressWheel");
                            activityCallback.hideProgressWheel();
                            String noValidOpLabel = ApiApplication.getContext().getResources().getString(R.string.failure_operation_message);
                            // Unlike manageCallFailure, the body text comes from
                            // CodeMessageMapping for the received code rather than from a
                            // caller-supplied message.
                            GenericFailureAlertDialog dialog = GenericFailureAlertDialog.newInstance(noValidOpLabel, CodeMessageMapping.getMessage(code));
                            dialog.show(fragmentManager, "GenericFailureAlertDialog");
                        }
                    });
                }

            }
        }

    }


}

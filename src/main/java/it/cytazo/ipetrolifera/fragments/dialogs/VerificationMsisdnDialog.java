/*
 * Lets a user who holds a login response confirm a phone number with two server calls. The send
 * button posts the typed number with the customer id and token so that a code is requested. The
 * confirm button posts the code typed into the PIN view. Both calls show the progress wheel first
 * and pass their failure callbacks to RemoteCallbackHelper with the fragment manager, a
 * main-thread Handler and the activity callback. Only a successful verification fills
 * SessionDataManager, refreshes the menu, switches to the home fragment and closes the dialog.
 * onViewCreated must look up the views before setupListeners runs, because the listeners read
 * those fields.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.RequestVerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.model.Request.VerifyMsisdnRequest;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.net.model.Response.RequestVerifyMsisdnResponse;
import it.cytazo.ipetrolifera.net.model.Response.VerifyMsisdnResponse;
import it.cytazo.ipetrolifera.ui.SingleCharsInputView;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

public class VerificationMsisdnDialog extends BaseDialogFragment {

    public static final String TAG = VerificationMsisdnDialog.class.getName();

    private SingleCharsInputView mPinForm;
    private EditText mMsisdnEdittext;
    private Button mConfirmBtn,mSendBtn;

    /**
     * Argument key under which newInstance stores the serialized LoginResponse that setupListeners
     * reads back.
     */
    private static final String KEY_LOGIN_RESPONSE = ".key_login_response";

    public static VerificationMsisdnDialog newInstance(LoginResponse loginResponse){
        VerificationMsisdnDialog dialog = new VerificationMsisdnDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_LOGIN_RESPONSE, loginResponse);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a plain Dialog in the app's general dialog style with no title bar, which closes
        // on back press or on a touch outside its window.
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }


    @Override
    public void onViewCreated(View view,  @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both labels come from HTML string resources and are rendered through Html.fromHtml.
        String messageStr = getResources().getString(R.string.pin_dialog_message);
        String retryMessageStr = getResources().getString(R.string.pin_dialog_retry_message);

        mConfirmBtn = (Button) view.findViewById(R.id.pin_dialog_confirm_btn);
        ((TextView)view.findViewById(R.id.pin_dialog_message_label)).setText(Html.fromHtml(messageStr));
        ((TextView)view.findViewById(R.id.pin_dialog_resend_message_label)).setText(Html.fromHtml(retryMessageStr));

        // Taps on the outer area close the dialog, and so does the close icon below.
        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null listener still makes the inner area clickable, so taps on the content are
        // consumed and do not fall through to the outer area's dismiss handler.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);

        mPinForm = (SingleCharsInputView) view.findViewById(R.id.pin_edittext);
        mMsisdnEdittext  = (EditText) view.findViewById(R.id.msisdn_edittext);
        mSendBtn = (Button)view.findViewById(R.id.pin_send_btn);

        // Must follow the lookups above, because setupListeners dereferences mPinForm, mConfirmBtn
        // and mSendBtn.
        setupListeners();


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Numeric input is set here, after onViewCreated has assigned mPinForm.
        mPinForm.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void setupListeners(){

        // The confirm button state is recomputed from the PIN view's whole text on each change,
        // and the length argument is ignored. Exactly four characters enable it, while 3 leave it
        // disabled.
        mPinForm.setOnTextChangedListener(new SingleCharsInputView.OnTextChangedListener() {
            @Override
            public void onTextChanged(int length) {
                if(mPinForm.getText().length()==4) {
                    mConfirmBtn.setEnabled(true);
                }
                else {
                    mConfirmBtn.setEnabled(false);
                }
            }
        });


        // The Handler is created while onViewCreated runs on the main thread, so runnables posted
        // to it from network callbacks run on the UI thread; both requests share it.
        final Handler handler = new Handler();
        Bundle bundle = getArguments();
        // Without arguments no click listeners are set, and a null LoginResponse makes both
        // buttons ignore clicks; newInstance always supplies the bundle.
        if(bundle!=null){
            final LoginResponse loginResponse = (LoginResponse) bundle.getSerializable(KEY_LOGIN_RESPONSE);

            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(loginResponse!=null){
                        verifyMsisdn(loginResponse,handler);
                    }
                }
            });
            mSendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(loginResponse!=null){
                        requestMsisdn(loginResponse,handler);
                    }
                }
            });


        }
    }

    /**
     * Sends the typed number, unchecked and possibly empty, with the customer id and token from
     * the login response. On success it only hides the progress wheel and leaves the dialog open,
     * so a received code can then be typed and confirmed.
     */
    private void requestMsisdn(final LoginResponse loginResponse,final Handler handler) {
        RequestVerifyMsisdnRequest requestVerifyMsisdnRequest = new RequestVerifyMsisdnRequest();
        requestVerifyMsisdnRequest.setCustomerId(loginResponse.getCustomer().getCustomerId());
        requestVerifyMsisdnRequest.setToken(loginResponse.getToken());
        requestVerifyMsisdnRequest.setMsisdn(mMsisdnEdittext.getText().toString());

        mActivityCallback.showProgressWheel();

        NetworkService.getInstance().requestVerifyMsisdn(requestVerifyMsisdnRequest,new NetworkServiceListener(handler) {


            @Override
            public void requestVerifyMsisdnPerformed(RequestVerifyMsisdnResponse requestVerifyMsisdnResponse) {

                // The hide is posted to the handler so the view change runs on the UI thread,
                // whatever thread delivers the response.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivityCallback.hideProgressWheel();
                    }
                });

            }

            @Override
            public void requestVerifyMsisdnTokenExpired() {
                // Token expiry goes through the by-code path with a fixed code string, while the
                // other failures pass readable text.
                RemoteCallbackHelper.manageCallFailureByCode("1104",getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void requestVerifyMsisdnFailed(String errorCode) {
                // Server error codes are turned into text by CodeMessageMapping. Exceptions pass
                // their message, and HTTP failures pass text such as "statusCode 500".
                RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(errorCode),getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void requestVerifyMsisdnFailed(Throwable cause) {
                RemoteCallbackHelper.manageCallFailure(cause.getMessage(),getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void requestVerifyMsisdnFailed(int statusCodeValue) {
                RemoteCallbackHelper.manageCallFailure("statusCode " + statusCodeValue,getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void requestVerifyMsisdnFailedNetworkNotAvailable() {
                // The connection error text is read through the application context, not the
                // fragment's resources.
                String msg = ApiApplication.getContext().getResources().getString(R.string.error_connection_label);
                RemoteCallbackHelper.manageCallFailure(msg,getFragmentManager(),handler,mActivityCallback);
            }

        });
    }


    /**
     * Sends the PIN text as the security code with the same customer id and token. The response
     * body is only logged; the success callback alone marks the user as logged in.
     */
    private void verifyMsisdn(final LoginResponse loginResponse, final Handler handler){

        VerifyMsisdnRequest verifyMsisdnRequest = new VerifyMsisdnRequest();
        verifyMsisdnRequest.setCustomerId(loginResponse.getCustomer().getCustomerId());
        verifyMsisdnRequest.setToken(loginResponse.getToken());
        verifyMsisdnRequest.setSecurityCode(mPinForm.getText());

        mActivityCallback.showProgressWheel();
        NetworkService.getInstance().verifyMsisdn(verifyMsisdnRequest,new NetworkServiceListener(handler){
            @Override
            public void verifyMsisdnPerformed(final VerifyMsisdnResponse verifyMsisdnResponse) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                                 Log.d("test_", "response " + verifyMsisdnResponse.toString());
                                // Every session field comes from the original login response,
                                // passed through makeLoginResponseValid, and all of them are set
                                // before the menu refresh and the switch to home.
                                SessionDataManager.getInstance().setLoginResponse(RemoteCallbackHelper.makeLoginResponseValid(loginResponse));
                                SessionDataManager.getInstance().setLogged(true);
                                SessionDataManager.getInstance().setCustomerId(loginResponse.getCustomer().getCustomerId());
                                SessionDataManager.getInstance().setToken(loginResponse.getToken());
                                SessionDataManager.getInstance().setMsisdn(loginResponse.getCustomer().getMsisdn());
                                Utils.refreshMenu();

                                mActivityCallback.hideProgressWheel();
                                mActivityCallback.switchToHomeFragment();

                                // On success the dialog is closed here, after the home fragment
                                // has been requested.
                                dismiss();
                            }
                        });
                    }

            @Override
            public void verifyMsisdnTokenExpired() {
                // Failures are routed the same way as in requestMsisdn, so both calls report
                // errors alike.
                RemoteCallbackHelper.manageCallFailureByCode("1104",getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void verifyMsisdnFailed(String errorCode) {
                RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(errorCode),getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void verifyMsisdnFailed(Throwable reason) {
                RemoteCallbackHelper.manageCallFailure(reason.getMessage(),getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void verifyMsisdnFailed(int statusCodeValue) {
                RemoteCallbackHelper.manageCallFailure("statusCode " + statusCodeValue,getFragmentManager(),handler,mActivityCallback);
            }

            @Override
            public void verifyMsisdnFailedNetworkNotAvailable() {
                String msg = ApiApplication.getContext().getResources().getString(R.string.error_connection_label);
                RemoteCallbackHelper.manageCallFailure(msg,getFragmentManager(),handler,mActivityCallback);
            }
        });
    }

    @Override
    protected int getContentResourceId() {
        // Layout that provides the PIN view, the number field, both buttons, the close icon and
        // the outer and inner areas looked up in onViewCreated.
        return R.layout.dialog_verification_msisdn;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

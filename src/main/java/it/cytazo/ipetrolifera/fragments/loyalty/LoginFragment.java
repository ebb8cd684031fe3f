/*
 * Runs the loyalty sign-in screen. It checks the typed id and password, then sends a LoginRequest
 * carrying the SHA-512 of the password through NetworkService. Every network callback is posted
 * back to the UI, where it hides the progress wheel. A success either opens phone verification or
 * saves the auto-login choice and finishes login through AuthHelper, and a failure clears the
 * logged flag. Errors appear in a banner that slides down and hides itself after WAITING_TIME
 * through mHandler. The recover, ask-mail and register buttons only hand navigation to
 * mActivityCallback.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.Api;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.VerificationMsisdnDialog;
import it.cytazo.ipetrolifera.helper.AuthHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.LoginRequest;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

public class LoginFragment extends PageFragment {

    public static final String TAG = LoginFragment.class.getSimpleName();
    /**
     * Argument key written by newInstance and read in onCreate; its value decides whether the
     * drawer indicator is shown.
     */
    private static final String BUNDLE_ENABLE_BACK = "BUNDLE_ENABLE_BACK";

    private TextView mLoginMessage;
    private EditText mIdClient;
    private EditText mPassword;
    private CheckBox mAutoLoginCB;
    private Button mLoginBtn;
    private TextView mForgottenCredentialsMessage;
    private TextView mAskMailMessage;
    private Button mRecoverCredentialsBtn;
    private Button mRecoverMailBtn;
    private TextView mRegisterMessage;
    private Button mRegisterBtn;
    private TextView mErrorMessage;
    private LinearLayout mErrorMessageContainer;
    /**
     * mSlideAnimation brings the error banner in; mSlideTopAnimation takes it out, and the
     * listener on it makes the container GONE once the animation ends.
     */
    private Animation mSlideAnimation,mSlideTopAnimation;
    /**
     * Set by showErrorMessage and cleared by hideErrorMessage, so the slide-out runs only once per
     * shown error, even when both the timer and a new login attempt try to hide it.
     */
    private boolean mIsErrorVisible;
    /**
     * Milliseconds, so 4 seconds, that the banner stays up before the posted runnable hides it.
     */
    private static final long WAITING_TIME = 4000;

    private boolean mIsBackEnabled;
    /**
     * Kept as a single instance so that showErrorMessage can cancel a pending hide with
     * removeCallbacks before it posts a new one.
     */
    private Runnable hideErrorMessage = new Runnable() {
        @Override
        public void run() {
            hideErrorMessage();
        }
    };


    /**
     * Only starts the slide-out. The container becomes GONE in the animation listener, so it keeps
     * its space while it animates away.
     */
    private void hideErrorMessage() {
        if(mIsErrorVisible) {
            mIsErrorVisible = false ;
            mErrorMessageContainer.startAnimation(mSlideTopAnimation);

        }
    }

    /**
     * fromMenu is stored as the back flag; passing true turns the drawer indicator off (see
     * isDrawerIndicatorEnabled).
     */
    public static LoginFragment newInstance(boolean fromMenu) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(BUNDLE_ENABLE_BACK, fromMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires that the fragment was built through newInstance. Without arguments,
        // getArguments() returns null and this call throws.
        mIsBackEnabled = getArguments().getBoolean(BUNDLE_ENABLE_BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_login, null);

        mErrorMessage = (TextView) view.findViewById(R.id.login_error_message);
        mErrorMessageContainer = (LinearLayout) view.findViewById(R.id.login_error_message_container);
        mLoginMessage = (TextView) view.findViewById(R.id.login_message);
        mIdClient = (EditText) view.findViewById(R.id.login_id_client_edittext);
        mPassword = (EditText) view.findViewById(R.id.login_password_edittext);
        mAutoLoginCB = (CheckBox) view.findViewById(R.id.login_auto_check_box);
        mLoginBtn = (Button) view.findViewById(R.id.login_btn);
        mForgottenCredentialsMessage = (TextView) view.findViewById(R.id.login_credentials_forgotten_tv);
        mAskMailMessage = (TextView) view.findViewById(R.id.ask_mail_tv);
        mRecoverCredentialsBtn = (Button) view.findViewById(R.id.recover_credentials_btn);
        mRecoverMailBtn = (Button) view.findViewById(R.id.ask_mail_btn);
        mRegisterMessage = (TextView) view.findViewById(R.id.register_message_tv);
        mRegisterBtn = (Button) view.findViewById(R.id.register_btn);


        // Both animations are loaded again each time the view is created, and only the slide-out
        // carries a listener.
        mSlideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        mSlideTopAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top);
        mSlideTopAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mErrorMessageContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Prefilled test credentials outside production builds
        if(!Constants.VERSION_PROD){
            mIdClient.setText("TEST_CLIENT_ID");
            mPassword.setText("TEST_PASSWORD");
        }

        // Html.fromHtml renders the markup in these string resources. The register text goes
        // through getText().toString(), which drops any styled spans before the parse.
        mLoginMessage.setText(Html.fromHtml(getResources().getString(R.string.login_message_label)));
        mForgottenCredentialsMessage.setText(Html.fromHtml(getResources().getString(R.string.login_credentials_forgotten_message)));
        mAskMailMessage.setText(Html.fromHtml(getResources().getString(R.string.ask_mail_message)));
        mRegisterMessage.setText(Html.fromHtml(getResources().getText(R.string.register_message).toString()));

        // Called after every view has been found, because each listener uses those fields.
        setupListeners();

        return view;
    }

    private void setupListeners() {

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The id is checked before the password, so when both are empty only the id error
                // is shown.
                String id = mIdClient.getText().toString();
                String password = mPassword.getText().toString();

                if(id==null || id.equals("")){
                    showErrorMessage(getResources().getString(R.string.error_id_label));
                    return;
                }

                if(password==null || password.equals("")){
                    showErrorMessage(getResources().getString(R.string.error_password_label));
                    return;
                }

                // Removes a banner that is still showing before a new attempt starts.
                hideErrorMessage();

                // When offline, the connection error is shown and no request is sent.
                if(Utils.isConnected()) {
                    login(id,password);
                }else {

                    showErrorMessage(getResources().getString(R.string.error_connection_label));
                }



            }
        });

        mRecoverCredentialsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToRecoverCredentialsFragment();

            }
        });

        mRecoverMailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToAskMailFragment();

            }
        });

        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToRegisterFragment();

            }
        });

    }

    /**
     * Restarts the auto-hide timer on each call. For example, an error at 0 s followed by another
     * at 3 s hides the banner at 7 s, not at 4 s. The slide-in plays again even if the banner is
     * already visible.
     */
    private void showErrorMessage(String errorText) {
        mIsErrorVisible = true;
        mErrorMessage.setText(errorText);
        mErrorMessageContainer.setVisibility(View.VISIBLE);
        mErrorMessageContainer.startAnimation(mSlideAnimation);
        mHandler.removeCallbacks(hideErrorMessage);
        mHandler.postDelayed(hideErrorMessage, WAITING_TIME);
    }

    /**
     * The password is final because the success callback stores it for auto-login.
     */
    private void login(String id, final String password) {


        LoginRequest req = new LoginRequest();
        req.setCustomerId(id);
        try {
            // Utils.sha512 gives the hash, which is upper-cased before it is sent. If hashing
            // throws, the catch leaves the password unset and the request is still sent.
            req.setCustomerPassword(Utils.sha512(password).toUpperCase());
        } catch (Exception e) {

        }

        // Every callback below hides this wheel again on the UI thread.
        mActivityCallback.showProgressWheel();

        // The listener is given mHandler, and each callback wraps its work in postUI so that views
        // and mActivityCallback are used from the UI thread.
        NetworkService.getInstance().login(req, new NetworkServiceListener(mHandler) {
            @Override
            public void loginPerformed(final LoginResponse loginResponse) {

                postUI(new Runnable() {
                    @Override
                    public void run() {
                        // The answer comes through the listener's own handler; a screen left
                        // meanwhile (detached) drops it.
                        if (mActivityCallback == null) return;

                        mActivityCallback.hideProgressWheel();
                        Log.d("test_", "loginResponse " + loginResponse.toString());
                        // If the customer states call for a phone check, the dialog receives the
                        // whole response. This branch writes no preferences and does not call
                        // AuthHelper.
                        if (Utils.hasToCheckPhone(loginResponse.getCustomer().getStates())) {
                            Log.d("test_", "check phone");
                            VerificationMsisdnDialog dlg = VerificationMsisdnDialog.newInstance(loginResponse);
                            dlg.show(getFragmentManager(), VerificationMsisdnDialog.TAG);
                        } else {
                            // When the box is checked, the customer id from the response and the
                            // plain password are saved. When it is unchecked, only the flag is
                            // turned off and setLoggedData is not called.
                            if (mAutoLoginCB.isChecked()) {
                                Preferences.getInstance().setAutoLoginSet(true);
                                Preferences.getInstance().setLoggedData(loginResponse.getCustomer().getCustomerId(), password);
                            } else {
                                Preferences.getInstance().setAutoLoginSet(false);
                            }
                            // Login is completed before the notification service starts, and the
                            // cast requires that the host activity be an Api.
                            AuthHelper.login(mActivityCallback, loginResponse, loginResponse.getCustomer().getCustomerId());
                            ((Api)getActivity()).initNotificationService();
                            Log.d("test_", "Logged! login fragment");
                        }
                    }
                });


            }

            @Override
            public void loginFailed(Throwable reason) {

                Log.d("test_", "loginFailed err reason " + reason);

                postUI(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivityCallback == null) return;
                        mActivityCallback.hideProgressWheel();
                        // Every failure path clears the logged flag in SessionDataManager before
                        // it shows its error.
                        SessionDataManager.getInstance().setLogged(false);
                        showErrorMessage(getResources().getString(R.string.error_connection_label));

                    }
                });




            }

            @Override
            public void loginFailed(final String statusCode) {
                Log.d("test_", "loginFailed err statusCode " + statusCode);

                postUI(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivityCallback == null) return;
                        mActivityCallback.hideProgressWheel();
                        SessionDataManager.getInstance().setLogged(false);
                        showErrorMessage(CodeMessageMapping.getMessage(statusCode));
                    }
                });


            }

            @Override
            public void loginFailed(int statusCode) {
                Log.d("test_", "loginFailed err statusCode " + statusCode);

                postUI(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivityCallback == null) return;
                        mActivityCallback.hideProgressWheel();
                        SessionDataManager.getInstance().setLogged(false);
                        showErrorMessage(getResources().getString(R.string.error_connection_label));
                    }
                });


            }

            @Override
            public void loginFailedNetworkNotAvailable() {
                Log.d("test_", "loginFailed err loginFailedNetworkNotAvailable");

                postUI(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivityCallback == null) return;
                        mActivityCallback.hideProgressWheel();
                        SessionDataManager.getInstance().setLogged(false);
                        showErrorMessage(getResources().getString(R.string.error_connection_label));
                    }
                });


            }
        });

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
        // Opening the screen with the back flag set turns the drawer indicator off.
        return !mIsBackEnabled;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_login);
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
        // Always uses the logged-out section list, whatever the current session state.
        return Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_LOGIN") + 5;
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

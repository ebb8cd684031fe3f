/*
 * Screen where the session's customer links a loyalty card, either by typing its nine digits or by
 * scanning its barcode. A scan that passes the barcode check opens ConfirmBarcodeDialog, whose
 * onConfirmed callback only fills the input field. The user then presses the associate button,
 * which checks the length and sends the request with campaign "105", the digits prefixed by
 * "0470", and the session's customer id and token. On success the session is updated or refreshed
 * and the private area opens. An expired token leads to a re-login and retry when auto-login is
 * set; every other failure is handed to RemoteCallbackHelper.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.ConfirmBarcodeDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.AssociateCardRequest;
import it.cytazo.ipetrolifera.net.model.Response.AssociateCardResponse;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.ui.SingleCharsInputView;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

import org.jsoup.helper.StringUtil;

public class AssociateCardFragment extends PageFragment implements ConfirmBarcodeDialog.OnConfirmListener {
    public static final String TAG = AssociateCardFragment.class.getSimpleName();

    private View mAssociateNumberBtn;
    private ImageView mPricesBtn;
    /**
     * Holds only the nine card digits, without the "0470" prefix that associateCard adds.
     */
    private SingleCharsInputView mCardCodeForm;
    private View mBtnAssociateBarcode;

    public AssociateCardFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_associate_card, container, false);
    }

    public static AssociateCardFragment newInstance() {
        AssociateCardFragment fragment = new AssociateCardFragment();

        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAssociateNumberBtn = view.findViewById(R.id.btn_associate_number);
        mBtnAssociateBarcode = view.findViewById(R.id.btn_associate_barcode);
        mPricesBtn = (ImageView) view.findViewById(R.id.btn_premi);
        mCardCodeForm = (SingleCharsInputView)view.findViewById(R.id.card_code);
        setupListeners();

        // The account button is disabled on this screen
        view.findViewById(R.id.btn_account).setEnabled(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Limits the field to numeric input, since the card code is made of digits only.
        mCardCodeForm.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    private void setupListeners() {
        mAssociateNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly nine digits are required; any other length shows a failure alert instead
                // of calling the service.
                if(mCardCodeForm.getText().length() == 9) {
                    associateCard();
                } else {
                    GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message), getString(R.string.associate_card_length_message)).show(getFragmentManager(),
                            "GenericFailureAlertDialog");
                }
            }
        });

        mBtnAssociateBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner is started from this fragment, so its result comes back through this
                // fragment's onActivityResult.
                IntentIntegrator.forSupportFragment(AssociateCardFragment.this).initiateScan();
            }
        });

        mPricesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivityCallback.switchToPricesAndCatalogueFragment();
            }
        });
    }

    private void associateCard() {
        // The wheel is shown before the network call; of the outcomes below, only the success
        // branch without auto-login hides it itself.
        mActivityCallback.showProgressWheel();

        AssociateCardRequest req = new AssociateCardRequest();
        req.setCampaignCode("105");
        // Nine typed digits make a 13-character card number; for example, 123456789 becomes
        // 0470123456789.
        req.setCardNumber("0470" + mCardCodeForm.getText());
        // Id and token come from the current session; if the server reports the token as expired,
        // associateCardTokenExpired handles it.
        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        req.setToken(SessionDataManager.getInstance().getToken());
        NetworkService.getInstance().associateCard(req, new NetworkServiceListener() {
            @Override
            public void associateCardPerformed(AssociateCardResponse resp) {
                // After success the session is refreshed by logging in again with the stored
                // customer id and password. The private area opens with argument 1 only once that
                // login succeeds. Without auto-login no password is stored: the card is added to
                // the session's customer and the private area opens on it at once.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!Preferences.getInstance().isAutoLoginSet()) {
                            LoginResponse.Customer.Card card = new LoginResponse.Customer.Card();
                            card.setCampaignCode("105");
                            card.setCardNumber("0470" + mCardCodeForm.getText());
                            // The card is added to the cached login response, so the refreshed
                            // menu and the private area show it without a new login. This assumes
                            // the session holds a login response whose customer has a non-null
                            // cards list.
                            SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().add(card);
                            Utils.refreshMenu();
                            mActivityCallback.hideProgressWheel();
                            mActivityCallback.switchToPrivateAreaFragment(1);
                            return;
                        }
                        mActivityCallback.login(true, SessionDataManager.getInstance().getCustomerId(),
                                Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                    @Override
                                    public void onLogged() {
                                        mActivityCallback.switchToPrivateAreaFragment(1);
                                    }

                                    @Override
                                    public void onCallTerminated() {
                                    }
                                });

                    }
                });
            }

            @Override
            public void associateCardFailed(Throwable t) {
                // A Throwable failure always shows the generic service error; the cause itself is
                // not examined.
                RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG,
                        getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void associateCardTokenExpired() {
                // Check to auto-login
                if (Preferences.getInstance().isAutoLoginSet()) {
                    mActivityCallback.login(false, SessionDataManager.getInstance().getCustomerId(),
                            Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                @Override
                                public void onLogged() {
                                    // After a successful re-login the whole association starts
                                    // again and reads the field afresh, so another expired token
                                    // repeats this cycle.
                                    associateCard();
                                }

                                @Override
                                public void onCallTerminated() {
                                }
                            });
                } else {
                    // Without stored credentials, the expiry is reported through the fixed failure
                    // code "1104" rather than through a message.
                    RemoteCallbackHelper.manageCallFailureByCode("1104",
                            getFragmentManager(), mHandler, mActivityCallback);
                }
            }

            @Override
            public void associateCardFailed(String message) {
                // The server's message is mapped through CodeMessageMapping before it is shown.
                RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(message), getFragmentManager(), mHandler,
                        mActivityCallback);
            }

            @Override
            public void associateCardFailed(int code) {
                // The numeric code is not shown; the generic service message is displayed instead.
                RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, getFragmentManager(),
                        mHandler, mActivityCallback);
            }

            @Override
            public void associateCardNetworkNotAvailable() {
                RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG,
                        getFragmentManager(), mHandler, mActivityCallback);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ZXing returns null for results that did not come from its scanner, so other activity
        // results pass through unchanged.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // A cancelled or failed scan does nothing.
        if (scanResult != null && resultCode == Activity.RESULT_OK) {
            String content = scanResult.getContents();

            // A valid card barcode has 12 digits and starts with "470"
            if (!StringUtil.isBlank(content) && content.length() == 12 && content.startsWith("470")) {

                // Dropping the leading "470" leaves the nine digits the associate button requires;
                // for example, 470123456789 gives 123456789. Barcodes that fail the check are
                // ignored without any message.
                ConfirmBarcodeDialog.newInstance(
                        content.substring(3),
                        this
                )
                        .show(getFragmentManager(), ConfirmBarcodeDialog.TAG);
            }
        }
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
        return true;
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
        return SessionDataManager.getInstance().isLogged() ?
                Constants.SECTION_LOYALTY_LOGGED_IN.indexOf("SECTION_LOYALTY_PRIVACY") + 5 :
                Constants.SECTION_LOYALTY_LOGGED_OUT.indexOf("SECTION_LOYALTY_PRIVACY") + 5;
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

    /**
     * ConfirmBarcodeDialog calls this after the user accepts a scanned code. It only fills the
     * field; the association starts when the user presses the associate button.
     */
    @Override
    public void onConfirmed(String cardCode) {
        // Set the confirmed card code into the field
        mCardCodeForm.setText(cardCode);
    }
}

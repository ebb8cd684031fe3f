/*
 * Lets the user redeem a bonus code, with two flows chosen by the login state read once when the
 * view is created. A logged-out user types a phone number, confirms it in a yes/no dialog, and the
 * code goes out as a "ghost" request; a logged-in user's request carries the session customer id
 * and token, with an automatic re-login and retry when the token has expired. On success the
 * response's prize is resolved through PrizesDatasource to build its image URL, a success dialog
 * is shown, and dismissing it switches the form to a recap ("victory") layout. While that layout
 * is shown, the send button resets the form instead of sending, so mIsVictoryLayoutShown and
 * mIsUserLoggedOut together decide what each tap does. Every network callback posts its UI work to
 * mHandler.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.ApiApplication;
import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.PrizesDatasource;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericFailureAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.GenericSuccesAlertDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.InfoDialogFragment;
import it.cytazo.ipetrolifera.fragments.dialogs.ReceiptDialog;
import it.cytazo.ipetrolifera.fragments.dialogs.YesNoDialog;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeGhostRequest;
import it.cytazo.ipetrolifera.net.model.Request.InsertSelfBonusCodeRequest;
import it.cytazo.ipetrolifera.net.model.Response.Goal;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeGhostResponse;
import it.cytazo.ipetrolifera.net.model.Response.InsertSelfBonusCodeResponse;
import it.cytazo.ipetrolifera.net.model.Response.Prize;
import it.cytazo.ipetrolifera.net.model.Response.Refuelling;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.DateUtils;
import it.cytazo.ipetrolifera.utils.ImageUtils;
import it.cytazo.ipetrolifera.utils.ListUtils;
import it.cytazo.ipetrolifera.utils.Utils;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

import java.util.List;

/**
 * Loyalty page fragment that hides search, directions, preferences and the drawer indicator, and
 * shows its header on the action bar.
 */
public class PromoCodeFragment extends PageFragment {


    public static final String TAG = PromoCodeFragment.class.getSimpleName();

    /**
     * Minimum length of a bonus code, checked in both flows before anything is sent; an
     * 8-character code gets the kBadCode dialog, while codes longer than 9 characters are not
     * rejected here.
     */
    private static final int CODE_LENGTH = 9;

    /**
     * Root view inflated in onCreateView; every other view field is looked up from it.
     */
    private View mView;

    /**
     * Wrapper around the phone/customer-id field; its background switches between an editable
     * drawable, a disabled drawable and a flat dark colour in the recap layout.
     */
    private View mMsisdnIdContainer;

    /**
     * Single button with two roles: it submits the code, or resets the recap layout when
     * mIsVictoryLayoutShown is true.
     */
    private View mSendCodeBtn;

    /**
     * Holds the phone number typed by a logged-out user, or the session customer id, prefilled and
     * disabled, for a logged-in one.
     */
    private EditText mMsisdnIdEdittext;

    /**
     * Code typed by the user; the recap layout copies its text into mCodeInsertedRecapTextView.
     */
    private EditText mCodeEditText;

    /**
     * Shows station name, id and address after a success, and the form's top label after a reset.
     */
    private TextView mPromoCodeAddress;

    private TextView mPromoCodeMessage;

    private TextView mInsertLabel;

    private TextView mCodeInsertedRecapTextView;

    /**
     * Shows the refuelling amount with a euro sign in the recap layout, or a grey placeholder
     * label otherwise.
     */
    private TextView mPromoCodeValueTextView;

    /**
     * Visible only in the recap layout; the reset uses INVISIBLE, so it still takes up space in
     * the form.
     */
    private TextView mDateTextView;

    /**
     * Info button, shown only to logged-out users.
     */
    private ImageButton mInfoBtn;

    /**
     * Opens the receipt help dialog; hidden while the recap layout is shown.
     */
    private ImageButton mHelpBtn;

    private ImageView mMsisdnIdIcon;

    /**
     * True from showVictoryLayout until resetLayout; decides what the send button does.
     */
    private boolean mIsVictoryLayoutShown;

    /**
     * Set only in onCreateView, so both the layout and the chosen request type follow the login
     * state at the time the view was built.
     */
    private boolean mIsUserLoggedOut;

    /**
     * This and the four labels below hold the plain text of HTML string resources, filled in by
     * setupLabels.
     */
    private String mPromoCodeIdMessage;

    private String mPromoCodeGhostMessage;

    private String mPromoCodeLoggedOutMessage;

    private String mInsertMessage;

    private String mRetryMessage;

    /**
     * Takes no arguments; everything the fragment needs is read from the session and preferences.
     */
    public static PromoCodeFragment newInstance() {
        PromoCodeFragment fragment = new PromoCodeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflated without attaching; the framework adds the returned view to the container.
         mView = inflater.inflate(R.layout.fragment_promo_code, container, false);

        mInfoBtn = (ImageButton) mView.findViewById(R.id.promo_code_info);

        mPromoCodeMessage = (TextView) mView.findViewById(R.id.promo_code_message);

        mMsisdnIdContainer = mView.findViewById(R.id.msisdn_id_container);

        mMsisdnIdIcon = (ImageView) mView.findViewById(R.id.msisdn_id_icon);

        mMsisdnIdEdittext = (EditText) mView.findViewById(R.id.msisdn_id_edittext);

        mInsertLabel = (TextView) mView.findViewById(R.id.promo_code_insert_label);

        mPromoCodeValueTextView = (TextView) mView.findViewById(R.id.promo_code_value);

        mDateTextView = (TextView) mView.findViewById(R.id.promo_code_date);

        mCodeEditText = (EditText) mView.findViewById(R.id.code_edittext);

        mPromoCodeAddress = (TextView) mView.findViewById(R.id.promo_code_address);

        mCodeInsertedRecapTextView = (TextView) mView.findViewById(R.id.code_inserted_recap);

        mHelpBtn = (ImageButton) mView.findViewById(R.id.promo_code_help_btn);

        mSendCodeBtn = mView.findViewById(R.id.promo_code_send_btn);

        // Must be read before setupPromo, which branches on it to pick icon, message and
        // editability.
        mIsUserLoggedOut = !SessionDataManager.getInstance().isLogged();

        // Must run before setupPromo, which sets mPromoCodeMessage from the labels filled here.
        setupLabels();

        setupPromo();

        setupListeners();

        return mView;
    }

    private void setupLabels(){

        // Html.fromHtml followed by String.valueOf keeps only the text, so these fields hold no
        // markup spans.
        mPromoCodeIdMessage = String.valueOf(Html.fromHtml(getResources().getString(R.string.promo_code_message_label)));

        mPromoCodeGhostMessage = String.valueOf(Html.fromHtml(getResources().getString(R.string.promo_code_phone_message_label)));

        mPromoCodeLoggedOutMessage = String.valueOf(Html.fromHtml(getResources().getString(R.string.promo_code_logged_out_message_label)));

        mInsertMessage = String.valueOf(Html.fromHtml(getResources().getString(R.string.promo_insert_label)));

        mRetryMessage = String.valueOf(Html.fromHtml(getResources().getString(R.string.promo_retry_label)));

        // The already-plain insert message goes through Html.fromHtml once more before it is
        // shown.
        mInsertLabel.setText(Html.fromHtml(mInsertMessage));
    }
    
    private void setupPromo(){

        // Logged out: the number field is editable and shows a telephone icon, so the user can
        // type a phone number.
        if(mIsUserLoggedOut){

            mInfoBtn.setVisibility(View.VISIBLE);

            //Modificata la grafica ? mantenere questa o riutilizzare la logica del codice utilizzato per lo sfondo del token field?
            ImageUtils.setImageBackground(getResources().getDrawable(R.drawable.edittext_bg), mMsisdnIdContainer);

            mPromoCodeMessage.setText(Html.fromHtml(mPromoCodeGhostMessage));

            mMsisdnIdIcon.setImageResource(R.drawable.icon_telephone);

            mMsisdnIdEdittext.setEnabled(true);

        } else {

            // Logged in: the field shows the customer id and is disabled; checkCode reads the id
            // from the session, not from this field.
            mInfoBtn.setVisibility(View.GONE);

            //Modificata la grafica ? mantenere questa o riutilizzare la logica del codice utilizzato per lo sfondo del token field?
            ImageUtils.setImageBackground(getResources().getDrawable(R.drawable.edittext_disabled_bg), mMsisdnIdContainer);

            mPromoCodeMessage.setText(Html.fromHtml(mPromoCodeIdMessage));

            mMsisdnIdIcon.setImageResource(R.drawable.icon_id_cliente);

            mMsisdnIdEdittext.setText(SessionDataManager.getInstance().getCustomerId());

            mMsisdnIdEdittext.setEnabled(false);
        }
    }

    private void setupListeners(){

        // The info dialog explains the phone-based flow; its button is visible only when logged
        // out.
        mInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InfoDialogFragment.newInstance().show(getFragmentManager(), "InfoDialog");
            }
        });

        mHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptDialog.newInstance().show(getFragmentManager(), "ReceiptDialog");
            }
        });

        mSendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the recap layout a tap only restores the form; it never sends a code.
                if(mIsVictoryLayoutShown){

                    resetLayout();

                } else {

                    // Picks the request type from the login state captured at creation.
                    if(mIsUserLoggedOut){

                        checkCodeGhost();

                    } else {

                        checkCode();
                    }
                }

            }
        });
    }

    private void checkCodeGhost() {
        Log.d("test_", "checkCodeGhost");
        // Declared final so the confirmation listener below can pass the same request to
        // sendCodeGhost.
        final InsertSelfBonusCodeGhostRequest req = new InsertSelfBonusCodeGhostRequest();
        // A null Editable becomes an empty string, so the length checks below show a dialog
        // instead of failing on null.
        req.setBonusCode(mCodeEditText.getText() == null ? "" : mCodeEditText.getText().toString());
        req.setMsisdn(mMsisdnIdEdittext.getText() == null ? "" : mMsisdnIdEdittext.getText().toString());

        // The phone number must be at least 9 characters long and is checked before the code, so
        // when both are too short only the kBadPhone dialog appears.
        if (req.getMsisdn().length() < 9)
            GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                    getString(R.string.kBadPhone)).show(getFragmentManager(), "GenericFailureAlertDialog");
        else if (req.getBonusCode().length() < CODE_LENGTH)
            GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                    getString(R.string.kBadCode)).show(getFragmentManager(), "GenericFailureAlertDialog");
        else {
            // The typed number is formatted into the confirmation message, and the request is sent
            // only from onConfirmed; cancelling sends nothing.
            YesNoDialog.newInstance(this, getResources().getString(R.string.promo_code_dialog_confirm_phone_title),
                    String.format(getResources().getString(R.string.promo_code_dialog_confirm_phone_msg),
                            mMsisdnIdEdittext.getText()), new YesNoDialog.YesNoListener() {
                // The listener also implements the Parcelable methods: describeContents returns 0
                // and writeToParcel writes no data.
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel parcel, int i) {

                }

                @Override
                public void onConfirmed() {
                    sendCodeGhost(req);
                }
            }).show(getFragmentManager(), YesNoDialog.TAG);
        }
    }

    private void sendCodeGhost(InsertSelfBonusCodeGhostRequest req) {
        // The loading indicator shown here is hidden by each failure callback below; on success it
        // stays up through the prize lookup and is hidden in successPromoCodeCallGhost.
        mActivityCallback.showCustomLoading();
        // The listener is built with mHandler, and each override also posts its work to mHandler,
        // so dialogs and views are touched from that handler's thread.
        NetworkService.getInstance().insertSelfBonusCodeGhost(req,
                new NetworkServiceListener(mHandler) {

                    @Override
                    public void insertSelfBonusCodeGhostPerformed(final InsertSelfBonusCodeGhostResponse resp) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                successPromoCodeCallGhost(resp);
                            }
                        });
                    }

                    @Override
                    public void insertSelfBonusCodeGhostFailed(final Throwable error) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                                        Constants.SERVICE_ERROR_MSG).show(
                                        getFragmentManager(), "GenericFailureAlertDialog");
                            }
                        });
                    }

                    @Override
                    public void insertSelfBonusCodeGhostFailed(final String code) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                                        CodeMessageMapping.getMessage(code)).show(getFragmentManager(),
                                        "GenericFailureAlertDialog");
                            }
                        });
                    }

                    @Override
                    public void insertSelfBonusCodeGhostFailed(final int status) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                                        Constants.SERVICE_ERROR_MSG).show(getFragmentManager(),
                                        "GenericFailureAlertDialog");
                            }
                        });
                    }

                    @Override
                    public void insertSelfBonusCodeGhostNetworkNotAvailable() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                                        Constants.NO_CONNECTION_ERROR_MSG).show(
                                        getFragmentManager(), "GenericFailureAlertDialog");
                            }
                        });
                    }

                });
    }

    private void successPromoCodeCallGhost(final InsertSelfBonusCodeGhostResponse res) {
        // The response's prize, passed through ListUtils.normalize, is looked up through
        // PrizesDatasource, which also receives the fragment manager, activity callback and
        // handler; the dialog is shown only once the lookup calls back.
        PrizesDatasource.getInstance().getTargetPrices(ListUtils.normalize(res.getPrize()),
                getFragmentManager(), mActivityCallback, mHandler,
                new PrizesDatasource.OnTargetPricesLoadListener() {
                    @Override
                    public void onTargetPricesLoaded(final List<Prize> targetPrizes) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                // The image URL is rebuilt only when the response has a prize: it
                                // becomes IPPREMIA_URL followed by the first target prize's medium
                                // image path, or null when the lookup matched no prize.
                                if (res.getPrize() != null)
                                    res.getPrize().setImgUrlMedium(targetPrizes != null && !targetPrizes.isEmpty() ?
                                            Constants.IPPREMIA_URL + targetPrizes.get(0).getImgUrlMedium() : null);
                                // Runs after the image URL has been rewritten, so the success
                                // dialog shows the resolved prize image.
                                showSuccessGhostDialog(res);
                            }
                        });
                    }
                });
    }

    /**
     * Builds the request from the session each time it runs, so the retry after auto-login sends
     * the new token.
     */
    private void checkCode() {

        Log.d("test_", "checkCode");

        final InsertSelfBonusCodeRequest req = new InsertSelfBonusCodeRequest();

        req.setCustomerId(SessionDataManager.getInstance().getCustomerId());

        req.setToken(SessionDataManager.getInstance().getToken());

        req.setBonusCode(mCodeEditText.getText().toString());


            // Same minimum length as the phone flow; with no confirmation step, a valid code is
            // sent at once.
            if(req.getBonusCode().length() < CODE_LENGTH){

            GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),getString(R.string.kBadCode)).show(getFragmentManager(), "GenericFailureAlertDialog");

            } else {

                sendCode(req);
            }
        }

    private void sendCode(final InsertSelfBonusCodeRequest req) {
        // The indicator is hidden by the string-code failure handler and by
        // successPromoCodeCallLogged; the other failure handlers pass mActivityCallback to
        // RemoteCallbackHelper instead.
        mActivityCallback.showCustomLoading();
        NetworkService.getInstance().insertSelfBonusCode(req,
                new NetworkServiceListener(mHandler) {

                        @Override
                        public void insertSelfBonusCodePerformed(final InsertSelfBonusCodeResponse resp) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // call succeeded
                                    successPromoCodeCallLogged(resp);
                                }
                            });
                        }

                    @Override
                    public void insertSelfBonusCodeTokenExpired() {
                        Log.d("test_", "insertSelfBonusCodeTokenExpired()");
                        if(Preferences.getInstance().isAutoLoginSet()){
                            // login if auto login is set
                            mActivityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance()
                                    .getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                                @Override
                                public void onLogged() {
                                    // retry the code check after login
                                    checkCode();
                                }

                                @Override
                                public void onCallTerminated() {
                                    // nothing to do anymore
                                }
                            });
                        } else {
                            // show reloginDialog
                            RemoteCallbackHelper.manageCallFailureByCode(
                                    "1104", getFragmentManager(), mHandler,
                                    mActivityCallback);
                        }
                    }

                        // Exception failures, status failures and missing network all produce the
                        // same connection-error label; these three handlers do not post to
                        // mHandler or call hideCustomLoading themselves but pass both to
                        // RemoteCallbackHelper.manageCallFailure.
                        @Override
                        public void insertSelfBonusCodeFailed(final Throwable error) {
                            // call failed because of error
                            String message = ApiApplication.getContext().getResources()
                                    .getString(R.string.error_connection_label);
                            RemoteCallbackHelper.manageCallFailure(message, getFragmentManager(), mHandler,
                                    mActivityCallback);
                        }


                        @Override
                        public void insertSelfBonusCodeFailed(final String code) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mActivityCallback.hideCustomLoading();
                                    GenericFailureAlertDialog.newInstance(getString(R.string.failure_operation_message),
                                            CodeMessageMapping.getMessage(code)).show(getFragmentManager(),
                                            "GenericFailureAlertDialog");
                                }
                            });
                        }

                        @Override
                        public void insertSelfBonusCodeFailed(int status) {
                            // call failed because of error
                            String message = ApiApplication.getContext().getResources()
                                    .getString(R.string.error_connection_label);
                            RemoteCallbackHelper.manageCallFailure(message, getFragmentManager(), mHandler,
                                    mActivityCallback);
                        }

                        @Override
                        public void insertSelfBonusCodeNetworkNotAvailable() {
                            // call failed because of network
                            String message = ApiApplication.getContext().getResources()
                                    .getString(R.string.error_connection_label);
                            RemoteCallbackHelper.manageCallFailure(message, getFragmentManager(), mHandler,
                                    mActivityCallback);
                        }
                });
    }

    /**
     * Same steps as successPromoCodeCallGhost for the logged-in response: resolve the prize,
     * rewrite its medium image URL from IPPREMIA_URL and the first matched prize, hide loading,
     * then show the dialog.
     */
    private void successPromoCodeCallLogged(final InsertSelfBonusCodeResponse res) {
        PrizesDatasource.getInstance().getTargetPrices(ListUtils.normalize(res.getPrize()),
                getFragmentManager(), mActivityCallback, mHandler,
                new PrizesDatasource.OnTargetPricesLoadListener() {
                    @Override
                    public void onTargetPricesLoaded(final List<Prize> targetPrizes) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mActivityCallback.hideCustomLoading();
                                if (res.getPrize() != null)
                                    res.getPrize().setImgUrlMedium(targetPrizes != null && !targetPrizes.isEmpty() ?
                                            Constants.IPPREMIA_URL + targetPrizes.get(0).getImgUrlMedium() : null);
                                // Called after the URL rewrite so the dialog reads the resolved
                                // image.
                                showSuccessLoggedDialog(res);
                            }
                        });
                    }
                });
    }

    /**
     * Shows the success dialog for a ghost response with an empty title and button label and the
     * response message as text. Whatever the message and highlighted-goal flags are, the image URL
     * ends up as the prize's medium image URL when a prize is present, and null otherwise. With a
     * prize and no message, the dialog still gets the prize image. Dismissing the dialog opens the
     * recap layout with the response's refuelling.
     */
    private void showSuccessGhostDialog(final InsertSelfBonusCodeGhostResponse res) {
        boolean message = Utils.isNotNullOrEmpty(res.getMessage());
        boolean highlightedMessage = false;
        // Stops at the first goal whose highlighted message is non-empty; a null or empty goal
        // list leaves the flag false.
        if (res.getGoals() != null && res.getGoals().size() > 0) {
            for (Goal g : res.getGoals()) {
                if (Utils.isNotNullOrEmpty(g.getHighlightedMessage())) {
                    highlightedMessage = true;
                    break;
                }
            }
        }
        boolean prize = res.getPrize() != null;
        String imgUrl = null;
        if (message && highlightedMessage) {
            if (prize)
                imgUrl = res.getPrize().getImgUrlMedium();
        } else if (message) {
            if (prize)
                imgUrl = res.getPrize().getImgUrlMedium();
        }
        // This assignment decides the final image URL whenever a prize is present, whatever the
        // branches above set.
        if (prize)
            imgUrl = res.getPrize().getImgUrlMedium();
        String txt = res.getMessage();
        String btn = "";
        String title = "";
        // Uses the activity's support fragment manager rather than getFragmentManager, unlike the
        // failure dialogs in this fragment.
        RemoteCallbackHelper.manageCallSuccess(imgUrl, title, txt, btn, getActivity().getSupportFragmentManager(),
                new GenericSuccesAlertDialog.OnDismissedListener() {
                    @Override
                    public void onDismissed() {
                        showVictoryLayout(res.getRefuelling());
                    }
                });
    }

    /**
     * Same dialog logic as showSuccessGhostDialog, applied to the logged-in response type: the
     * prize's medium image or null, empty title and button, the response message as text, and the
     * recap layout on dismiss.
     */
    private void showSuccessLoggedDialog(final InsertSelfBonusCodeResponse res) {
        boolean message = Utils.isNotNullOrEmpty(res.getMessage());
        boolean highlightedMessage = false;
        if (res.getGoals() != null && res.getGoals().size() > 0) {
            for (Goal g : res.getGoals()) {
                if (Utils.isNotNullOrEmpty(g.getHighlightedMessage())) {
                    highlightedMessage = true;
                    break;
                }
            }
        }
        boolean prize = res.getPrize() != null;
        String imgUrl = null;
        if (message && highlightedMessage) {
            if (prize)
                imgUrl = res.getPrize().getImgUrlMedium();
        } else if (message) {
            if (prize)
                imgUrl = res.getPrize().getImgUrlMedium();
        }
        if (prize)
            imgUrl = res.getPrize().getImgUrlMedium();
        String txt = res.getMessage();
        String btn = "";
        String title = "";
        RemoteCallbackHelper.manageCallSuccess(imgUrl, title, txt, btn, getActivity().getSupportFragmentManager(),
                new GenericSuccesAlertDialog.OnDismissedListener() {
                    @Override
                    public void onDismissed() {
                        showVictoryLayout(res.getRefuelling());
                    }
                });
    }

    /**
     * Turns the form into a read-only recap of the redeemed refuelling, the opposite of
     * resetLayout.
     */
    private void showVictoryLayout(Refuelling refuelling){

        // Set first, so the next send tap calls resetLayout instead of submitting again.
        mIsVictoryLayoutShown = true;

        // The address is replaced only when station id, address and name are all non-null;
        // otherwise the label keeps its current text. Name and id are joined with no separator: a
        // name "Station" and id "12" give "Station12" followed by a new line and the address.
        if(refuelling.getStationId() != null && refuelling.getStationAddress() != null && refuelling.getStationName() != null){

            //TODO modificare label station?
            mPromoCodeAddress.setText(refuelling.getStationName() + refuelling.getStationId() + "\n" + refuelling.getStationAddress());

        }

        // White icon variants match the dark container colour set below.
        if(mIsUserLoggedOut){

            mMsisdnIdIcon.setImageResource(R.drawable.icon_telephone_white);

        } else {

            mMsisdnIdIcon.setImageResource(R.drawable.icon_id_cliente_white);

        }

        mMsisdnIdEdittext.setTextColor(Color.WHITE);

        mMsisdnIdContainer.setBackgroundColor(getResources().getColor(R.color.dark_blu_font_color));

        mPromoCodeValueTextView.setTextColor(getResources().getColor(android.R.color.black));

        // The amount is joined with a euro sign, so an amount printed as 20 shows as "20€".
        mPromoCodeValueTextView.setText(refuelling.getAmount() + "\u20AC");

        mDateTextView.setVisibility(View.VISIBLE);

        // DateUtils.formatDate formats the refuelling's date-time for display.
        mDateTextView.setText(DateUtils.formatDate(refuelling.getDateTime()));

        // The edit text is hidden but keeps its content, which the recap line copies and which is
        // still there after a reset.
        mCodeEditText.setVisibility(View.GONE);

        mCodeInsertedRecapTextView.setVisibility(View.VISIBLE);

        mCodeInsertedRecapTextView.setText(mCodeEditText.getText());

        mHelpBtn.setVisibility(View.GONE);

    }

    /**
     * Restores the entry form after the recap layout and clears the victory flag so the next tap
     * sends again.
     */
    private void resetLayout(){

        mIsVictoryLayoutShown = false;

        // Always writes the form's top label, even when the recap layout left the address
        // unchanged.
        mPromoCodeAddress.setText(getResources().getString(R.string.promo_code_form_top_label));

        // Background drawables and icons follow the same login split as setupPromo, replacing the
        // flat colour set in showVictoryLayout.
        if(mIsUserLoggedOut){

            mMsisdnIdIcon.setImageResource(R.drawable.icon_telephone);
            ImageUtils.setImageBackground(getResources().getDrawable(R.drawable.edittext_bg), mMsisdnIdContainer);

        } else {
            mMsisdnIdIcon.setImageResource(R.drawable.icon_id_cliente);
            ImageUtils.setImageBackground(getResources().getDrawable(R.drawable.edittext_disabled_bg), mMsisdnIdContainer);
        }

        mMsisdnIdEdittext.setTextColor(getResources().getColor(R.color.dark_blu_font_color));

        mPromoCodeValueTextView.setTextColor(getResources().getColor(R.color.text_grey_color_text));

        mPromoCodeValueTextView.setText(getString(R.string.promo_code_price_value_label));

        // INVISIBLE rather than GONE, matching the form's layout before any success.
        mDateTextView.setVisibility(View.INVISIBLE);

        mDateTextView.setText("");

        // The code field comes back with its previous text, since nothing here clears it.
        mCodeEditText.setVisibility(View.VISIBLE);

        mCodeInsertedRecapTextView.setVisibility(View.GONE);

        mHelpBtn.setVisibility(View.VISIBLE);

    }

    /**
     * Returns false; the name hooks below return null.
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

    /**
     * Only the header-on-action-bar flag is true among these visibility hooks.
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
    public boolean isHeaderOnActionBarVisible() {
        return true;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    /**
     * No work is needed when the page is replaced.
     */
    @Override
    public void onReplace() {

    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return false;
    }

    @Override
    public int getMenuIndex() {
        // Menu index 0 is reported for this page.
        return 0;
    }

    @Override
    public String getActionBarTitle() {
        // Title comes from the loyalty promo-code string resource.
        return getResources().getString(R.string.loyalty_section_promo_code);
    }

    /**
     * Connectivity changes and back-stack changes trigger no action here; lost connectivity during
     * a send is reported by the network listeners instead.
     */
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

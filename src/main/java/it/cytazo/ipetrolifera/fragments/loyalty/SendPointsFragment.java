/*
 * Lets a logged-in customer send fuel or prize points from their first card to another card, whose
 * code is typed into a character-cell field. The two balances arrive as fragment arguments, are
 * shown on screen and act as upper limits. Each edit in the card field or either amount field
 * re-runs checkSendConditions, which enables a send button only when the card code is complete and
 * its amount is present and within its balance. A click posts a card-to-card request through
 * NetworkService. On success the local balance of that type drops and the screen refreshes;
 * failures and an expired token go to RemoteCallbackHelper or a re-login.
 */
package it.cytazo.ipetrolifera.fragments.loyalty;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.PageFragment;
import it.cytazo.ipetrolifera.helper.RemoteCallbackHelper;
import it.cytazo.ipetrolifera.net.NetworkService;
import it.cytazo.ipetrolifera.net.NetworkServiceListener;
import it.cytazo.ipetrolifera.net.model.Request.CardToCardRequest;
import it.cytazo.ipetrolifera.net.model.Response.Balances;
import it.cytazo.ipetrolifera.net.model.Response.CardToCardResponse;
import it.cytazo.ipetrolifera.net.model.Response.Entry;
import it.cytazo.ipetrolifera.net.model.Response.LoginResponse;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.ui.SingleCharsInputView;
import it.cytazo.ipetrolifera.utils.clustering.CodeMessageMapping;

public class SendPointsFragment extends PageFragment {

    public static final String TAG = SendPointsFragment.class.getSimpleName();

    /**
     * Argument keys under which newInstance stores the two balances that onCreate reads back.
     */
    public static final String PRIZE_POINTS = "PRIZE_POINTS";
    public static final String FUEL_POINTS = "FUEL_POINTS";

    private SingleCharsInputView mCardCodeForm;
    /**
     * The sender's current balances: they start from the arguments, cap the amounts that
     * checkSendConditions accepts and are lowered after each successful send.
     */
    private int mPrizePoints, mFuelPoints;
    private TextView mFuelPointsRemaing;
    private TextView mPrizePointsRemaing;

    private Button mSendPointsFuelBtn;
    private Button mSendPointsBonusBtn;

    private EditText mFuelPointsEditText;
    private EditText mPrizePointsEditText;

    /**
     * Readiness flags kept up to date by the text listeners; checkSendConditions enables a send
     * button only while the card flag and that button's own amount flag are both true.
     */
    private boolean mFuelPointsIsFilled;
    private boolean mPrizePointsIsFilled;
    private boolean mIsCardFilled;

    /**
     * The balances go into the arguments bundle rather than fields, so Android can restore them
     * when it re-creates the fragment; onCreate reads them back from there.
     */
    public static SendPointsFragment newInstance(int fuelPoints, int prizePoints) {
        SendPointsFragment fragment = new SendPointsFragment();

        Bundle args = new Bundle();

        args.putInt(FUEL_POINTS,fuelPoints);
        args.putInt(PRIZE_POINTS,prizePoints);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt yields 0 for a missing key, which leaves only an amount of 0 acceptable for that
        // type.
        this.mPrizePoints = getArguments().getInt(PRIZE_POINTS);
        this.mFuelPoints = getArguments().getInt(FUEL_POINTS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_points, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mSendPointsFuelBtn = view.findViewById(R.id.send_points_fuel_btn);
        this.mSendPointsBonusBtn = view.findViewById(R.id.send_points_bonus_btn);

        this.mCardCodeForm = view.findViewById(R.id.card_code);

        this.mFuelPointsRemaing  = view.findViewById(R.id.send_points_fuel_remaining);
        this.mPrizePointsRemaing  = view.findViewById(R.id.send_points_bonus_remaining);
        // The label shows the balance in bold after the word "di"; for example, a balance of 250
        // renders as "di <b>250</b>".
        this.mFuelPointsRemaing.setText(Html.fromHtml(String.format("di <b>%d</b>", this.mFuelPoints)));
        this.mPrizePointsRemaing.setText(Html.fromHtml(String.format("di <b>%d</b>", this.mPrizePoints)));

        this.mFuelPointsEditText = view.findViewById(R.id.send_points_fuel_edittext);
        this.mPrizePointsEditText = view.findViewById(R.id.send_points_bonus_edittext);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both buttons start disabled because nothing has been typed yet, and only
        // checkSendConditions turns them on. The views used here were bound in onViewCreated,
        // which runs before this method.
        this.mSendPointsFuelBtn.setEnabled(false);
        this.mSendPointsBonusBtn.setEnabled(false);
        this.mCardCodeForm.setInputType(InputType.TYPE_CLASS_NUMBER);

        this.mCardCodeForm.setOnTextChangedListener(new SingleCharsInputView.OnTextChangedListener() {
            @Override
            public void onTextChanged(int cellNumber) {
                // The listener reports how many cells hold a character. The card counts as filled
                // only when that number equals the view's total cell count, so a partly typed code
                // keeps both buttons off.
                mIsCardFilled = cellNumber == mCardCodeForm.getCellNumber();
                checkSendConditions();
            }
        });

        this.mFuelPointsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field itself rather than s. Any non-empty text marks the amount as
                // present, and the comparison with the balance is left to checkSendConditions.
                mFuelPointsIsFilled = mFuelPointsEditText.getText().length()>0;
                checkSendConditions();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.mPrizePointsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPrizePointsIsFilled = mPrizePointsEditText.getText().length()>0;
                checkSendConditions();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        this.mSendPointsFuelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is enabled only after checkSendConditions has parsed the same text
                // with Integer.parseInt, so parseFloat gets a whole number here. The fuel amount
                // is sent with advantage type "PNT_QLF".
                sendPoints("PNT_QLF",Float.parseFloat(mFuelPointsEditText.getText().toString()));
            }
        });

        this.mSendPointsBonusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the fuel button, but the prize amount goes out with advantage type
                // "PNT_STN".
                sendPoints("PNT_STN",Float.parseFloat(mPrizePointsEditText.getText().toString()));
            }
        });

    }

    /**
     * Re-evaluates both buttons independently after any edit. The && chain short-circuits, so
     * Integer.parseInt runs only once the flag says the field is non-empty. Example: with a fuel
     * balance of 120 and a complete card code, typing 150 leaves the fuel button disabled, while
     * 120 enables it.
     */
    private void checkSendConditions() {
        this.mSendPointsFuelBtn.setEnabled(mIsCardFilled && mFuelPointsIsFilled && Integer.parseInt(mFuelPointsEditText.getText().toString()) <= mFuelPoints);
        this.mSendPointsBonusBtn.setEnabled(mIsCardFilled && mPrizePointsIsFilled && Integer.parseInt(mPrizePointsEditText.getText().toString()) <= mPrizePoints);

    }

    /**
     * This page shows no optional action bar items and no drawer indicator. It is not tracked, and
     * it uses the send-points string as its title.
     */
    @Override
    public boolean isHeaderOnActionBarVisible() {
        return false;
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
        return false;
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.loyalty_section_send_points);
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
        return 0;
    }

    /**
     * Replacement, connectivity and back-stack events need no handling on this page.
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

    @Override
    public void onBackStackChanged() {

    }

    /**
     * Shows the progress wheel, builds the request from session data and the form, then posts it.
     * Each failure path passes mActivityCallback to RemoteCallbackHelper, and the success path
     * hides the wheel itself.
     */
    private void sendPoints(final String advType, final float amount) {
        this.mActivityCallback.showProgressWheel();
        CardToCardRequest request = new CardToCardRequest();
        request.setCustomerId(SessionDataManager.getInstance().getCustomerId());
        request.setToken(SessionDataManager.getInstance().getToken());
        request.setCampaignCode("105");
        // The donor is the first card in the logged-in customer's card list, so a stored login
        // response with at least one card is a precondition.
        request.setCardNumberDon(SessionDataManager.getInstance().getLoginResponse().getCustomer().getCards().get(0).getCardNumber());
        // the recipient card number is the fixed prefix followed by the typed code
        request.setCardNumberRec("0470"+this.mCardCodeForm.getText());
        request.setAdvantageType(advType);
        request.setAdvantageAmount(amount);

        // The three cardToCardFailed variants differ only in the message they pass on. A textual
        // status code is turned into a user message through CodeMessageMapping, while the others
        // use fixed constants.
        NetworkService.getInstance().postCardToCard(request, new NetworkServiceListener() {
            @Override
            public void cardToCardFailed(Throwable reason) {
                RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void cardToCardFailed(int statusCode) {
                RemoteCallbackHelper.manageCallFailure(Constants.SERVICE_ERROR_MSG, getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void cardToCardFailed(String statusCode) {
                RemoteCallbackHelper.manageCallFailure(CodeMessageMapping.getMessage(statusCode), getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void cardToCardNetworkNotAvailable() {
                RemoteCallbackHelper.manageCallFailure(Constants.NO_CONNECTION_ERROR_MSG, getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void cardToCardTokenExpired() {
                // With auto-login enabled, the stored credentials are used to log in again. Once
                // logged in, the same type and amount are resent by calling sendPoints again.
                // Without auto-login, the failure is reported under the fixed code "1104".
                if (Preferences.getInstance().isAutoLoginSet())
                    mActivityCallback.login(false, SessionDataManager.getInstance().getCustomerId(), Preferences.getInstance().getLoggedPassword(), new ActivityCallback.OnLoginPerformed() {
                        @Override
                        public void onLogged() {
                            sendPoints(advType, amount);
                        }

                        @Override
                        public void onCallTerminated() {

                        }
                    });
                else RemoteCallbackHelper.manageCallFailureByCode("1104",getFragmentManager(), mHandler, mActivityCallback);
            }

            @Override
            public void cardToCardPerformed(CardToCardResponse response) {
                // The response holds the recipient's card, not the sender's: the sender's balance
                // of the sent type drops by the amount. The fields are updated before the post, so
                // later checkSendConditions calls compare against the new balances.
                if ("PNT_QLF".equals(advType)) {
                    // The cast drops any fraction; for example, an amount of 30.0 lowers the
                    // balance by 30.
                    mFuelPoints -= (int) amount;
                } else {
                    mPrizePoints -= (int) amount;
                }

                // The label and button updates are posted through mHandler, so they run on that
                // handler's thread rather than directly inside the network callback.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mFuelPointsRemaing.setText(Html.fromHtml(String.format("di <b>%d</b>", mFuelPoints)));
                        mPrizePointsRemaing.setText(Html.fromHtml(String.format("di <b>%d</b>", mPrizePoints)));
                        checkSendConditions();
                    }
                });

                mActivityCallback.hideProgressWheel();
                // After the wheel is hidden, a fixed success text is shown through
                // RemoteCallbackHelper.
                RemoteCallbackHelper.manageCallSuccess(null, "Punti inviati correttamente", getFragmentManager(), null);
            }
        });
    }
}

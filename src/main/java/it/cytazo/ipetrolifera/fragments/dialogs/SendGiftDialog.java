/*
 * Collects a recipient name and email to give away either a coupon or a required price. Each
 * factory stores one item in the arguments and registers the caller as target fragment. onCreate
 * reads the item back and casts the target fragment to the matching listener. A shared TextWatcher
 * keeps the confirm button enabled only while both fields are filled and the email matches a
 * simple pattern. Confirm closes the dialog and hands item, name and email to whichever listener
 * was set; the close icon and taps outside only dismiss.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.adapters.CouponListAdapter;
import it.cytazo.ipetrolifera.adapters.RequirePricesAdapter;
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.utils.Utils;

/**
 * Use the {@link SendGiftDialog#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class SendGiftDialog extends BaseDialogFragment {

    public static final String TAG = SendGiftDialog.class.getName();

    private static final String BUNDLE_COUPON = "bundle_coupon";
    private static final String BUNDLE_REQUIRE_PRICES = "bundle_require_prices";


    /**
     * Set only when the arguments hold a coupon, and null otherwise.
     */
    private CouponListAdapter.GiveVoucherCouponAdapterListener mOnSendCouponListener;
    /**
     * Set only when the arguments hold a required price, and null otherwise.
     */
    private RequirePricesAdapter.GiveVoucherPriceAdapterListener mOnSendPriceListener;

    private MyCouponDatasource.MyCoupon mCoupon;
    private RequiredPricesDatasource.RequiredPrice mPrice;

    private TextView mConfirmBtn;
    private ImageView mUndoBtn;
    private EditText mName;
    private EditText mEmail;

    /**
     * Attached to both fields, so an edit in either one re-runs the check on both.
     */
    private TextWatcher mButtonEnablerTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (Utils.isNotNullOrEmpty(mName.getText().toString()) && Utils.isNotNullOrEmpty(mEmail.getText().toString()) && Utils.isValidExpressed(mEmail.getText().toString(), "[a-zA-Z0-9_\\-.+]+@[a-zA-Z0-9_\\-.+]+\\.[a-zA-Z]+")) {
                if (!mConfirmBtn.isEnabled()) {
                    mConfirmBtn.setEnabled(true);
                }
            } else if (mConfirmBtn.isEnabled()) {
                    mConfirmBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    public static SendGiftDialog newInstance(MyCouponDatasource.MyCoupon coupon, CouponListAdapter.GiveVoucherCouponAdapterListener listener){
        SendGiftDialog frg = new SendGiftDialog();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_COUPON, coupon);
        frg.setArguments(b);
        // The listener must be a Fragment or this cast throws. Storing it as the target fragment
        // lets the fragment manager hand it back after recreation, which a plain field would not.
        frg.setTargetFragment((Fragment) listener, 0);
        return frg;
    }

    public static SendGiftDialog newInstance(RequiredPricesDatasource.RequiredPrice price, RequirePricesAdapter.GiveVoucherPriceAdapterListener listener){
        SendGiftDialog frg = new SendGiftDialog();
        Bundle b = new Bundle();
        b.putSerializable(BUNDLE_REQUIRE_PRICES, price);
        frg.setArguments(b);
        frg.setTargetFragment((Fragment) listener, 0);
        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each factory sets exactly one key, so only one of the two item and listener pairs is
        // filled.
        if (getArguments().containsKey(BUNDLE_COUPON)) {
            mCoupon = (MyCouponDatasource.MyCoupon) getArguments().getSerializable(BUNDLE_COUPON);
            // Casting the target fragment assumes it implements the coupon listener interface, as
            // the factory's parameter type required.
            mOnSendCouponListener = (CouponListAdapter.GiveVoucherCouponAdapterListener) getTargetFragment();
        }

        if (getArguments().containsKey(BUNDLE_REQUIRE_PRICES)) {
            mPrice = (RequiredPricesDatasource.RequiredPrice) getArguments().getSerializable(BUNDLE_REQUIRE_PRICES);
            mOnSendPriceListener = (RequirePricesAdapter.GiveVoucherPriceAdapterListener) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Touch outside or back cancels without calling either listener.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A null listener still makes the inner area clickable, so taps on the form are consumed
        // instead of reaching the outer area's dismiss.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);

        mUndoBtn = (ImageView) view.findViewById(R.id.icon_close);
        mName = (EditText) view.findViewById(R.id.dialog_form_name);
        mEmail = (EditText) view.findViewById(R.id.dialog_form_email);
        mConfirmBtn = (TextView) view.findViewById(R.id.dialog_confirm_btn);

        // The views must be looked up before the listeners that use them are attached.
        setupListeners();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_send_gift;
    }

    private void setupListeners() {

        /*TEXT WATCHER EDIT TEXT*/
        mName.addTextChangedListener(mButtonEnablerTextWatcher);
        mEmail.addTextChangedListener(mButtonEnablerTextWatcher);

        /*ON CLICK LISTENER*/
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Dismisses first; the name and email are read afterwards from the fields this
                // instance still holds.
                dismiss();

                if (mOnSendCouponListener != null) {
                    mOnSendCouponListener.onGiveVoucherEvent(mCoupon, mName.getText().toString(), mEmail.getText().toString());
                }

                if (mOnSendPriceListener != null) {
                    mOnSendPriceListener.onGiveVoucherEvent(mPrice, mName.getText().toString(), mEmail.getText().toString());
                }

            }
        });
        mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

/*
 * Asks the user to confirm a barcode string, which is shown as the dialog title. newInstance
 * registers the calling fragment as the target fragment, and onCreate casts it back to
 * OnConfirmListener, so the link survives the dialog being recreated. Confirm dismisses the dialog
 * and then passes the barcode to the listener; undo, the outer area and the back key only dismiss.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

public class ConfirmBarcodeDialog extends BaseDialogFragment {

    /**
     * Implemented by the fragment that opens the dialog, to receive the confirmed value.
     */
    public interface OnConfirmListener {
        void onConfirmed(String barcode);
    }

    public static final String TAG = ConfirmBarcodeDialog.class.getName();
    private static final String BUNDLE_BARCODE = "BUNDLE_BARCODE";

    private String mBarcode;
    private OnConfirmListener mOnConfrimListener;

    private Button mUndoBtn;
    private Button mConfirmBtn;
    private TextView mTitleView;


    public static ConfirmBarcodeDialog newInstance(String barcode, OnConfirmListener l) {
        ConfirmBarcodeDialog f = new ConfirmBarcodeDialog();
        // l must be a Fragment, or this cast throws ClassCastException; request code 0 is not read
        // here.
        f.setTargetFragment((Fragment) l, 0);

        Bundle args = new Bundle();
        args.putString(BUNDLE_BARCODE, barcode);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBarcode = getArguments().getString(BUNDLE_BARCODE);
        // Null when no target fragment was set, in which case the confirm button does nothing.
        mOnConfrimListener = (OnConfirmListener) getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitleView = (TextView) view.findViewById(R.id.dialog_title);
        mTitleView.setText(mBarcode);

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A null listener still marks the inner area clickable, so taps inside it do not fall
        // through to the outer area.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);

        mUndoBtn    = (Button) view.findViewById(R.id.dialog_undo_btn);
        mConfirmBtn = (Button) view.findViewById(R.id.dialog_confirm_btn);

        setupListeners();
    }

    private void setupListeners() {
        mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnConfrimListener != null) {
                    // The dialog is dismissed before the callback, so the listener runs with the
                    // dialog already closing.
                    dismiss();
                    mOnConfrimListener.onConfirmed(mBarcode);
                }
            }
        });
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_barcode_confirm;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

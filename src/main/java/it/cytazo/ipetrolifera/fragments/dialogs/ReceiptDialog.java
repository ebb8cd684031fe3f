package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import it.cytazo.ipetrolifera.R;

/**
 * Shows a picture of a fuel receipt with the promo code printed on it. The close icon and the
 * area around the dialog dismiss it.
 */
public class ReceiptDialog extends BaseDialogFragment {

    public static ReceiptDialog newInstance() {
        return new ReceiptDialog();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_receipt;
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
    protected void onDialogInflated(View view) {
        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        view.findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Taps inside the dialog are consumed, so they do not reach the outer area.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);
    }
}

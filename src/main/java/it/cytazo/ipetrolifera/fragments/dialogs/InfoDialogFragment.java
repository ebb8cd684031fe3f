package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import it.cytazo.ipetrolifera.R;

/**
 * Explains how to fill in the promo code form. The close icon and the area around the dialog
 * dismiss it.
 */
public class InfoDialogFragment extends BaseDialogFragment {

    public static InfoDialogFragment newInstance() {
        return new InfoDialogFragment();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_info;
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

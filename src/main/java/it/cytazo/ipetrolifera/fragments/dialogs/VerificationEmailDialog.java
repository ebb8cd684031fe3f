/*
 * Shows a fixed dialog from the dialog_verification_email layout, in the Holo Light dialog theme
 * without a title bar, and wires no views after inflation.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;
import android.view.View;

import it.cytazo.ipetrolifera.R;

public class VerificationEmailDialog extends BaseDialogFragment {

    public static final String TAG = VerificationEmailDialog.class.getName();

    public static VerificationEmailDialog newInstance(){
        VerificationEmailDialog dialog = new VerificationEmailDialog();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setStyle is called in onCreate because a DialogFragment's style must be set before its
        // dialog is created.
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);

    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_verification_email;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

/*
 * Error dialog with a message chosen by the caller and an OK button. newInstance puts the
 * message's string resource id in the arguments, and onDialogInflated reads it back. The default
 * dialog window is used, so its title is set to the error string.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

public class CannotAddToPreferredDialogFragment extends BaseDialogFragment {

    public static CannotAddToPreferredDialogFragment newInstance(@StringRes int messageId) {
        CannotAddToPreferredDialogFragment fragment = new CannotAddToPreferredDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_MESSAGE_ID, messageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_cannot_add_to_preferred;
    }

    @Override
    protected void onDialogInflated(View view) {

        View okButton = view.findViewById(R.id.cannot_add_to_preferred_button_ok);
        TextView messageTextView = (TextView) view.findViewById(R.id.cannot_add_to_preferred_message);

        // getDialog() is non-null here because DialogFragment creates the dialog before inflating
        // its view.
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.error);

        int messageId = getArguments().getInt(KEY_MESSAGE_ID);
        messageTextView.setText(messageId);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses even after the state has been saved, where dismiss() would throw.
                dismissAllowingStateLoss();
            }
        });
    }

    private static final String KEY_MESSAGE_ID = "KEY_MESSAGE_ID";

}

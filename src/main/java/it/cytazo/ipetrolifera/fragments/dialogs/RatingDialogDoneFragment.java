/*
 * Confirms a submitted rating. The title is the name passed to newInstance, the body is the fixed
 * rating_done string, and the OK button closes the dialog.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

public class RatingDialogDoneFragment extends BaseDialogFragment {

    private final static String KEY_NAME = "KEY_MESSAGE_ID";


    public static RatingDialogDoneFragment newInstance(String name) {
        RatingDialogDoneFragment fragment = new RatingDialogDoneFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_rating_done;
    }

    @Override
    protected void onDialogInflated(View view) {

        final View okButton = view.findViewById(R.id.dialog_rating_done_ok);
        final TextView messageTextView = (TextView) view.findViewById(R.id.dialog_rating_done_message);

        // Reads the name stored by newInstance, so the fragment must be created through that
        // factory.
        final String name = getArguments().getString(KEY_NAME);

        getDialog().setTitle(name);
        messageTextView.setText(getResources().getString(R.string.rating_done));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant lets the dialog close even if the host's state has
                // already been saved.
                dismissAllowingStateLoss();
            }
        });
    }
}

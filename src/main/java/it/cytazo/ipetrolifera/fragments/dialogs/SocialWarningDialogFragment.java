/*
 * Shows a warning titled by the missing_social string, with two buttons. Cancel only closes the
 * dialog. Submit closes it and then asks the activity callback to switch to the settings fragment,
 * passing true.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.view.View;

import it.cytazo.ipetrolifera.R;

public class SocialWarningDialogFragment extends BaseDialogFragment {


    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_social_warning;
    }

    @Override
    protected void onDialogInflated(View view) {
        // The title comes from a string resource, because this dialog takes no arguments.
        getDialog().setTitle(R.string.missing_social);

        final View cancelButton = view.findViewById(R.id.dialog_social_warn_cancel_button);
        final View submitButton = view.findViewById(R.id.dialog_social_warn_subtim_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                mActivityCallback.switchToSettingsFragment(true);
            }
        });
    }
}

/*
 * onDialogInflated wires the two buttons and sets the title on the default dialog window, since no
 * onCreateDialog override replaces that window. Both buttons close the dialog with
 * dismissAllowingStateLoss, so a click after the state has been saved does not throw.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import it.cytazo.ipetrolifera.R;

/**
 * Dialog fragment telling the user that geolocation is disabled.
 * Gives the user the option to go to system location settings or to dismiss the dialog.
 */
public class EnableGeolocationDialogFragment extends BaseDialogFragment {

    public static EnableGeolocationDialogFragment newInstance() {
        EnableGeolocationDialogFragment fragment = new EnableGeolocationDialogFragment();
        return fragment;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_enable_geolocation;
    }

    @Override
    protected void onDialogInflated(View view) {
        View cancelButton = view.findViewById(R.id.dialog_enable_geolocation_cancel_button);
        View settingsButton = view.findViewById(R.id.dialog_enable_geolocation_settings_button);

        Dialog dialog = getDialog();
        dialog.setTitle(R.string.geolocation_disabled);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings screen, then closes this dialog.
                startActivity(intent);
                dismissAllowingStateLoss();
            }
        });
    }
}

/*
 * Shows a service's name as the dialog title and its description in the body, with an OK button
 * that closes the dialog. The Service object travels serialized in the arguments under
 * KEY_SERVICE, which newInstance fills and onDialogInflated reads back.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Service;

public class ServiceDialogFragment extends BaseDialogFragment {

    public static final String KEY_SERVICE = "KEY_SERVICE";

    public static ServiceDialogFragment newInstance(Service service) {
        ServiceDialogFragment fragment = new ServiceDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SERVICE, service);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_service;
    }

    @Override
    protected void onDialogInflated(View view) {
        // Requires arguments from newInstance; without them getArguments() is null and this line
        // throws.
        final Service service = (Service) getArguments().getSerializable(KEY_SERVICE);
        final String name = service.getName();
        final String description = service.getDescription();
        getDialog().setTitle(name);

        final TextView descriptionTextView = (TextView) view.findViewById(R.id.dialog_service_description);
        final View okButton = view.findViewById(R.id.dialog_service_ok);

        descriptionTextView.setText(description);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant lets the dialog close even after the host has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
    }
}

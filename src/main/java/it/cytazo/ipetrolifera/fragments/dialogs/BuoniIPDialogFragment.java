/*
 * Shows the expiry date and remaining credit from a ResponseBuoniIP passed through the arguments.
 * newInstance serializes the response under KEY_BUONI_IP. onDialogInflated, which the base class
 * calls while the view is created, reads it back and fills the two text views.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.ResponseBuoniIP;

public class BuoniIPDialogFragment extends BaseDialogFragment {

    public static BuoniIPDialogFragment newInstance(ResponseBuoniIP responseBuoniIP) {

        Bundle args = new Bundle();
        // The response travels as a Serializable in the arguments, which Android keeps when the
        // fragment is recreated.
        args.putSerializable(KEY_BUONI_IP, responseBuoniIP);

        BuoniIPDialogFragment instance = new BuoniIPDialogFragment();
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_buoni_ip;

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

        // Expects getData() and getCheckCredit() to be present; the values are shown as returned,
        // with no formatting.
        ResponseBuoniIP responseBuoniIP = (ResponseBuoniIP) getArguments().getSerializable(KEY_BUONI_IP);

        TextView buoniIPValidityTextView = (TextView) view.findViewById(R.id.textView_buoni_ip_validity);
        buoniIPValidityTextView.setText(responseBuoniIP.getData().getCheckCredit().getExpiryDate());
        TextView buoniIPCreditTextView = (TextView) view.findViewById(R.id.textView_buoni_ip_credit);
        buoniIPCreditTextView.setText(responseBuoniIP.getData().getCheckCredit().getRemainingCredit());


        // Tapping either the outer area or the close icon dismisses the dialog.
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

    }

    public static final String KEY_BUONI_IP = "KEY_BUONI_IP";
}

package it.cytazo.ipetrolifera.fragments.dialogs;

import it.cytazo.ipetrolifera.R;

/**
 * Shows a picture of a fuel receipt with the promo code printed on it; it closes like the info
 * dialog.
 */
public class ReceiptDialog extends InfoDialogFragment {

    public static ReceiptDialog newInstance() {
        return new ReceiptDialog();
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_receipt;
    }
}

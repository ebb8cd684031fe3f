/*
 * Opens the points info page in the shared web-view dialog, passing the chosen points type as the
 * type query parameter.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.dialogs.abstracts.AbstractWebViewInfoDialog;

public class WebViewInfoSplittedPointsDialog extends AbstractWebViewInfoDialog {

    public static final String TAG = WebViewInfoSplittedPointsDialog.class.getName();

    private static final String KEY_POINTS_TYPE = "KEY_POINTS_TYPE";

    public static WebViewInfoSplittedPointsDialog newInstance(String pointsType) {
        WebViewInfoSplittedPointsDialog dialog = new WebViewInfoSplittedPointsDialog();

        Bundle args = new Bundle();
        args.putString(KEY_POINTS_TYPE, pointsType);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected String getLoadUrl() {
        // The value is appended as it is, without URL encoding. For example "fuel" gives the base
        // URL followed by "?type=fuel", and a missing value becomes "type=null" through string
        // concatenation.
        String pointsType = getArguments().getString(KEY_POINTS_TYPE);
        String params = "type=" + pointsType;

        return Constants.WEB_VIEW_DIALOG_URL_SERV_INFO_PUNTI + "?" + params;
    }

}

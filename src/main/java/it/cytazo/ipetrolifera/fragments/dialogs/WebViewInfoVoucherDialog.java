/*
 * Opens the voucher info page in the shared web-view dialog, carrying the prize code, catalog
 * code, type and position given to newInstance as URL-encoded query parameters.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;

import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.fragments.dialogs.abstracts.AbstractWebViewInfoDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class WebViewInfoVoucherDialog extends AbstractWebViewInfoDialog {

    public static final String TAG = WebViewInfoVoucherDialog.class.getName();

    private static final String KEY_PRIZE_CODE = ".key_prize_code";
    private static final String KEY_CATALOG_CODE = ".key_catalog_code";
    private static final String KEY_TYPE = ".key_type";
    private static final String KEY_POSITION = ".key_position";

    public static WebViewInfoVoucherDialog newInstance(String prizeCode, String catalogCode, String type, String position) {
        WebViewInfoVoucherDialog dialog = new WebViewInfoVoucherDialog();

        Bundle args = new Bundle();
        args.putString(KEY_PRIZE_CODE, prizeCode);
        args.putString(KEY_CATALOG_CODE, catalogCode);
        args.putString(KEY_TYPE, type);
        args.putString(KEY_POSITION, position);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    protected String getLoadUrl() {
        List<NameValuePair> nvps = new ArrayList<>();

        Bundle args = getArguments();
        nvps.add(new BasicNameValuePair("catalogCode", args.getString(KEY_CATALOG_CODE)));
        nvps.add(new BasicNameValuePair("prizeCode", args.getString(KEY_PRIZE_CODE)));
        nvps.add(new BasicNameValuePair("position", args.getString(KEY_POSITION)));
        // The type argument must be present, because it is lowercased before encoding; the other
        // values are passed as they are stored.
        nvps.add(new BasicNameValuePair("type", args.getString(KEY_TYPE).toLowerCase()));

        // The pairs are form-encoded as UTF-8 and joined with & in list order. For example catalog
        // "A B", prize "P1", position "2" and type "GOLD" give
        // "catalogCode=A+B&prizeCode=P1&position=2&type=gold".
        String urlParams = URLEncodedUtils.format(nvps, "utf-8");

        return Constants.WEB_VIEW_DIALOG_URL_VOUCHER + "?" + urlParams;
    }
}

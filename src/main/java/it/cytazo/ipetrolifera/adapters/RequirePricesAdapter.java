/*
 * Binds each requested-price entry to a coupon row. The voucher's type decides whether its code
 * appears as a barcode button, a tappable link or plain text. Ownership, expiry and the available
 * codes decide whether the gift, mail and info buttons are enabled. Rows are recycled through a
 * ViewHolder kept in the view's tag, so getView sets visibility, alpha, enabled state and
 * listeners on every pass rather than relying on layout defaults. Barcode and info taps go to the
 * ActivityCallback, mail taps go to the send listener, and gift taps pass the item and the give
 * listener to the callback's gift dialog.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.RequiredPricesDatasource;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class RequirePricesAdapter extends AbstractBaseAdapter<RequiredPricesDatasource.RequiredPrice> {
    /**
     * Receives barcode, info and gift-dialog requests; it is called without a null check, so it
     * must be non-null whenever those views can be tapped.
     */
    private final ActivityCallback mActivityCallback;
    /**
     * May be null, in which case tapping the mail button does nothing.
     */
    private SendVoucherPriceAdapterListener mSendVoucherListener;
    /**
     * Never invoked in this adapter; it is only handed to the callback together with the item when
     * the gift button is tapped.
     */
    private GiveVoucherPriceAdapterListener mGiveVoucherListener;

    public RequirePricesAdapter(Context context, List<RequiredPricesDatasource.RequiredPrice> entries
            , ActivityCallback activityCallback, SendVoucherPriceAdapterListener sendVoucherPriceAdapterListener,
                                GiveVoucherPriceAdapterListener giveVoucherPriceAdapterListener) {
        super(context);
        setItems(entries);
        mActivityCallback = activityCallback;
        mSendVoucherListener = sendVoucherPriceAdapterListener;
        mGiveVoucherListener = giveVoucherPriceAdapterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RequiredPricesDatasource.RequiredPrice voucher = getItem(position);
        ViewHolder viewHolder;

        // On the first use of a row the coupon layout is inflated and its child views are cached
        // in a ViewHolder stored as the tag, so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_coupon, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.couponImg = (ImageView) convertView.findViewById(R.id.coupon_img);

            viewHolder.couponContainer = (RelativeLayout) convertView.findViewById(R.id.coupon_container);
            viewHolder.couponCodeLayout = (RelativeLayout) convertView.findViewById(R.id.coupon_code_layout);
            viewHolder.couponCodeTxt = (TextView) convertView.findViewById(R.id.coupon_code_tv);
            viewHolder.couponBarcodeImg = (ImageView) convertView.findViewById(R.id.coupon_barcode_img);

            viewHolder.giftBtn = (ImageButton) convertView.findViewById(R.id.gift_btn_collapsed);
            viewHolder.emailBtn = (ImageButton) convertView.findViewById(R.id.mail_btn);
            viewHolder.infoBtn = (ImageButton) convertView.findViewById(R.id.info_btn);
            viewHolder.couponRibbon = (ImageView) convertView.findViewById(R.id.coupon_gift_ribbon);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Without a large image URL the bundled placeholder is shown; otherwise the path is
        // appended directly to Constants.IPPREMIA_URL with no separator added.
        if (voucher.getImgUrlBig() == null) {
            viewHolder.couponImg.setImageResource(R.drawable.placeholder_big);
        } else {
            Utils.setImage(mContext, Constants.IPPREMIA_URL + voucher.getImgUrlBig(), viewHolder.couponImg);
        }

        // Code and type are taken only when voucher, code and type are all present; otherwise both
        // stay empty, which falls through to the plain-code branch below and shows an empty text.
        String code = "";
        String type = "";
        if(voucher.getVoucher() != null && voucher.getVoucher().getVoucherCode() != null && voucher.getVoucher().getVoucherType() != null){
            code = voucher.getVoucher().getVoucherCode();
            type = voucher.getVoucher().getVoucherType();
        }

        // Type matching ignores case: "a" or "b" gets the barcode button, with the type passed on
        // to the dialog; "u" treats the code as a URL; anything else, including an empty type,
        // shows the code as text.
        if (type.equalsIgnoreCase("a") || type.equalsIgnoreCase("b")) {
            showBarcodeButton(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, code, type);
        } else if (type.equalsIgnoreCase("u")) {
            showLink(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, code);
        } else {
            showVoucherCode(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, code);
        }

        // Listeners are rebound on every pass so that a recycled row's buttons act on the item now
        // shown, not on the one it held before.
        setupListeners(viewHolder, voucher);

        // Info needs the big image URL and both catalog and prize codes; a disabled button takes
        // no clicks, so the info handler's getVoucher() calls only run after this check has
        // passed.
        if (voucher.getImgUrlBig() != null && voucher.getVoucher() != null && voucher.getVoucher().getCatalogCode() != null && voucher.getVoucher().getPrizeCode() != null) {
            viewHolder.infoBtn.setEnabled(true);
        } else {
            viewHolder.infoBtn.setEnabled(false);
        }

        // Alpha is reset first because an expired item dims the container to 0.5, and the same row
        // may later be reused for an item that has not expired.
        viewHolder.couponContainer.setAlpha(1);
        // Ownership "G", in any case, shows the ribbon, hides the code and disables both mailing
        // and gifting.
        if (voucher.getVoucher() != null && voucher.getVoucher().getOwnership() != null && voucher.getVoucher().getOwnership().equalsIgnoreCase("G")) { //G
            viewHolder.couponRibbon.setVisibility(View.VISIBLE);
            viewHolder.couponCodeLayout.setVisibility(View.GONE);
            viewHolder.emailBtn.setEnabled(false);
            viewHolder.giftBtn.setEnabled(false);
        } else {
            viewHolder.couponRibbon.setVisibility(View.GONE);
            viewHolder.couponCodeLayout.setVisibility(View.VISIBLE);
            viewHolder.giftBtn.setEnabled(true);
            viewHolder.emailBtn.setEnabled(true);

            // Expiration is stored in seconds and multiplied by 1000 to compare with the current
            // milliseconds, so a value of 100 means 100000 ms since the epoch; zero or negative
            // values skip the check, and an expired item is dimmed with mail and gift disabled.
            if (voucher.getVoucher() != null && voucher.getVoucher().getExpirationDate() > 0 && (voucher.getVoucher().getExpirationDate() * 1000L) < Calendar.getInstance().getTimeInMillis()) {
                viewHolder.couponContainer.setAlpha(0.5f);
                viewHolder.emailBtn.setEnabled(false);
                viewHolder.giftBtn.setEnabled(false);
            }
        }

        // Runs after the ownership and expiry branches, so a link-type voucher never keeps an
        // enabled mail button, whatever those branches set.
        if (type.equalsIgnoreCase("u")) {
            viewHolder.emailBtn.setEnabled(false);
        }

        return convertView;
    }

    /**
     * Only the barcode image is shown; tapping it asks the callback for the barcode dialog with
     * the code and type captured for this bind.
     */
    private void showBarcodeButton(ImageView barcodeImageView, TextView codeTextView, final String code, final String type) {
        barcodeImageView.setVisibility(View.VISIBLE);
        codeTextView.setVisibility(View.GONE);
        barcodeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityCallback.showBarcodeDialog(code, type);
            }
        });
    }

    /**
     * Plain-text mode for any type other than barcode or link, including an empty code.
     */
    private void showVoucherCode(ImageView barcodeImageView, TextView codeTextView, String code) {
        barcodeImageView.setVisibility(View.GONE);
        codeTextView.setVisibility(View.VISIBLE);
        codeTextView.setText(code);
        // a recycled row may still carry the link listener set by showLink
        codeTextView.setOnClickListener(null);
    }

    /**
     * A fixed tap prompt replaces the code text, and the code string itself is parsed as the URI
     * opened by the ACTION_VIEW intent.
     */
    private void showLink(ImageView barcodeImageView, TextView codeTextView, final String url) {
        barcodeImageView.setVisibility(View.GONE);
        codeTextView.setVisibility(View.VISIBLE);

        codeTextView.setText("Clicca qui");
        codeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                RequirePricesAdapter.this.mContext.startActivity(i);
            }
        });
    }

    /**
     * Holds the child views, looked up once per inflated row and reused through the view tag.
     */
    class ViewHolder {
        ImageView couponImg;

        RelativeLayout couponContainer;
        RelativeLayout couponCodeLayout;
        TextView couponCodeTxt;
        ImageView couponBarcodeImg;

        ImageButton giftBtn;
        ImageButton emailBtn;
        ImageButton infoBtn;

        ImageView couponRibbon;
    }

    private void setupListeners(ViewHolder viewHolder, final RequiredPricesDatasource.RequiredPrice requiredPrice) {

        viewHolder.emailBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (mSendVoucherListener != null) {
                    mSendVoucherListener.onSendVoucherEvent(requiredPrice);
                }
            }
        });

        viewHolder.infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Passes the prize code first, then the catalog code, followed by the fixed "SERV"
                // and "voucher" arguments.
                mActivityCallback.showInfoDialog(requiredPrice.getVoucher().getPrizeCode(), requiredPrice.getVoucher().getCatalogCode(), "SERV", "voucher");
            }
        });

        viewHolder.giftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mActivityCallback.showSendGiftDialog(requiredPrice, mGiveVoucherListener);
            }
        });

    }

    /**
     * Notified with the row's item when its mail button is tapped.
     */
    public interface SendVoucherPriceAdapterListener {
        void onSendVoucherEvent(RequiredPricesDatasource.RequiredPrice requiredPrice);
    }

    /**
     * Carries the item together with a giftee and a message; here it is only passed to
     * ActivityCallback.showSendGiftDialog.
     */
    public interface GiveVoucherPriceAdapterListener {
        void onGiveVoucherEvent(RequiredPricesDatasource.RequiredPrice requiredPrice, String giftee, String giftMessage);
    }
}

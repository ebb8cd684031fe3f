/*
 * Binds each coupon to a reusable row: a cached image, a code area chosen by voucher type
 * (barcode, link or plain text), and info, email and gift buttons whose enabled state depends on
 * the voucher's data, ownership and expiry. getView resolves the type first, then the display
 * helpers set visibility and click handlers, then setupListeners rebinds the button handlers to
 * the current item. Clicks are routed to the ActivityCallback, or to the optional send listener.
 * Because rows are recycled, each bind sets every visibility, alpha and enabled flag again instead
 * of relying on defaults.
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
import it.cytazo.ipetrolifera.datasources.MyCouponDatasource.MyCoupon;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class CouponListAdapter extends AbstractBaseAdapter<MyCoupon> {

    /**
     * Either listener may be null: the send listener is checked before each call, and the give
     * listener is passed unchanged to the gift dialog.
     */
    private SendVoucherCouponAdapterListener mSendVoucherListener;
    private GiveVoucherCouponAdapterListener mGiveVoucherListener;
    /**
     * Used for the barcode, info and gift dialogs and called without a null check, so it must be
     * non-null whenever a row can be clicked.
     */
    private final ActivityCallback mActivityCallback;

    public CouponListAdapter(Context context, List<MyCoupon> data, ActivityCallback activityCallback, SendVoucherCouponAdapterListener sendVoucherListener, GiveVoucherCouponAdapterListener giveVoucherCouponAdapterListener) {
        super(context);
        setItems(data);
        mActivityCallback = activityCallback;
        this.mSendVoucherListener = sendVoucherListener;
        this.mGiveVoucherListener = giveVoucherCouponAdapterListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MyCoupon item = getItem(position);
        ViewHolder viewHolder;

        // Views are looked up only when a row is first inflated and are cached in its tag; a
        // recycled row reuses the holder but keeps whatever state its previous item left behind.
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

        if (item.getImgUrlBig() == null) {
          viewHolder.couponImg.setImageResource(R.drawable.placeholder_big);
        } else {
          // If the view has no drawable right after this call, it falls back to the placeholder so
          // an empty image never shows.
          Utils.setImage(mContext, Constants.IPPREMIA_URL + item.getImgUrlBig(), viewHolder.couponImg);
          if (viewHolder.couponImg.getDrawable() == null) {
              viewHolder.couponImg.setImageResource(R.drawable.placeholder_big);
          }
        }

        // Empty defaults keep the equalsIgnoreCase checks below from running on null. Code and
        // type are taken only as a pair, so a voucher missing either one falls through to
        // showVoucherCode with empty text.
        String voucherCode = "";
        String voucherType = "";
        if ((item.getVoucher() != null) && (item.getVoucher().getVoucherCode() != null) && (item.getVoucher().getVoucherType() != null)) {
                voucherCode = item.getVoucher().getVoucherCode();
                voucherType = item.getVoucher().getVoucherType();
        }

        // Type comparisons ignore case, so "A" and "a" both select the barcode view.
        if ( (voucherType.equalsIgnoreCase("a")) || (voucherType.equalsIgnoreCase("b")) ) {
            showBarcodeButton(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, voucherCode, voucherType);
        } else if ( (voucherType.equalsIgnoreCase("u")) ) {
            showLink(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, voucherCode);
        } else {
            showVoucherCode(viewHolder.couponBarcodeImg, viewHolder.couponCodeTxt, voucherCode);
        }

        // Handlers are rebound on every bind because they capture the current item; a recycled row
        // would otherwise act on its previous coupon.
        setupListeners(viewHolder, item);

    // The info handler reads the prize and catalog codes from the voucher, so the button is
    // enabled only when both exist.
    if ( (item.getVoucher() != null) && (item.getVoucher().getCatalogCode() != null) && (item.getVoucher().getPrizeCode() != null) ) {
      viewHolder.infoBtn.setEnabled(true);
    } else {
      viewHolder.infoBtn.setEnabled(false);
    }

        // Alpha is reset first so a recycled row that was dimmed for expiry does not stay faded.
        viewHolder.couponContainer.setAlpha(1f);
        // With ownership "G", the code area is hidden and email and gift are disabled, and the
        // expiry check below is skipped.
        if ( (item.getVoucher() != null) && (item.getVoucher().getOwnership() != null) && (item.getVoucher().getOwnership().equalsIgnoreCase("G")) ) {
            viewHolder.couponRibbon.setVisibility(View.VISIBLE);
            viewHolder.couponCodeLayout.setVisibility(View.GONE);
            viewHolder.emailBtn.setEnabled(false);
            viewHolder.giftBtn.setEnabled(false);
        } else {
            viewHolder.couponRibbon.setVisibility(View.GONE);
            viewHolder.couponCodeLayout.setVisibility(View.VISIBLE);
            viewHolder.giftBtn.setEnabled(true);
            viewHolder.emailBtn.setEnabled(true);
            // The expiry date is multiplied by 1000 before it is compared with the current time in
            // milliseconds, so it is read as seconds: a value of 1,000 becomes 1,000,000 ms. A
            // value of 0 or below is never treated as expired.
            if ( (item.getVoucher() != null) && (item.getVoucher().getExpirationDate() > 0) && ((item.getVoucher().getExpirationDate()*1000) < Calendar.getInstance().getTimeInMillis()) ) {
                viewHolder.couponContainer.setAlpha(0.5f);
                viewHolder.emailBtn.setEnabled(false);
                viewHolder.giftBtn.setEnabled(false);
            }
        }
        // Applied last, so a "u" voucher's email button stays disabled even after the ownership
        // branch enabled it.
        if ((voucherType.equalsIgnoreCase("u"))) {
            viewHolder.emailBtn.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Hides the text and shows the barcode image; tapping it passes the code and type to the
     * barcode dialog.
     */
    private void showBarcodeButton(ImageView couponBarcodeImg, TextView couponCodeTxt, final String voucherCode,
            final String voucherType) {
        couponBarcodeImg.setVisibility(View.VISIBLE);
        couponCodeTxt.setVisibility(View.GONE);
        couponBarcodeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityCallback.showBarcodeDialog(voucherCode, voucherType);
            }
        });
    }

    /**
     * Shows the code as plain text with the barcode hidden; a hidden barcode image receives no
     * clicks, so its old handler needs no clearing.
     */
    private void showVoucherCode(ImageView couponBarcodeImg, TextView couponCodeTxt, final String voucherCode) {
        couponBarcodeImg.setVisibility(View.GONE);
        couponCodeTxt.setVisibility(View.VISIBLE);
        couponCodeTxt.setText(voucherCode);
        // a recycled row may still carry the link listener set by showLink
        couponCodeTxt.setOnClickListener(null);
    }

    /**
     * The email button has a null-safe path. Info and gift go straight to the activity callback,
     * and gift hands over the give listener.
     */
    private void setupListeners(ViewHolder viewHolder, final MyCoupon item) {
        viewHolder.emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSendVoucherListener != null) {
                    mSendVoucherListener.onSendVoucherEvent(item);
                }
            }
        });

        viewHolder.infoBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mActivityCallback.showInfoDialog(
                        item.getVoucher().getPrizeCode(),
                        item.getVoucher().getCatalogCode(),
                        "SELF",
                        "voucher");
            }
        });

        viewHolder.giftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mActivityCallback.showSendGiftDialog(item, mGiveVoucherListener);
            }
        });
    }

    /**
     * The voucher code is used as the URI of an ACTION_VIEW intent, started from the adapter's
     * context when the label is tapped.
     */
    private void showLink(ImageView couponBarcodeImg, TextView couponCodeTxt, final String link) {
        couponBarcodeImg.setVisibility(View.GONE);
        couponCodeTxt.setVisibility(View.VISIBLE);
        couponCodeTxt.setText("Clicca qui");
        couponCodeTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(link));
                mContext.startActivity(i);
            }
        });
    }

    /**
     * Holds the views of one row, stored in its tag so a recycled row skips findViewById.
     */
    class ViewHolder {
        ImageView couponImg;
        RelativeLayout couponContainer;
        RelativeLayout couponCodeLayout;
        TextView couponCodeTxt;
        ImageView couponBarcodeImg;
        ImageButton infoBtn;
        ImageButton emailBtn;
        ImageButton giftBtn;
        ImageView couponRibbon;
    }

    public interface SendVoucherCouponAdapterListener {
        void onSendVoucherEvent(MyCoupon coupon);
    }

    /**
     * Carries the coupon together with the recipient's name and mail address.
     */
    public interface GiveVoucherCouponAdapterListener {
        void onGiveVoucherEvent(MyCoupon coupon, String toName, String toMail);
    }

}

/*
 * Shows a barcode image and its code text in a dialog. newInstance stores the code and the type in
 * the arguments, and onCreate copies them into fields. onViewCreated binds the views, then
 * setupListeners uses those fields to choose the format and render the bitmap with ZXing. While
 * encoding runs, the host's custom loading indicator is shown and hidden through
 * mActivityCallback.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import it.cytazo.ipetrolifera.R;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeDialog extends BaseDialogFragment {

    /**
     * Tag taken from the class name, for use when showing or finding the dialog.
     */
    public static final String TAG = BarcodeDialog.class.getName();
    private static final String BUNDLE_BARCODE_CODE = "bundle_barcode_code";
    private static final String BUNDLE_BARCODE_TYPE = "bundle_barcode_type";

    private String barcodeCode;
    private String barcodeType;

    private ImageView mUndoBtn;
    private ImageView barcodeImg;
    private TextView barcodeTxt;


    public static BarcodeDialog newInstance(String code, String type) {
        BarcodeDialog frg = new BarcodeDialog();

        Bundle args = new Bundle();
        args.putString(BUNDLE_BARCODE_CODE, code);
        args.putString(BUNDLE_BARCODE_TYPE, type);
        frg.setArguments(args);

        return frg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments().containsKey(BUNDLE_BARCODE_CODE)
                || getArguments().containsKey(BUNDLE_BARCODE_TYPE)) {

            barcodeCode = getArguments().getString(BUNDLE_BARCODE_CODE);
            barcodeType = getArguments().getString(BUNDLE_BARCODE_TYPE);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the custom style with no title bar; the back key or a tap outside the window
        // cancels it.
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_outer_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Even a null listener marks the inner area clickable, so taps inside the card are
        // consumed instead of reaching the outer area and dismissing the dialog.
        view.findViewById(R.id.dialog_inner_area).setOnClickListener(null);

        mUndoBtn        = (ImageView) view.findViewById(R.id.icon_close);
        barcodeImg      = (ImageView) view.findViewById(R.id.dialog_barcode_img);
        barcodeTxt      = (TextView)  view.findViewById(R.id.dialog_barcode_tv);

        setupListeners();
    }

    private void setupListeners() {
        mUndoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        barcodeTxt.setText(barcodeCode);

        BarcodeFormat format;
        // Requests a height of 1 and the width from the barcode_width dimension; the bitmap is
        // later built from the matrix's actual size, which the writer may return different from
        // these.
        int barcodeImgHeight = 1;
        int barcodeImgWight = getResources().getDimensionPixelSize(R.dimen.barcode_width);
        // Type "a", in any case (so "A" too), selects EAN-13; every other type falls back to Code
        // 128.
        if(barcodeType.equalsIgnoreCase("a")) {
            format = BarcodeFormat.EAN_13;
        } else {
            format = BarcodeFormat.CODE_128;
        }
        Bitmap bitmap = encodeAsBitmap(barcodeCode, format, barcodeImgWight, barcodeImgHeight);
        barcodeImg.setImageBitmap(bitmap);

    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_barcode;
    }

    /**
     * Renders the contents as a black-and-white bitmap. Null contents return null before the
     * loading indicator is shown, and an encoding failure hides the indicator before returning
     * null, so the indicator is hidden on every path that showed it.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        if (contents == null) {
            return null;
        }

        mActivityCallback.showCustomLoading();

        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // Asks the writer to encode the text as UTF-8.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

        MultiFormatWriter writer = new MultiFormatWriter();
        Bitmap bitmap = null;
        BitMatrix result;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException | WriterException e) {
            mActivityCallback.hideCustomLoading();
            return bitmap;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major buffer where the pixel at (x, y) sits at index y*width + x; for example, with
        // width 300, pixel (5, 2) is at index 605.
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules take the black colour resource and unset ones take white.
                pixels[offset + x] = result.get(x, y) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white);
            }
        }

        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the buffer has no padding between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        mActivityCallback.hideCustomLoading();

        return bitmap;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

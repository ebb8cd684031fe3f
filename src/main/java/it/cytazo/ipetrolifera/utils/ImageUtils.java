package it.cytazo.ipetrolifera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * Common image conversion utils.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Converts the given {@link android.graphics.Bitmap} to grayscale.
     *
     * @param src image to be converted
     * @return Converted image.
     */
    public static Bitmap convertToGrayscale(Bitmap src) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);

        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);

        // Works on a mutable ARGB_8888 copy, so src is left unchanged. The copy is then drawn onto
        // itself through the zero-saturation filter.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setColorFilter(colorMatrixFilter);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(result, 0, 0, paint);

        return result;
    }

    /**
     * Adapts a baseline (in hdpi) {@link android.graphics.Bitmap} in the given size to the current display density.
     *
     * @param init image to be adapted
     * @return Converted image.
     */
    public static Bitmap adaptHdpiBitmapToCurrentDensity(Context context, Bitmap init) {

        if (init == null)
            return null;

        double iHeight = init.getHeight();
        double iWidth = init.getWidth();
        // Dividing by 1.5 turns hdpi pixels into dp, and convertDipToPx then scales them for this
        // screen. Example: a 300x150 bitmap at density 2.0 gives 200x100 dp, then 400x200 px.
        int ihdpi_height = (int) (iHeight / 1.5);
        int ihdpi_width = (int) (iWidth / 1.5);

        int cnvted_height = ImageUtils.convertDipToPx(context, ihdpi_height);
        int cnvted_width = ImageUtils.convertDipToPx(context, ihdpi_width);

        int maxwidth = context.getResources().getDisplayMetrics().widthPixels;
        int maxheight = context.getResources().getDisplayMetrics().heightPixels;

        // Each clamp keeps the aspect ratio: 400x200 on a screen 360 px wide becomes 360x180.
        // Width is clamped first, then height.
        if (cnvted_width > maxwidth) {
            int swap = cnvted_width;
            cnvted_width = maxwidth;
            cnvted_height = (int) (cnvted_height * ((double) maxwidth / swap));
        }


        if (cnvted_height > maxheight) {
            int swap = cnvted_height;
            cnvted_height = maxheight;
            cnvted_width = (int) (cnvted_width * ((double) maxheight / swap));
        }


        // Scaled without bilinear filtering. init is not recycled here.
        init = Bitmap.createScaledBitmap(init, cnvted_width, cnvted_height, false);

        return init;
    }

    /**
     * Divides a dimension given in pixels by the display density, truncated to an int: 15 px at
     * density 1.5 gives 10 dp.
     *
     * @param px dimension in pixels
     * @return The dimension in dp.
     */
    public static int convertPxToDip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public static int convertDipToPx(Context context, float px) {
        // Multiplies by the display density and truncates: 10 dp at density 1.5 gives 15 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources().getDisplayMetrics());
    }

    @SuppressLint("NewApi")
    public static void setImageBackground(Drawable drawable, View view) {
        // setBackground exists from API 16. Older versions fall back to setBackgroundDrawable,
        // hence the lint suppression.
        if (android.os.Build.VERSION.SDK_INT > 15)
            view.setBackground(drawable);
        else
            view.setBackgroundDrawable(drawable);

    }

}

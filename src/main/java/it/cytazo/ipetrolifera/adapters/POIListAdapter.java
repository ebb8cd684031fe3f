/*
 * Binds each store in a list to a row showing its name, street, zip code, a brand logo, a
 * favourite marker and its distance from a reference point fixed at construction. The constructor
 * stores the items and the point and reads colours, text sizes and a one-decimal number format
 * once, so getView only reuses them. getView recycles rows through a ViewHolder kept in the view
 * tag, computes the distance from the store's latitude and longitude strings and renders it as a
 * large bold number above a smaller "km" label.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Location;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.DistanceUtils;

import java.text.NumberFormat;
import java.util.List;

/**
 * Lista di distributori.
 */
public class POIListAdapter extends AbstractBaseAdapter<Store> {

    /**
     * Reference latitude for every distance; it is final, so a new reference point needs a new
     * adapter.
     */
    private final double mLatitude;

    private final double mLongitude;

    private int mPreferredColor;
    private int mDistanceSize;
    private int mKmSize;
    private final NumberFormat mNumberFormat;

    public POIListAdapter(Context context, List<Store> items, double latitude,
            double longitude) {
        super(context);

        setItems(items);
        mLatitude = latitude;
        mLongitude = longitude;

        // Resources are read once here rather than once per row; getDimensionPixelSize already
        // converts the sizes to whole pixels.
        Resources r = mContext.getResources();
        mPreferredColor = r.getColor(R.color.prefferred_bg);
        mDistanceSize = r.getDimensionPixelSize(R.dimen.distance_size);
        mKmSize = r.getDimensionPixelSize(R.dimen.km_size);

        // Default-locale format forced to exactly one decimal digit, so 3 shows as "3.0" and 12.34
        // as "12.3", with the decimal separator following the locale, e.g. "12,3" in Italian.
        mNumberFormat = NumberFormat.getNumberInstance();
        mNumberFormat.setMaximumFractionDigits(1);
        mNumberFormat.setMinimumFractionDigits(1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // No recycled row, so inflate it and look up the child views once, caching them in the
        // holder stored as the tag; recycled rows get the holder back from the tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_store, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);

            // Item menu
            holder.row = (FrameLayout) convertView
                    .findViewById(R.id.store_row_container);
            holder.star = (ImageView) convertView.findViewById(R.id.star);
            holder.logoPV = (ImageView) convertView
                    .findViewById(R.id.item_store_image_logo_pv);
            holder.menuText = (TextView) convertView
                    .findViewById(R.id.menu_text);
            holder.menuAddress = (TextView) convertView
                    .findViewById(R.id.address);
            holder.menuCap = (TextView) convertView.findViewById(R.id.cap);
            holder.distanceTv = (TextView) convertView
                    .findViewById(R.id.distance_text);
        }
        else {

            holder = (ViewHolder) convertView.getTag();
        }

        Store store = getItem(position);

        // Both branches set both background and star, because a recycled row still carries the
        // previous store's look; the preference is read on every bind, so changes show when rows
        // are redrawn.
        if (Preferences.getInstance().isPreferredStoreId(store.getId())) {

            holder.row.setBackgroundColor(mPreferredColor);
            holder.star.setImageResource(R.drawable.ico_preferiti_yellow);
        }
        else {

            holder.row.setBackgroundColor(Color.WHITE);
            holder.star.setImageResource(R.drawable.ico_preferiti_grey);
        }

        // Case-insensitive match, so "Matic" or "MATIC" also get matic_logo; any other type falls
        // back to ip_logo.
        if (store.getType().equalsIgnoreCase("matic")) {

            holder.logoPV.setImageResource(R.drawable.matic_logo);
        }
        else {

            holder.logoPV.setImageResource(R.drawable.ip_logo);
        }

        holder.menuText.setText(store.getName());

        holder.menuAddress.setText(store.getStreet());

        holder.menuCap.setText(store.getZipCode());

        Location loc = store.getLocation();
        String latStr = loc.getLat();
        String lonStr = loc.getLon();

        // Coordinates arrive as strings; a malformed value makes parseDouble throw
        // NumberFormatException and the row fails to bind.
        double storeLat = Double.parseDouble(latStr);
        double storeLon = Double.parseDouble(lonStr);

        // Calcola distanza
        double distance = DistanceUtils.calculateDistance(storeLat, storeLon,
                mLatitude, mLongitude);

        // Example: distance 12.34 gives "12.3\nkm", seven characters; the last two are "km", so
        // everything before them, the newline included, is the number part.
        String formatted = mNumberFormat.format(distance) + "\nkm";

        SpannableStringBuilder dist = new SpannableStringBuilder(formatted);

        int distanceSize = mDistanceSize;

        // The number part shrinks as it gains digits: full size under 100, 75% from 100 to under
        // 1000, 55% from 1000 up. The compound assignment truncates back to int, so a size of 45
        // becomes 33 (33.75) or 24 (24.75).
        if (distance < 100) {

            distanceSize = mDistanceSize;
        }
        else {

            if (distance < 1000) {
                distanceSize *= 0.75f;
            }
            else {
                distanceSize *= 0.55f;
            }
        }

        // The number part [0, length-2) is sized and bold; the last two characters [length-2,
        // length) get the fixed km size.
        dist.setSpan(new AbsoluteSizeSpan(distanceSize), 0,
                formatted.length() - 2, 0);
        dist.setSpan(new StyleSpan(Typeface.BOLD), 0, formatted.length() - 2, 0);
        dist.setSpan(
                new AbsoluteSizeSpan(mKmSize),
                formatted.length() - 2,
                formatted.length(),
                0);
        holder.distanceTv.setText(dist);

        return convertView;
    }

    class ViewHolder {

        FrameLayout row;
        ImageView star;
        ImageView logoPV;
        TextView menuText;
        TextView menuAddress;
        TextView menuCap;
        TextView distanceTv;
    }
}

/*
 * Builds one list row per transaction, choosing among several row layouts by the transaction's
 * operation code. getView picks a layout helper; each helper reuses the recycled row only when its
 * tag is that helper's own holder class, and otherwise inflates a fresh layout and caches its
 * child views in a new holder stored as the tag. After the helper returns, getView fills the two
 * views every holder shares: the icon, looked up by operation code, and the formatted date. filter
 * swaps in a new item list and tells the list to redraw, and mInflater and mContext come from the
 * base adapter.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Response.GetTransactionsResponse;
import it.cytazo.ipetrolifera.utils.StringUtils;
import it.cytazo.ipetrolifera.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * List adapter for transaction rows, whose item list is held and served by the base adapter
 * through setItems and getItem.
 */
public class TransactionsListAdapter extends AbstractBaseAdapter<GetTransactionsResponse.Transaction> {
    /**
     * Formats day, full month name and four-digit year in the default locale; one static instance
     * serves every row.
     */
    private static final SimpleDateFormat mSDF = new SimpleDateFormat("dd MMMM yyyy");

    /**
     * The given list becomes the adapter's items through setItems, the same path filter uses
     * later.
     */
    public TransactionsListAdapter(Context context, List<GetTransactionsResponse.Transaction> transactions) {
        super(context);
        setItems(transactions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GetTransactionsResponse.Transaction transaction = getItem(position);
        View result;

        // the item layout depends on the operation code
        final String type = transaction.getOperationCode();
        // P6 and P7 share the type 1 layout and differ only in the title string passed in.
        if ("P6".equals(type)) {
            result = getView_type1(convertView, parent, transaction, R.string.self_redemption_item_title);

        } else if ("P7".equals(type)) {
            result = getView_type1(convertView, parent, transaction, R.string.self_redemption_concorso_item_title);

        } else if ("C0".equals(type) || "C6".equals(type)) {
            // C0 and C6 both use the type 7 row showing station address, points and operation
            // name.
            result = getView_type_7(convertView, parent ,transaction);
        } else if ("C9".equals(type)) {
            result = getView_type_6(convertView, parent, transaction);
        } else if ("P1".equals(type)) {
            result = getView_type1Bis(convertView, parent, transaction, R.string.prize_received_label);

        } else if ("B1".equals(type)) {
            result = getView_type2(convertView, parent, transaction);

        } else if ("YR".equals(type)) {
            // YR and TR are drawn identically by the type 3 helper.
            result = getView_type3(convertView, parent, transaction);

        } else if ("TR".equals(type)) {
            result = getView_type3(convertView, parent, transaction);

        } else if ("TD".equals(type)) {
            result = getView_type4(convertView, parent, transaction);

        } else if (Constants.OPERATION_CODES_MIXED_OTHER_OPERATIONS.contains(type)) {
            result = getView_type5(convertView, parent, transaction);

        } else if ("D1".equalsIgnoreCase(type)) {
            result = getView_type_9(convertView, parent, transaction);
        } else {
            // Any other code, including one the app does not know yet, gets the plain type 8 row
            // with just the operation name.
            result = getView_type_8(convertView, parent, transaction);
        }

        // A code absent from the map yields null, so 0 is passed and the icon is left without an
        // image instead of keeping the one from a recycled row.
        Integer iconResId = Constants.OPERATION_CODE_2_ICONRES_ID_MAP.get(transaction.getOperationCode());
        ((AbstractViewHolder)result.getTag()).icon.setImageResource(iconResId == null ? 0 : iconResId);

        // The timestamp is in seconds and is scaled to milliseconds; the 1000L makes the product a
        // long, so 1,600,000,000 s becomes 1,600,000,000,000 ms instead of overflowing int.
        // DateFormat.format(Object) accepts the boxed Long as a Number.
        String date = StringUtils.capitalize(mSDF.format(transaction.getDateTime() * 1000L));
        ((AbstractViewHolder)result.getTag()).date.setText(date);
        return result;
    }

    /**
     * The instanceof test guards reuse, because a recycled row may have been built by another
     * helper; a null convertView or a foreign tag both lead to inflating item_type_1.
     */
    private View getView_type1(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction, int labelResId) {
        ViewHolder_type_1 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_1) {
            holder = (ViewHolder_type_1)convertView.getTag();

        } else {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // while leaving it to the list to attach it.
            convertView = mInflater.inflate(R.layout.item_type_1, parent, false);
            holder = new ViewHolder_type_1();
            // Storing the holder as the tag lets later reuse skip the findViewById lookups below,
            // and lets getView cast the tag to AbstractViewHolder.
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.itemCode = (TextView) convertView.findViewById(R.id.item_code);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        // setText with an int loads the string resource, so each caller only picks which title id
        // to show.
        holder.itemTitle.setText(labelResId);
        holder.itemCode.setText(transaction.getVoucherCode());
        return convertView;
    }



    /**
     * Uses the same item_type_1 layout as getView_type1 but a separate holder class, so rows built
     * here and rows built there are never recycled into each other; that keeps the bold red text
     * and hidden code below from reaching a type 1 row.
     */
    private View getView_type1Bis(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction, int labelResId) {
        ViewHolder_type_1_Bis holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_1_Bis) {
            holder = (ViewHolder_type_1_Bis)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_1, parent, false);
            holder = new ViewHolder_type_1_Bis();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.itemCodiceBuono = (TextView) convertView.findViewById(R.id.item_codice_buono);
            holder.itemCode = (TextView) convertView.findViewById(R.id.item_code);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        holder.itemTitle.setText(labelResId);
        // Reads the first advantages entry as an InnerEntry and shows its value with " Punti"; a
        // P1 transaction must therefore carry at least one entry of that class, since get(0) and
        // the cast throw otherwise. For a value of 250 the text is "250 Punti".
        holder.itemCodiceBuono.setText(String.valueOf(((GetTransactionsResponse.Transaction.EntryValueAsInteger.InnerEntry)(transaction.getAdvantages().getEntry().get(0))).getValue()) + " Punti");
        holder.itemCodiceBuono.setTypeface(null, Typeface.BOLD);
        holder.itemCodiceBuono.setTextColor(mContext.getResources().getColor(R.color.red_text));
        // The voucher code view is hidden on every bind, so a reused P1 row never shows it.
        holder.itemCode.setVisibility(View.GONE);
        return convertView;
    }

    //returning only points
    private View getView_type2(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_2 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_2) {
            holder = (ViewHolder_type_2)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_2, parent, false);
            holder = new ViewHolder_type_2();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.fuelPoints = (TextView) convertView.findViewById(R.id.fuel_points);
            holder.prizePoints = (TextView) convertView.findViewById(R.id.prize_points);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        // Each point line is hidden when its balance is null and shown otherwise; both branches
        // set visibility because a recycled row may still carry the previous transaction's state.
        // Appending "" turns the value into text, so a balance of 120 is formatted as "120".
        if (transaction.getBalanceQualifying() != null) {
            holder.fuelPoints.setText(String.format(mContext.getString(R.string.format_fuel_points), transaction.getBalanceQualifying()+""));
            holder.fuelPoints.setVisibility(View.VISIBLE);
        } else {
            holder.fuelPoints.setVisibility(View.GONE);
        }

        if (transaction.getBalanceStandard() != null) {
            holder.prizePoints.setText(String.format(mContext.getString(R.string.format_prize_points), transaction.getBalanceStandard()+""));
            holder.prizePoints.setVisibility(View.VISIBLE);
        } else {
            holder.prizePoints.setVisibility(View.GONE);
        }

        return convertView;
    }



    //returning title & points
    private View getView_type3(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_3 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_3) {
            holder = (ViewHolder_type_3)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_3, parent, false);
            holder = new ViewHolder_type_3();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.fuelPoints = (TextView) convertView.findViewById(R.id.fuel_points);
            holder.prizePoints = (TextView) convertView.findViewById(R.id.prize_points);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        // The title comes from the server-supplied operation name, not from a resource as in the
        // type 1 rows.
        holder.itemTitle.setText(transaction.getOperationName());

        if (transaction.getBalanceQualifying() != null) {
            holder.fuelPoints.setText(String.format(mContext.getString(R.string.format_fuel_points), transaction.getBalanceQualifying()+""));
            holder.fuelPoints.setVisibility(View.VISIBLE);
        } else {
            holder.fuelPoints.setVisibility(View.GONE);
        }

        if (transaction.getBalanceStandard() != null) {
            holder.prizePoints.setText(String.format(mContext.getString(R.string.format_prize_points), transaction.getBalanceStandard()+""));
            holder.prizePoints.setVisibility(View.VISIBLE);
        } else {
            holder.prizePoints.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Same binding as getView_type3 but on the item_type_4 layout and its own holder class, so TD
     * rows are not mixed with YR and TR rows on reuse.
     */
    private View getView_type4(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_4 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_4) {
            holder = (ViewHolder_type_4)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_4, parent, false);
            holder = new ViewHolder_type_4();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
            holder.fuelPoints = (TextView) convertView.findViewById(R.id.fuel_points);
            holder.prizePoints = (TextView) convertView.findViewById(R.id.prize_points);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        holder.itemTitle.setText(transaction.getOperationName());

        if (transaction.getBalanceQualifying() != null) {
            holder.fuelPoints.setText(String.format(mContext.getString(R.string.format_fuel_points), transaction.getBalanceQualifying()+""));
            holder.fuelPoints.setVisibility(View.VISIBLE);
        } else {
            holder.fuelPoints.setVisibility(View.GONE);
        }

        if (transaction.getBalanceStandard() != null) {
            holder.prizePoints.setText(String.format(mContext.getString(R.string.format_prize_points), transaction.getBalanceStandard()+""));
            holder.prizePoints.setVisibility(View.VISIBLE);
        } else {
            holder.prizePoints.setVisibility(View.GONE);
        }


        return convertView;
    }

    //returning title and/or points and/or amount
    private View getView_type5(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_5 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_5) {
            holder = (ViewHolder_type_5)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_5, parent, false);
            holder = new ViewHolder_type_5();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.title = (TextView) convertView.findViewById(R.id.fuel_title);
            holder.fuelPoints = (TextView) convertView.findViewById(R.id.fuel_points);
            holder.prizePoints = (TextView) convertView.findViewById(R.id.prize_points);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        if (transaction.getBalanceQualifying() != null) {
            holder.fuelPoints.setText(String.format(mContext.getString(R.string.format_fuel_points), transaction.getBalanceQualifying()+""));
            holder.fuelPoints.setVisibility(View.VISIBLE);
        } else {
            holder.fuelPoints.setVisibility(View.GONE);
        }

        if (transaction.getBalanceStandard() != null) {
            holder.prizePoints.setText(String.format(mContext.getString(R.string.format_prize_points), transaction.getBalanceStandard()+""));
            holder.prizePoints.setVisibility(View.VISIBLE);

        } else if (transaction.getAmount() != 0) {
            // The amount is cast to int, dropping the fraction, so 12.75 is shown as "12 €" inside
            // the refuel string; an amount of exactly 0 with no standard balance hides the line.
            holder.prizePoints.setText(mContext.getString(R.string.rifornimento_with_amount, String.valueOf((int)transaction.getAmount())+" €"));
            holder.prizePoints.setVisibility(View.VISIBLE);

        } else {
            holder.prizePoints.setVisibility(View.GONE);
        }

        // This block must run after the two above, since it reads the visibility they just set;
        // with a bonus code the bonus name appears and the points are plain, without one the title
        // is hidden and the points are bold. A hidden line keeps its old typeface, which is reset
        // the next time it is shown.
        if (Utils.isNotNullOrEmpty(transaction.getBonusCode())) {
            holder.title.setText(transaction.getBonusName());
            holder.title.setVisibility(View.VISIBLE);
            if (holder.fuelPoints.getVisibility() == View.VISIBLE) {
                holder.fuelPoints.setTypeface(null, Typeface.NORMAL);
            }
            if (holder.prizePoints.getVisibility() == View.VISIBLE) {
                holder.prizePoints.setTypeface(null, Typeface.NORMAL);
            }

        } else {
            holder.title.setVisibility(View.GONE);
            if (holder.fuelPoints.getVisibility() == View.VISIBLE) {
                holder.fuelPoints.setTypeface(null, Typeface.BOLD);
            }
            if (holder.prizePoints.getVisibility() == View.VISIBLE) {
                holder.prizePoints.setTypeface(null, Typeface.BOLD);
            }
        }


        return convertView;
    }

    /**
     * Self-service refuel row showing the station address and the whole-euro amount.
     */
    private View getView_type_6(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_6 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_6) {
            holder = (ViewHolder_type_6)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_6, parent, false);
            holder = new ViewHolder_type_6();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.stationAddress = (TextView) convertView.findViewById(R.id.self_fuel_station_ddress_tv);
            holder.amount = (TextView) convertView.findViewById(R.id.self_fuel_amount_tv);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        holder.stationAddress.setText(transaction.getStationAddress());
        // As in the type 5 fallback the amount is truncated to int before " €" is appended, but
        // here it is shown even when it is 0.
        holder.amount.setText(mContext.getString(R.string.rifornimento_with_amount, String.valueOf((int)transaction.getAmount())+" €"));

        return convertView;
    }

    /**
     * Row for C0 and C6 operations with station address, standard points and operation name.
     */
    private View getView_type_7(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_7 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_7) {
            holder = (ViewHolder_type_7)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_7, parent, false);
            holder = new ViewHolder_type_7();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.stationAddress = (TextView) convertView.findViewById(R.id.served_fuel_item_station_address_tv);
            holder.amount = (TextView) convertView.findViewById(R.id.served_fuel_item_amount_tv);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
            holder.refuel = (TextView) convertView.findViewById(R.id.textView_item_type_7_refuel);
        }

        holder.stationAddress.setText(transaction.getStationAddress());
        // C0 and C6 rows are expected to carry a standard balance, since intValue() is called
        // without a null check; its integer value is followed by " Punti Premio".
        holder.amount.setText(transaction.getBalanceStandard().intValue() + " Punti Premio");
        holder.refuel.setText(transaction.getOperationName());

        return convertView;
    }

    /**
     * Fallback row for any unmatched code, showing only the operation name.
     */
    private View getView_type_8(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_8 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_8) {
            holder = (ViewHolder_type_8)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_8, parent, false);
            holder = new ViewHolder_type_8();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        holder.itemName.setText(transaction.getOperationName());

        return convertView;
    }

    /**
     * Same content as the type 8 row but on item_type_9 with its own holder class, so D1 rows and
     * fallback rows never reuse each other's views.
     */
    private View getView_type_9(View convertView, final ViewGroup parent, final GetTransactionsResponse.Transaction transaction) {
        ViewHolder_type_9 holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolder_type_9) {
            holder = (ViewHolder_type_9)convertView.getTag();

        } else {
            convertView = mInflater.inflate(R.layout.item_type_9, parent, false);
            holder = new ViewHolder_type_9();
            convertView.setTag(holder);

            holder.icon = (ImageView) convertView.findViewById(R.id.voucher_icon);
            holder.itemName = (TextView) convertView.findViewById(R.id.itemName);
            holder.date = (TextView) convertView.findViewById(R.id.date_text);
        }

        holder.itemName.setText(transaction.getOperationName());
        return convertView;
    }

    /**
     * Replacing the items alone would leave the list showing stale rows; notifyDataSetChanged
     * makes it call getView again for the new list.
     */
    public void filter(List<GetTransactionsResponse.Transaction> transactions) {
        setItems(transactions);
        notifyDataSetChanged();
    }


    ////////////
    /// VIEW HOLDERS

    abstract class AbstractViewHolder {
        /**
         * Every holder inherits these two views, so getView can set the icon and date after any
         * helper without knowing which layout was built.
         */
        ImageView icon;
        TextView  date;
    }

    class ViewHolder_type_1 extends AbstractViewHolder {
        TextView itemTitle;
        TextView itemCode;
    }

    /**
     * itemCode is looked up on bind even though this holder's rows always keep it hidden.
     */
    class ViewHolder_type_1_Bis extends AbstractViewHolder {
        TextView itemTitle;
        TextView itemCode;
        TextView itemCodiceBuono;
    }

    class ViewHolder_type_2 extends AbstractViewHolder {
        TextView fuelPoints;
        TextView prizePoints;

    }

    class ViewHolder_type_3 extends AbstractViewHolder {
        TextView itemTitle;
        TextView fuelPoints;
        TextView prizePoints;

    }

    class ViewHolder_type_4 extends AbstractViewHolder {
        TextView itemTitle;
        TextView fuelPoints;
        TextView prizePoints;

    }

    class ViewHolder_type_5 extends AbstractViewHolder {
        TextView title;
        TextView fuelPoints;
        TextView prizePoints;

    }

    class ViewHolder_type_6 extends AbstractViewHolder {
        TextView stationAddress;
        TextView amount;
    }

    class ViewHolder_type_7 extends AbstractViewHolder {
        TextView stationAddress;
        TextView amount;
        TextView refuel;
    }

    class ViewHolder_type_8 extends AbstractViewHolder {
        TextView itemName;
    }
    /**
     * A distinct class from ViewHolder_type_8 despite identical fields, because the instanceof
     * reuse test depends on holder class, not on field shape.
     */
    class ViewHolder_type_9 extends AbstractViewHolder {
        TextView itemName;
    }

    class OtherOperationsViewHolder extends AbstractViewHolder {
        TextView description;
    }


}

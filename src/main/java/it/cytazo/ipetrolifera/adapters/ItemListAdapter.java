/*
 * Lists services as rows with image, title and description, where the title and description are
 * rendered from HTML. A detail arrow marks services that have a detail view, and section 2 hides
 * the title.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.List;

public class ItemListAdapter extends AbstractBaseAdapter<Service> {

    private int mSection;

    public ItemListAdapter(Context context, List<Service> data, int section) {
        super(context);
        mSection = section;
        setItems(data);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so the views start from
        // the layout's defaults and the arrow never needs resetting.
        View view = mInflater.inflate(R.layout.item_row, parent, false);
        ImageView item_row_image = (ImageView) view.findViewById(R.id.item_row_image);
        TextView item_row_title = (TextView) view.findViewById(R.id.item_row_title);
        TextView item_row_description = (TextView) view.findViewById(R.id.item_row_description);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow_promo);
        Service item = getItem(position);

        // The arrow is made visible only for detail services and otherwise keeps the visibility
        // set in the layout.
        if (item.isDetail()) {
            arrow.setVisibility(View.VISIBLE);
        }

        Picasso.with(mContext).load(item.getUrlImgWithBase()).into(item_row_image);
        item_row_title.setText(Html.fromHtml(item.getName()));
        item_row_description.setText(Html.fromHtml(item.getDescription()));

        // Section 2 shows only the image and description; any other section value keeps the title.
        if (mSection == 2) {
            item_row_title.setVisibility(View.GONE);
        }

        return view;
    }

}

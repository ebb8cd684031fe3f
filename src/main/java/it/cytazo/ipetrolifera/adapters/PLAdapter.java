/*
 * Shows services as grid banners, each image loaded from the base URL joined with the item's
 * banner path. A tap switches to the item's detail fragment through the activity callback, but
 * only for items marked as having detail.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.net.model.Service;

import java.util.List;

public class PLAdapter extends AbstractBaseAdapter<Service> {

    private final ActivityCallback mCallback;

    public PLAdapter(Context context, List<Service> data, ActivityCallback callback) {
        super(context);
        mCallback = callback;
        setItems(data);
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.item_pl_item, parent, false);
        ImageView item_row_image = (ImageView) view.findViewById(R.id.imageview_banner_grid);
        final Service item = getItem(position);
        // A null item leaves the inflated banner with no image and no click handler.
        if (item != null) {
            Picasso.with(mContext).load(Constants.IPPREMIA_URL + item.getImgPV()).into(item_row_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so a banner without detail takes the click but stays
                    // where it is.
                    if (item.isDetail()) {
                        mCallback.switchToItemDetailFragment(item);
                    }
                }
            });
        }

        return view;
    }

}

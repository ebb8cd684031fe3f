/*
 * Catalog list adapter that shows each catalog line as a row with its title and its big image,
 * loaded from the base URL constant plus the line's image path. Rows are recycled through a view
 * holder kept in each row's tag.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.datasources.CatalogDatasource.CatalogLine;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.List;

public class CatalogListAdapter extends AbstractBaseAdapter<CatalogLine> {

    public CatalogListAdapter(Context context, List<CatalogLine> catalogList) {
        super(context);
        setItems(catalogList);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogLine catalogLine = getItem(position);
        ViewHolder viewHolder;

        // Only a newly inflated row looks up its child views; recycled rows take them from the tag
        // set here.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_catalog, parent, false);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.catalog_item_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.catalog_item_title);
            viewHolder.plusBtn = (ImageButton) convertView.findViewById(R.id.catalog_item_plus_btn);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // The full image address is the base URL constant followed by the line's image path.
        Utils.setImage(mContext, Constants.IPPREMIA_URL + catalogLine.getImgUrlBig(), viewHolder.img);
        viewHolder.title.setText(catalogLine.getTitle());

        viewHolder.plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views so getView does not repeat findViewById calls.
     */
    class ViewHolder {
        ImageView img;
        TextView title;
        ImageButton plusBtn;
    }

}

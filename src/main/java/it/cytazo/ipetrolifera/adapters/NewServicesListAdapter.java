/*
 * Shows each service as a single image loaded through a shared disk cache under the app's cache
 * directory. Tapping an image opens a service dialog through the activity callback, but only when
 * the service has a non-empty description.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.common.ActivityCallback;
import it.cytazo.ipetrolifera.fragments.dialogs.ServiceDialogFragment;
import it.cytazo.ipetrolifera.net.model.Service;
import it.open.androidlab.android_cache.CommonAdapterCache;

import java.util.List;

public class NewServicesListAdapter extends AbstractBaseAdapter<Service> {
    private final ActivityCallback mCallback;

    public NewServicesListAdapter(Context context, List<Service> data, ActivityCallback callback) {
        super(context);
        setItems(data);
        mCallback = callback;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {

        // The layout's root view is itself the ImageView, and a new one is inflated on every call,
        // ignoring convertView.
        ImageView imgView = (ImageView) mInflater.inflate(R.layout.item_service, parent, false);

        final Service service = getItem(position);
        String url = service.getUrlImgWithBase();
        CommonAdapterCache.getInstance(mContext.getCacheDir().getAbsolutePath()).fillImageView(imgView, url, 10 * 1000, null);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A missing or empty description makes the tap do nothing, so no empty dialog is
                // shown.
                if (service.getDescription() != null && !service.getDescription().isEmpty()) {
                    ServiceDialogFragment df = ServiceDialogFragment.newInstance(service);
                    mCallback.showDialog(df);
                }
            }
        });


        return imgView;
    }
}

/*
 * Shows each service from the session's service list as a toggleable icon, drawn in color when
 * enabled and in grayscale when disabled. A boolean array parallel to the item list holds the
 * on/off state, and every service starts off. Icons are fetched through the shared image cache,
 * and click handling is wired only once an image has loaded. Each tap notifies the
 * ServicesGridListener, flips the flag and swaps the bitmap. getEnabledServicesCodes then reads
 * the array to collect the codes of the services switched on.
 */
package it.cytazo.ipetrolifera.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.utils.ImageUtils;
import it.open.androidlab.android_cache.CommonAdapterCache;

import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SearchPOIAdapter extends AbstractBaseAdapter<Service> {

    /**
     * Indexed by adapter position and sized once from the item count at construction.
     */
    private boolean[] mServicesStatus;
    private ServicesGridListener listener;

    /**
     * @param context  the application main context
     */
    public SearchPOIAdapter(Context context, ServicesGridListener listener) {
        super(context);
        this.listener = listener;
        // Items are read from the session singleton at construction time, and the status array
        // below is sized from their count.
        setItems(SessionDataManager.getInstance().getServices().getServices());
        mServicesStatus = new boolean[getCount()];
        Arrays.fill(mServicesStatus, Boolean.FALSE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Service service = getItem(position);
        ImageView view;

        // Each row is a bare ImageView inflated from the item layout and reused as is when
        // recycled.
        if (convertView == null) {
            view = (ImageView) mInflater.inflate(R.layout.item_search_poi, parent, false);
            convertView = view;
        } else {
            view = (ImageView) convertView;
        }

        CommonAdapterCache cache = CommonAdapterCache.getInstance(mContext.getCacheDir().getAbsolutePath());
        final ImageView finalView = view;
        cache.fillImageView(view, service.getUrlImgWithBase(), 0, null, new CommonAdapterCache.ImageCacheListener() {
            @Override
            public Bitmap onDecodeBitmapStream(InputStream bis) {
                return null;
            }

            @Override
            public void onImageFillFailed(ImageView v, int reason) {

            }

            @Override
            public void onImageFillSucceded(ImageView v, final Bitmap image) {
                // Both variants are kept so that toggling only swaps bitmaps without reloading;
                // the current flag picks which one is shown, so a service that was never tapped
                // appears gray.
                final Bitmap disabledBitmap = ImageUtils.convertToGrayscale(image);
                finalView.setImageBitmap(mServicesStatus[position] ? image : disabledBitmap);
                // Listeners are attached in the success callback because they close over the
                // loaded and grayscale bitmaps.
                finalView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is notified before the flag is flipped, so anything it
                        // reads from getEnabledServicesCodes during the call still reflects the
                        // previous state.
                        if(listener != null){
                            listener.onServiceStatusChange();
                        }
                        toggleStatus(position);
                        boolean activated = mServicesStatus[position];
                        finalView.setImageBitmap(activated ? image : disabledBitmap);
                    }
                });

                finalView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Toast.makeText(mContext, service.getName(), Toast.LENGTH_LONG).show();
                        // The long press is consumed, so its release does not also toggle the service.
                        return true;
                    }
                });
            }
        }, null);
        return convertView;
    }

    /**
     * Flips one flag: false becomes true on the first tap and false again on the second.
     */
    private void toggleStatus(int index) {
        boolean activated = mServicesStatus[index];
        mServicesStatus[index] = !activated;
    }

    /**
     * Walks the positions in order and collects the codes of enabled services, returning an empty
     * list when none are on.
     */
    public List<String> getEnabledServicesCodes() {
        List<String> enabledServicesCodes = new LinkedList<>();
        for (int i = 0; i < getCount(); i++) {
            if (mServicesStatus[i]) {
                Service s = getItem(i);
                String code = s.getCode();
                enabledServicesCodes.add(code);
            }
        }
        return enabledServicesCodes;
    }

    /**
     * Notified on every icon tap.
     */
    public interface ServicesGridListener {
        void onServiceStatusChange();
    }
}

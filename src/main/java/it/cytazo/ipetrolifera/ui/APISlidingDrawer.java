package it.cytazo.ipetrolifera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

/**
 * The filter drawer of the stations page, a plain SlidingDrawer.
 */
public class APISlidingDrawer extends SlidingDrawer {

    public APISlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package it.cytazo.ipetrolifera.ui.listener;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import it.cytazo.ipetrolifera.utils.Utils;

/**
 * Questa classe viene utilizzata per "fare il filtro" sul click, in modo da distinguere tra il click e lo swipes.
 *
 * Allo scopo, il GestureDetectorLayout viene adoperato come parent del layout che si vuole
 * renderizzare.
 * onInterceptTouchEvent, in base all'action settata, riesce ad analizzare se scatta un click,
 * comparandolo alla distanza effettuata (se è > MIN_SWIPE_DISTANCE, allora si tratta di uno swipes).
 *
 */
public class GestureDetectorLayout extends FrameLayout {

    public final static String TAG = GestureDetectorLayout.class.getSimpleName();

    private float oldX, newX;
    private final static float MIN_SWIPE_DISTANCE = 30;

    private View.OnClickListener mListener;


    public GestureDetectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GestureDetectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureDetectorLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Utils.d(TAG, "-.--.-.---.--.-.-.-.--.--.--.");



        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The press position is kept for the comparison made at release.
            oldX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {

            newX = ev.getX();
            // Only horizontal travel is measured. More than 30 pixels between press and release
            // counts as a swipe and suppresses the click, while a vertical drag of any length
            // still clicks.
            if (Math.abs(newX - oldX) > MIN_SWIPE_DISTANCE) {
                // l'utente ha eseguito uno swipes: non notifico il click
            } else {
                if (mListener != null) {
                    mListener.onClick(this);
                }
            }
        }


        // Returning false never takes the gesture away from the children, so they still receive
        // every event, swipes included. The click is only an extra notification sent on release.
        return false;
    }

    public void setCustomOnClick(View.OnClickListener listener) {
        mListener = listener;
    }
}

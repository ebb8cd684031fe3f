/*
 * Shows a blocking loading indicator with an optional title and message while cycling three logo
 * frames. Title and message travel in the arguments, are read in onCreate, and are shown or hidden
 * in onViewCreated. A Timer started there swaps the logo every 300 ms on the UI thread until
 * onDestroy cancels it. Touch outside, cancel and the back key cannot close it, so it stays until
 * code dismisses it.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;

import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.helper.StringUtil;

public class LoadingDialog extends BaseDialogFragment {

    public static final String TAG = LoadingDialog.class.getName();

    private static final String BUNDLE_TITLE = "BUNDLE_TITLE";     //Optional
    private static final String BUNDLE_MESSAGE = "BUNDLE_MESSAGE"; //Optional

    private String mTitle;
    private String mMessage;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Frame counter, read and advanced only inside the runnable posted to the UI thread.
     */
    private int mCnt;

    public static LoadingDialog newInstance(String title, String message) {
        LoadingDialog f = new LoadingDialog();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TITLE, title);
        args.putString(BUNDLE_MESSAGE, message);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires arguments, so the dialog must be built through newInstance; a null title or
        // message only means that view is hidden.
        mTitle = getArguments().getString(BUNDLE_TITLE);
        mMessage = getArguments().getString(BUNDLE_MESSAGE);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.GeneralDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View container = view.findViewById(R.id.dialog_inner_area);

        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        TextView messageView = (TextView) view.findViewById(R.id.dialog_message);

        // isBlank treats null, empty and whitespace-only text alike, so a title of "  " is hidden
        // just like null.
        if (StringUtil.isBlank(mTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(mTitle);
        }

        if (StringUtil.isBlank(mMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(mMessage);
        }

        // With neither text visible, only the animated logo shows and the container keeps its
        // layout background.
        if (titleView.getVisibility() == View.VISIBLE ||
                messageView.getVisibility() == View.VISIBLE) {
            container.setBackgroundResource(R.drawable.dialog_rounded_bg);
        }

        //Launch Loading Animation
        final ImageView logo = (ImageView) view.findViewById(R.id.logo);
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so each tick posts the image change
                // to the UI thread, where views may be touched.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (mCnt) {
                            // Case 3 resets the counter and falls through into case 0, so frames
                            // go 01, 02, 03, 01 and so on: with mCnt at 3, the logo becomes frame
                            // 01 and mCnt ends at 1.
                            case 3:
                                mCnt = 0;
                            case 0:
                                logo.setImageResource(R.drawable.logo_ip_load_01);
                                break;
                            case 1:
                                logo.setImageResource(R.drawable.logo_ip_load_02);
                                break;
                            case 2:
                                logo.setImageResource(R.drawable.logo_ip_load_03);
                                break;
                        }
                        mCnt++;
                    }
                });
            }
        };
        // The first frame is set at once (delay 0), then every 300 ms, giving a full three-frame
        // cycle every 900 ms.
        mTimer.schedule(mTimerTask, 0, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        //Stop Animation
        mTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey (DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean onKeyDownHandled = false;
                // Consume the back key so the dialog cannot be dismissed
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    onKeyDownHandled = true;
                // Returning true consumes the event; every other key returns false and gets
                // default handling.
                return onKeyDownHandled;
            }
        });
    }

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_loading;
    }

    @Override
    protected void onDialogInflated(View view) {

    }
}

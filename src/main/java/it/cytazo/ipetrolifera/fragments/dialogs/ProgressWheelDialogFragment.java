/*
 * Shows a non-cancelable, untitled translucent dialog whose indicator spins with the rotate
 * animation while the fragment is resumed. onDialogInflated looks up the indicator and loads the
 * animation, onResume starts it and onPause clears it. onDialogInflated must therefore have run
 * before the first onResume.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import it.cytazo.ipetrolifera.R;

public class ProgressWheelDialogFragment extends BaseDialogFragment {

    private Animation mAnimation;
    private View mProgressIndicator;

    @Override
    protected int getContentResourceId() {
        return R.layout.dialog_progress_wheel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(false);
        // The style is set in onCreate so it is in place when the dialog is created later.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onDialogInflated(View view) {
        mProgressIndicator = view.findViewById(R.id.dialog_progress_indicator);
        mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
    }

    @Override
    public void onResume() {
        super.onResume();

        mProgressIndicator.startAnimation(mAnimation);
    }

    @Override
    public void onPause() {

        mProgressIndicator.clearAnimation();

        super.onPause();
    }
}

/*
 * Keeps the host activity as an ActivityCallback between attach and detach, and fixes view
 * creation so that each subclass only names its layout and fills the inflated view in
 * onDialogInflated.
 */
package it.cytazo.ipetrolifera.fragments.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.cytazo.ipetrolifera.common.ActivityCallback;

/**
 * Base class for all dialogs.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected ActivityCallback mActivityCallback;

    protected BaseDialogFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ActivityCallback, or this cast throws
        // ClassCastException.
        mActivityCallback = (ActivityCallback) activity;
    }

    @Override
    public void onDetach() {
        // Cleared so that a detached dialog holds no reference to the activity.
        mActivityCallback = null;
        super.onDetach();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(getContentResourceId(), container, false);
        onDialogInflated(view);

        return view;
    }

    protected abstract int getContentResourceId();

    protected abstract void onDialogInflated(View view);

}

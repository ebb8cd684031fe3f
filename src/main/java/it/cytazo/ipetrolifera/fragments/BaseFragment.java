/*
 * Gives each fragment a Handler and the host activity, as ActivityCallback, while attached, and
 * clears both on detach; this is why callbacks elsewhere check mActivityCallback for null.
 */
package it.cytazo.ipetrolifera.fragments;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.Fragment;

import it.cytazo.ipetrolifera.common.ActivityCallback;

public abstract class BaseFragment extends Fragment
{
    protected Handler               mHandler;
    protected ActivityCallback      mActivityCallback;


    @Override
    public void onAttach( Activity activity )
    {
        super.onAttach( activity );

        // The host activity must implement ActivityCallback, or this cast throws
        // ClassCastException.
        mActivityCallback = (ActivityCallback)activity;

        // Created on the attaching thread, so it uses that thread's Looper.
        mHandler = new Handler();
    }


    @Override
    public void onDetach()
    {
        mHandler = null;
        mActivityCallback = null;

        super.onDetach();
    }
}

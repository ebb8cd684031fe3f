/*
 * Shows two settings checkboxes, traffic display and push notifications, and binds them to the
 * Preferences singleton. The views are looked up in onViewCreated, and on each onResume
 * initSwitches syncs the boxes with stored and system state and attaches fresh listeners. Because
 * this runs on every resume, coming back from the system settings screen re-reads whether
 * notifications are allowed. When system notifications are off, the notifications box is forced
 * unchecked and an alert label is shown. Tapping the box then opens the app's system settings
 * instead of saving a preference.
 */
package it.cytazo.ipetrolifera.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.constants.Constants;
import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.utils.Utils;

public class SettingsFragment extends PageFragment {
    /**
     * Bound in onViewCreated and null before that, which is why onResume checks them before
     * syncing.
     */
    private CheckBox mTrafficCheckBox, mNotificationsCheckBox;
    private TextView mNotificationsAlertLbl;

    public SettingsFragment() {

    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onConnectivityAcquired() {

    }

    @Override
    public void onConnectivityLost() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNotificationsCheckBox = (CheckBox) view.findViewById(R.id.settings_enable_notifications);
        mNotificationsAlertLbl = (TextView) view.findViewById(R.id.settings_notifications_alert);
        mTrafficCheckBox = (CheckBox) view.findViewById(R.id.settings_show_traffic);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips syncing when the views have not been bound yet.
        if (mNotificationsCheckBox != null && mTrafficCheckBox != null) {
            initSwitches();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackStackChanged() {

    }

    @Override
    public void onReplace() {

    }

    /**
     * Reads both stored flags and the system notification state afresh, then rebinds every
     * listener. It is safe to call on each resume because each listener is replaced, not added.
     */
    private void initSwitches() {
        final Preferences preferences = Preferences.getInstance();
        boolean checkedN = preferences.arePushNotificationsEnabled(getContext());
        boolean checkedT = preferences.isTrafficEnabled();
        // The state is set before the listener is attached, so restoring the stored value is not
        // written back to Preferences.
        mTrafficCheckBox.setChecked(checkedT);
        mTrafficCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.setTrafficEnabled(isChecked);
            }
        });
        // the listener of an earlier resume must not see the box being set to the current state
        mNotificationsCheckBox.setOnCheckedChangeListener(null);
        if (!Utils.areSystemPushNotificationsEnabled(getContext())) {
            // System notifications are off: the checkbox sends the user to the app's system settings
            mNotificationsCheckBox.setChecked(false);
            mNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.gotoAndroidAppSettings(getActivity());
                    // The listener removes itself after the first change, so further taps do not
                    // open the settings screen again until the next resume rebuilds it.
                    mNotificationsCheckBox.setOnCheckedChangeListener(null);
                }
            });
            mNotificationsAlertLbl.setVisibility(View.VISIBLE);
        } else {
            mNotificationsAlertLbl.setVisibility(View.GONE);
            mNotificationsCheckBox.setEnabled(true);
            // Set before the saving listener is attached, so showing the stored value does not
            // save it again.
            mNotificationsCheckBox.setChecked(checkedN);
            mNotificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    preferences.setPushNotificationsEnabled(isChecked);
                }
            });
        }
    }

    @Override
    public boolean isReloadPositionVisible() {
        return false;
    }

    @Override
    public boolean isSearchVisible() {
        return false;
    }

    @Override
    public boolean isFacebookVisible() {
        return false;
    }

    @Override
    public boolean isDirectionsVisible() {
        return false;
    }

    @Override
    public boolean isPreferencesVisible() {
        return false;
    }

    @Override
    public boolean isDrawerIndicatorEnabled() {
        return true;
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.title_settings);
    }
    
    @Override
	public boolean isHeaderOnActionBarVisible() {
		return true;
	}


    @Override
    protected boolean trackPage() {
        return true;
    }

    @Override
    protected String getScreenName() {
        return "Settings";
    }

    @Override
    public int getMenuIndex() {
        return Constants.SECTION_SETTINGS;
    }
}

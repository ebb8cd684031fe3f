/*
 * Keeps the app's persistent settings in one private SharedPreferences file behind a lazily
 * created singleton, and sends a tracker event for favorites, ratings and setting toggles. init
 * must run before most methods, which use mPreferences and mTracker directly; apart from init,
 * only arePushNotificationsEnabled opens the file itself. Favorite stores are saved as a set of
 * ids. Stores offering the price service are also limited by a counter and a rolling window of the
 * last five add times, which canAddPreferredStore reads and addPreferredStore updates. Device
 * identifiers are cached in static fields and in the file after the first lookup.
 */
package it.cytazo.ipetrolifera.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import it.cytazo.ipetrolifera.SessionDataManager;
import it.cytazo.ipetrolifera.net.model.Service;
import it.cytazo.ipetrolifera.net.model.Store;
import it.cytazo.ipetrolifera.net.model.StoreDetail;
import it.cytazo.ipetrolifera.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class Preferences {

	private static final String KEY_PUSH_NOTIFICATIONS_ENABLED = ".pushnotificationsenabled";
	private static final String KEY_TRAFFIC_ENABLED = ".key_traffic_enabled";
	private static final String KEY_PREFERRED_STORES = ".key_preferred_stores";
    private static final String KEY_PREFERRED_STORE_WITH_PRICES_COUNTER = ".key_preferred_stores_with_prices_counter";
    private static final String KEY_PREFERRED_STORE_ADDED_TIMESTAMPS = ".key_preferred_store_added_timestamps";
	private static final String KEY_UPGRADE_DOWNLOAD_ID = ".upgradedownloadid";
	private static final String KEY_REGISTRATION_ID = ".registrationid";
	private static final String KEY_LAST_NOTIFICATION_SERVICE_REQ = ".last_notification_service_req";
	private static final String KEY_INSTALLATION_ID = ".installationid";
	private static final String KEY_IMEI = ".imei";
	private static final String KEY_WIFI_MAC_DEVICEID = ".key_wifi_mac_deviceid";
	private static final String KEY_IS_AUTOLOGINSET = ".key_is_autologinset";
	private static final String KEY_CUSTOMER_ID = ".key_customer_id";
	private static final String KEY_PASSWORD = ".key_password";
	private static final String TIMESTAMPS_DELIMITER = ",";
	/**
	 * Id of the service whose presence marks a store as showing prices; only such stores count
	 * toward the limits below.
	 */
	private static final String SERVICE_ID_STORE_PRICE = "009";
	/**
	 * Cap for both the saved counter of favorite stores with prices and the length of the add-time
	 * window.
	 */
	private static final int MAX_PREFERRED_STORES_WITH_PRICES = 5;

	private static Preferences instance = null;

	/**
	 * Opened by init, or by arePushNotificationsEnabled if that runs first.
	 */
	private SharedPreferences mPreferences;
	private Tracker mTracker;

	/**
	 * Static cache shared across instances after the first lookup; see getIMEI.
	 */
	private static String sImei;

	/**
	 * This only creates the object; init must follow before the preference file or the tracker is
	 * used.
	 */
	public static synchronized Preferences getInstance() {
		if (instance == null)
			instance = new Preferences();

		return instance;
	}

	private Preferences() {
	}

	/**
	 * The tracker is replaced on every call, but the preference file is opened only the first
	 * time.
	 */
	public void init(Context context, Tracker tracker) {
		mTracker = tracker;
		if (mPreferences == null)
			mPreferences = context.getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
	}

    /**
     * @param storeDetail
     * @return 0 if canAddPreferredStore, 1 if limit of 5 reached, 2 if 5 stores with prices were already added today
     */
    public int canAddPreferredStore(it.cytazo.ipetrolifera.net.model.StoreDetail storeDetail) {
        // Example: after five price-store adds today the counter is 5, so 1 is returned. After
        // five adds today followed by one removal, the counter is 4 but the oldest of the last
        // five times is today, so 2 is returned. Stores without the price service always get 0.
        int response = 0;
        Service priceService;
        int priceServiceLimit;

        priceService = storeDetail.getServices().getServiceById(SERVICE_ID_STORE_PRICE);
        priceServiceLimit = MAX_PREFERRED_STORES_WITH_PRICES;

        // The counter is checked first, so a full count returns 1 even when the daily window is
        // also full.
        if (priceService != null && priceServiceLimit <= getPreferredWithPricesCounter()) {
            response = 1;
        } else if (priceService != null && DateUtils.isToday(getOldestPreferredStoreAddedTimestamp())) {
            response = 2;
        }

        return response;
    }

	public void addPreferredStore(it.cytazo.ipetrolifera.net.model.StoreDetail storeDetail) {
        boolean canAddPreferredStore;

        // Any nonzero code from canAddPreferredStore makes this call do nothing. Callers that need
        // the reason must call canAddPreferredStore themselves.
        canAddPreferredStore = canAddPreferredStore(storeDetail) == 0;

		if (canAddPreferredStore) {
            Service priceService;
			Set<String> preferredStores = getPreferredStoreIds();
            String id = storeDetail.getId();

			// A store that is already saved changes nothing, so the counter and window are not
			// bumped twice for one id.
			if (!preferredStores.contains(id)) {
				preferredStores.add(id);
				// The copy from getPreferredStoreIds is written back whole and replaces the saved
				// set.
				mPreferences.edit().putStringSet(KEY_PREFERRED_STORES, preferredStores).apply();
                mTracker.send(new HitBuilders.EventBuilder().setCategory("Favorites").setAction("Favorite added").setLabel(id).build());

                priceService = storeDetail.getServices().getServiceById(SERVICE_ID_STORE_PRICE);

                // Only stores offering the price service use up a slot in the counter and in the
                // add-time window.
                if (priceService != null) {
                    incrementPreferredWithPricesCounter();
                    addPreferredStoreAddedTimestamp();
                }
			}
		}
	}

	public void removePreferredStoreId(it.cytazo.ipetrolifera.net.model.StoreDetail storeDetail) {
        Set<String> preferredStores;
        String id;

		preferredStores = getPreferredStoreIds();
        id = storeDetail.getId();
		
		// Unknown ids are ignored, so the counter is lowered only for a store that was actually
		// saved.
		if (preferredStores.contains(id)) {
			preferredStores.remove(id);
			mPreferences.edit().putStringSet(KEY_PREFERRED_STORES, preferredStores).apply();
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Favorites").setAction("Favorite removed").setLabel(id).build());

            Service priceService = storeDetail.getServices().getServiceById(SERVICE_ID_STORE_PRICE);

            // Only the counter is lowered. The add-time window keeps this add, so removals do not
            // change the per-day check.
            if (priceService != null) {
                decrementPreferredWithPricesCounter();
            }
		}
	}

	public boolean isPreferredStoreId(String id) {
		Set<String> preferredStores;

        preferredStores = getPreferredStoreIds();

		return preferredStores.contains(id);
	}

	/**
	 * Saved ids are matched against the session store list. The result follows that list's order
	 * and leaves out saved ids missing from it.
	 */
	public List<Store> getPreferredStores() {
		List<Store> stores, preferredStores;
		Set<String> preferredStoreIds;
		
		stores = SessionDataManager.getInstance().getStores().getStores();
		preferredStores = new LinkedList<Store>();
		preferredStoreIds = getPreferredStoreIds();
		
		for (Store store : stores) {
			String storeId = store.getId();
			if (preferredStoreIds.contains(storeId)) {
				preferredStores.add(store);
			}
		}

		return preferredStores;
	}

    private int getPreferredWithPricesCounter() {
        return mPreferences.getInt(KEY_PREFERRED_STORE_WITH_PRICES_COUNTER, 0);
    }

    private void incrementPreferredWithPricesCounter() {
        int currentCounter;

        currentCounter = getPreferredWithPricesCounter();

        mPreferences.edit().putInt(KEY_PREFERRED_STORE_WITH_PRICES_COUNTER, ++currentCounter).apply();
    }

    private void decrementPreferredWithPricesCounter() {
        int currentCounter;

        currentCounter = getPreferredWithPricesCounter();

        mPreferences.edit().putInt(KEY_PREFERRED_STORE_WITH_PRICES_COUNTER, --currentCounter).apply();
    }

    /**
     * Entry 0 is the oldest saved add time; if no add has ever been saved, it is 0.
     */
    private long getOldestPreferredStoreAddedTimestamp() {
        String[] timestamps = getPreferredStoreAddedTimestamps();

        return Long.parseLong(timestamps[0]);
    }

    /**
     * Drops the oldest time and appends the current one, keeping five entries. For example,
     * "0,0,0,0,0" becomes "0,0,0,0,t" after the first add.
     */
    private void addPreferredStoreAddedTimestamp() {
        String[] timestamps;
        List<String> timestampsList;
        String timestampsString;

        timestamps = getPreferredStoreAddedTimestamps();
        timestampsList = new LinkedList<>(Arrays.asList(timestamps));

        timestampsList.remove(0);
        timestampsList.add(String.valueOf(System.currentTimeMillis()));

        timestampsString = TextUtils.join(TIMESTAMPS_DELIMITER, timestampsList);

        mPreferences.edit().putString(KEY_PREFERRED_STORE_ADDED_TIMESTAMPS, timestampsString).apply();
    }

    /**
     * Without a saved value, this returns five "0" entries joined with the same delimiter, so a
     * fresh install still has an entry at index 0.
     */
    private String[] getPreferredStoreAddedTimestamps() {
        String defaultString;
        String[] defaultTimestamps;

        int lengthDefaultTimestamps = MAX_PREFERRED_STORES_WITH_PRICES;
        defaultTimestamps = new String[lengthDefaultTimestamps];

        Arrays.fill(defaultTimestamps, "0");

        defaultString = TextUtils.join(TIMESTAMPS_DELIMITER, defaultTimestamps);

        return TextUtils.split(mPreferences.getString(KEY_PREFERRED_STORE_ADDED_TIMESTAMPS, defaultString), TIMESTAMPS_DELIMITER);
    }

	/**
	 * Returns a new set copied from the stored one. Callers may add or remove ids and write the
	 * set back without altering the instance SharedPreferences returned.
	 */
	public Set<String> getPreferredStoreIds() {
		Set<String> result;

		result = mPreferences.getStringSet(KEY_PREFERRED_STORES, new HashSet<String>());

		return new HashSet<>(result);
	}

	/**
	 * Each store's rating is its own int entry keyed by the store id; unrated stores read as 0.
	 */
	public void setRating(String storeId, int rating) {
		mPreferences.edit().putInt("RATING_" + storeId, rating).apply();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("Rating").setAction("Rate").setLabel(storeId).setValue(rating).build());
	}

	public int getRating(String storeId) {
		return mPreferences.getInt("RATING_" + storeId,  0);
	}

	/**
	 * Static cache of the hashed MAC id, shared by all instances and filled by getWifiMACDeviceID.
	 */
	private static String mWifiMACDeviceID;

	/**
	 * Looks in the static cache first, then in the preference file. Only then does it hash the
	 * Wi-Fi MAC with MD5 into a hex string and save it for later calls.
	 */
	public String getWifiMACDeviceID(Context context) {
		if (mWifiMACDeviceID != null)
			return mWifiMACDeviceID;

		try {
			mWifiMACDeviceID = mPreferences.getString(KEY_WIFI_MAC_DEVICEID, null);
			if (mWifiMACDeviceID == null) {
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				String wimac = wm.getConnectionInfo().getMacAddress();
				// A null or empty MAC stores nothing, so this call returns null and the next call
				// asks the Wi-Fi service again.
				if (wimac != null && wimac.length() > 0) {
					mWifiMACDeviceID = Utils.byteArrayToHexString(Utils.md5(wimac.getBytes()));
					mPreferences.edit().putString(KEY_WIFI_MAC_DEVICEID, mWifiMACDeviceID).apply();
				}
			}
		} catch(RuntimeException ex) {
			// Any runtime failure during the lookup yields null, and nothing is cached or saved.
			return null;
		}
		return mWifiMACDeviceID;
	}

	public void setRegistrationId(String registrationId) {
		mPreferences.edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
	}

	public String getNotificationToken() {
		return mPreferences.getString(KEY_REGISTRATION_ID, "");
	}

	public void setInstallationId(String installationId) {
		mPreferences.edit().putString(KEY_INSTALLATION_ID, installationId).apply();
	}

	public String getInstallationId() {
		return mPreferences.getString(KEY_INSTALLATION_ID, "");
	}

	public void setNotificationRequest(String serializedReq) {
		mPreferences.edit().putString(KEY_LAST_NOTIFICATION_SERVICE_REQ, serializedReq).apply();
	}

	public String getLastNotificationRequest () {
		return mPreferences.getString(KEY_LAST_NOTIFICATION_SERVICE_REQ, "");
	}

	public void setUpgradeDownloadId(long upgradeDownloadId) {
		mPreferences.edit().putLong(KEY_UPGRADE_DOWNLOAD_ID, upgradeDownloadId).apply();
	}

	public void setPushNotificationsEnabled(boolean pushNotificationsEnabled) {
		mPreferences.edit().putBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, pushNotificationsEnabled).apply();
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Notifications").setLabel(String.valueOf(pushNotificationsEnabled)).build());
	}

	/**
	 * Opens the preference file itself, so it can run before init. The app setting defaults to
	 * enabled and must also be matched by the system-level notification setting.
	 */
	public boolean arePushNotificationsEnabled(Context context) {
		if (mPreferences == null)
			mPreferences = context.getSharedPreferences("preferences",
					Context.MODE_PRIVATE);
		return mPreferences.getBoolean(KEY_PUSH_NOTIFICATIONS_ENABLED, true) && Utils.areSystemPushNotificationsEnabled(context);
	}

	public void setTrafficEnabled(boolean trafficEnabled) {
		mPreferences.edit().putBoolean(KEY_TRAFFIC_ENABLED, trafficEnabled).apply();
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Settings").setAction("Traffic").setLabel(String.valueOf(trafficEnabled)).build());
	}

	public boolean isTrafficEnabled() {
		return mPreferences.getBoolean(KEY_TRAFFIC_ENABLED, false);
	}

	public long getUpgradeDownloadId() {
		return mPreferences.getLong(KEY_UPGRADE_DOWNLOAD_ID, 0);
	}

	/**
	 * Uses the same lookup order as the MAC id: static cache, then preference file, then the
	 * telephony service. A null device id is not saved, so later calls ask again.
	 */
	public String getIMEI(Context context) {
		if (sImei != null)
			return sImei;

		sImei = mPreferences.getString(KEY_IMEI, null);
		if (sImei == null) {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sImei = manager.getDeviceId();
			if (sImei != null)
				mPreferences.edit().putString(KEY_IMEI, sImei).apply();
		}

		return sImei;
	}

	public void setAutoLoginSet(boolean isAutoLoginSet) {
		mPreferences.edit().putBoolean(KEY_IS_AUTOLOGINSET, isAutoLoginSet).apply();
	}

	public boolean isAutoLoginSet() {
		return mPreferences.getBoolean(KEY_IS_AUTOLOGINSET, false);
	}

	/**
	 * If hashing throws, the digest stays null and the saved password is removed, while the
	 * customer id is still saved by its own separate edit.
	 */
	public void setLoggedData(String customerId, String password) {
		mPreferences.edit().putString(KEY_CUSTOMER_ID, customerId).apply();
		// Only the uppercase SHA-512 digest that login sends is stored, never the password itself.
		// A null password removes the stored one.
		String digest = null;
		try {
			digest = Utils.sha512(password).toUpperCase();
		} catch (Exception e) {
		}
		mPreferences.edit().putString(KEY_PASSWORD, digest).apply();
	}

	public String getCustomerId() {
		return mPreferences.getString(KEY_CUSTOMER_ID, "");
	}

	/**
	 * @return the digest login sends for the stored password. A password an earlier version kept in
	 *         plain text is replaced by its digest first.
	 */
	public String getLoggedPassword() {
		String password = mPreferences.getString(KEY_PASSWORD, "");
		// A stored digest is exactly 128 uppercase hex characters, the length of a SHA-512 hex
		// string. Any other non-empty value is treated as plain text and rehashed through
		// setLoggedData, which also rewrites the customer id with its current value.
		if (!password.isEmpty() && !password.matches("[0-9A-F]{128}"))
			setLoggedData(getCustomerId(), password);
		// The value is read again so that the rehashed digest, not the old text, is returned.
		return mPreferences.getString(KEY_PASSWORD, "");
	}
}

/*
 * Tracks whether the device has connectivity and notifies a NetworkStatusListener only on
 * transitions between connected and disconnected. The starting state is read from
 * ConnectivityManager at construction, and each connectivity-change broadcast, matched by the
 * filter from createIntentFilter, then updates it.
 */
package it.cytazo.ipetrolifera.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import it.cytazo.ipetrolifera.common.NetworkStatusListener;

public class NetworkStatusBroadcastReceiver extends WakefulBroadcastReceiver {


    public static IntentFilter createIntentFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private final NetworkStatusListener listener;
    private boolean connectionStatus;

    public NetworkStatusBroadcastReceiver(ConnectivityManager connectivityManager, NetworkStatusListener listener) {
        this.listener = listener;
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as disconnected, so a first broadcast reporting
        // connectivity fires onConnectivityAcquired.
        this.connectionStatus = networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            // Broadcasts without extras are ignored and leave the stored state unchanged.
            return;
        }

        final Boolean noConnectivity = (Boolean) extras.get("noConnectivity");
        // A missing noConnectivity extra is treated as connected; only an explicit true means the
        // connection is lost.
        final boolean connected = noConnectivity == null || !noConnectivity;

        // XOR is true only when the stored and reported states differ, so repeated broadcasts with
        // the same state notify nothing; e.g. stored true and reported false gives
        // onConnectivityLost.
        if (connectionStatus ^ connected) {
            connectionStatus = connected;

            if (connectionStatus) {
                listener.onConnectivityAcquired();
            } else {
                listener.onConnectivityLost();
            }
        }
    }
}

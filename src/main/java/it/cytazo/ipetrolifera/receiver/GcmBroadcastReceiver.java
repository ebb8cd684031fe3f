/*
 * Receives incoming push broadcasts and, when the preference check from Preferences returns true,
 * forwards the same intent to GcmIntentService as a wakeful service start. Otherwise the broadcast
 * is only logged through Utils and nothing else happens.
 */
package it.cytazo.ipetrolifera.receiver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import it.cytazo.ipetrolifera.preference.Preferences;
import it.cytazo.ipetrolifera.service.GcmIntentService;
import it.cytazo.ipetrolifera.utils.Utils;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Preferences.getInstance().arePushNotificationsEnabled(context)) {
            Utils.hardLong("PUSH ENABLE");
            String packageName = context.getPackageName();
            String className = GcmIntentService.class.getName();
            ComponentName comp = new ComponentName(packageName, className);
            // startWakefulService holds a wake lock until the service calls completeWakefulIntent
            // with this same intent, so the received intent, retargeted by setComponent, is the
            // one passed on.
            startWakefulService(context, intent.setComponent(comp));
        } else {
            Utils.hardLong("PUSH DISABLED");
        }

    }
}

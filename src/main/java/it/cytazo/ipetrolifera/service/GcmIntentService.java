package it.cytazo.ipetrolifera.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.cytazo.ipetrolifera.R;
import it.cytazo.ipetrolifera.SplashScreenActivity;
import it.cytazo.ipetrolifera.receiver.GcmBroadcastReceiver;
import it.cytazo.ipetrolifera.utils.Utils;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a WakefulBroadcastReceiver)
 * holds a partial wake lock for this service while the service does its work. When
 * the service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_NOTIFICATION_ID = "NOTIFICATION_ID";

    private static Integer NOTIFICATION_ID = 0;

    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips both the ID update and the message, but the wake lock is still
        // released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type, ignoring any message types
             * that are not handled here.
             */

            synchronized (NOTIFICATION_ID) {
                // The ID advances for every non-empty message, including types other than
                // MESSAGE_TYPE_MESSAGE that are never shown.
                SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);
                // The counter is read back from preferences each time, so IDs keep rising across
                // process restarts; the static field carries the new value on to
                // showNotifications.
                NOTIFICATION_ID = preferences.getInt(KEY_NOTIFICATION_ID, 0);
                NOTIFICATION_ID++;
                // A stored value of MAX_VALUE - 1 increments to MAX_VALUE and wraps to 1, so used
                // IDs stay in 1..MAX_VALUE - 1.
                if (NOTIFICATION_ID == Integer.MAX_VALUE) {
                    NOTIFICATION_ID = 1;
                }
                preferences.edit().putInt(KEY_NOTIFICATION_ID, NOTIFICATION_ID).apply();
            }

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                String message = extras.getString(KEY_MESSAGE);
                handleMessage(message);
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleMessage(String message) {
        // Null or empty messages are dropped. In the foreground the message goes to the running UI
        // by local broadcast instead of a notification.
        if (!TextUtils.isEmpty(message)) {
            boolean isInForeground = Utils.isInForeground(this);

            if (isInForeground) {
                sendBroadcast(message);
            } else {
                showNotifications(message);
            }
        }
    }

    private void sendBroadcast(String message) {
        Intent intent = new Intent("it.cytazo.ipetrolifera.HANDLE_MESSAGE");
        intent.putExtra("EXTRA_MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void showNotifications(String message) {
        mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setAction("it.cytazo.ipetrolifera.HANDLE_MESSAGE");
        intent.putExtra("EXTRA_MESSAGE", message);

        // NOTIFICATION_ID is also the request code, so each notification gets its own
        // PendingIntent carrying its own message extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ico_logo_big)
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(message))
                        .setContentText(message);

        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }
}

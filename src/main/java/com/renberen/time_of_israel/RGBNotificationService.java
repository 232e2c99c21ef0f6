/*
 * Pushwoosh notification hook that passes every push on to the app as a local broadcast with
 * action PushwooshNotification. The broadcast carries the message JSON and a foreground flag.
 * While the app is in the foreground, the broadcast is sent from the main thread and the system
 * notification is not shown. Otherwise the notification is shown, and the broadcast is sent only
 * when the user opens it.
 */
package com.renberen.time_of_israel;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class RGBNotificationService extends NotificationServiceExtension {
    /**
     * A compile-time true, so the full JSON of every push is logged at each of the three stages.
     */
    public static final boolean DEBUG_PUSHWOOSH = true;

    public static final String PW_NOTIFICATION = "PushwooshNotification";
    public static final String PW_NOTIFICATION_FOREGROUND = "PushwooshNotificationForeground";
    public static final String PW_NOTIFICATION_PAYLOAD = "PushwooshNotificationPayload";


    @Override
    public boolean onMessageReceived(final PushMessage pushMessage) {
        if (DEBUG_PUSHWOOSH) {
            Log.d("PushwooshLog", "onMessageReceived: " + pushMessage.toJson().toString());
        }
        //example: to handle foreground state
        if (isAppOnForeground()) {
            Handler mainHandler = new Handler(getApplicationContext().getMainLooper());

            // Posting to the main looper sends the broadcast from the main thread, not the thread
            // that received the push.
            mainHandler.post(() -> handlePush(pushMessage, true));

            //return true to skip showing of the push notification if a message received while the app is in foreground
            return true;
        }

        //return false to show the push notification
        return false;
    }

    @Override
    protected void startActivityForPushMessage(final PushMessage pushMessage) {
        // The default handling runs first; the broadcast with the foreground flag set to false
        // follows it.
        super.startActivityForPushMessage(pushMessage);
        if (DEBUG_PUSHWOOSH) {
            Log.d("PushwooshLog", "startActivityForPushMessage: " + pushMessage.toJson().toString());
        }
        //example: to handle user's interaction with the push notification
        handlePush(pushMessage, false);
    }

    private void handlePush(PushMessage pushMessage, boolean isInForeground) {
        if (DEBUG_PUSHWOOSH) {
            Log.d("PushwooshLog", "handlePush: " + pushMessage.toJson().toString());
        }
        // Receivers registered for PW_NOTIFICATION read the payload and flag from the two extras
        // named by the constants above.
        Intent intent = new Intent(PW_NOTIFICATION);
        intent.putExtra(PW_NOTIFICATION_PAYLOAD, pushMessage.toJson().toString());
        intent.putExtra(PW_NOTIFICATION_FOREGROUND, isInForeground);

        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}

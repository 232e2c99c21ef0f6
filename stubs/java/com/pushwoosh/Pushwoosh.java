// Stand-in for the push SDK's entry point (the served SDK has another API and its push service can't be
// reached here): only the members the app calls. There is no push server, so the registration token is
// made locally.
package com.pushwoosh;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;
import com.pushwoosh.notification.PushMessage;

import java.util.UUID;

public class Pushwoosh {
    private static final Pushwoosh INSTANCE = new Pushwoosh();

    private String pushToken;
    private PushMessage launchNotification;

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public synchronized void registerForPushNotifications(Callback<String> callback) {
        if (pushToken == null) {
            pushToken = UUID.randomUUID().toString();
        }
        callback.process(new Result<>(pushToken));
    }

    public synchronized void unregisterForPushNotifications() {
        pushToken = null;
    }

    /**
     * The message whose notification started the app, handed over once; else null.
     */
    public synchronized PushMessage getLaunchNotification() {
        PushMessage message = launchNotification;
        launchNotification = null;
        return message;
    }

    public synchronized void setLaunchNotification(PushMessage message) {
        launchNotification = message;
    }
}

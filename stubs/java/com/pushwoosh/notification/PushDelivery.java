// Stand-in for the push SDK's receiving side, what a push service calls: it creates the extension class
// that the app's manifest names in the meta-data "com.pushwoosh.notification_service_extension" and
// hands it the message.
package com.pushwoosh.notification;

import android.content.Context;
import android.content.pm.PackageManager;

public class PushDelivery {
    public static final String EXTENSION_META_DATA = "com.pushwoosh.notification_service_extension";

    /**
     * A message arrives. @return true when a notification is to be shown for it
     */
    public static boolean messageReceived(Context context, PushMessage message) {
        return !extension(context).onMessageReceived(message);
    }

    /**
     * The user opens the message's notification.
     */
    public static void notificationOpened(Context context, PushMessage message) {
        extension(context).startActivityForPushMessage(message);
    }

    private static NotificationServiceExtension extension(Context context) {
        try {
            String name = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(EXTENSION_META_DATA, NotificationServiceExtension.class.getName());
            NotificationServiceExtension extension = (NotificationServiceExtension) Class.forName(name).getDeclaredConstructor().newInstance();
            extension.attach(context);
            return extension;
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("no notification service extension", e);
        }
    }
}

// Stand-in for the push SDK's notification settings: it keeps the mode set.
package com.pushwoosh.notification;

public class PushwooshNotificationSettings {
    private static boolean multiNotificationMode;

    public static void setMultiNotificationMode(boolean on) {
        multiNotificationMode = on;
    }
}

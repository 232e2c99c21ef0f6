// Stand-in for the push SDK: the base of the app's extension class, which PushDelivery creates from the
// manifest's meta-data and hands each message.
package com.pushwoosh.notification;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.pushwoosh.Pushwoosh;

import java.util.List;

public class NotificationServiceExtension {
    private Context applicationContext;

    void attach(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * @return true when the message is handled, false to show its notification
     */
    public boolean onMessageReceived(PushMessage pushMessage) {
        return false;
    }

    /**
     * Opening a notification: starts the app's launch activity and keeps the message as the launch
     * notification.
     */
    protected void startActivityForPushMessage(PushMessage pushMessage) {
        Pushwoosh.getInstance().setLaunchNotification(pushMessage);
        Intent intent = applicationContext.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);
        }
    }

    protected boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(applicationContext.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

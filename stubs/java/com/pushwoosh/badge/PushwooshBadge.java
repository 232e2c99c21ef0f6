// Stand-in for the push SDK's app-icon badge: it keeps the number set.
package com.pushwoosh.badge;

public class PushwooshBadge {
    private static int badgeNumber;

    public static void setBadgeNumber(int number) {
        badgeNumber = number;
    }
}

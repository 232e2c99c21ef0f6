package com.renberen.time_of_israel.util;

import android.app.AlertDialog;
import android.content.Context;

import com.renberen.time_of_israel.App;
import com.renberen.time_of_israel.MenuAdapter;
import com.renberen.time_of_israel.model.MenuItem;
import com.renberen.time_of_israel.views.SideMenuView;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static void showSimpleAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * A "user_id" is saved by a successful login and removed by logout or a failed login.
     */
    public static boolean isLoggedIn() {
        return App.getInstance().getPreferences().contains("user_id");
    }

    /**
     * Shows the "login" sub-items only when logged out and the "logout" ones only when logged in.
     * The adapter gets filtered copies; SideMenuView.menuItems keeps every entry at its position,
     * since item clicks index that list.
     */
    public static void updateCommunityMenu(MenuAdapter adapter) {
        if (adapter == null) {
            return;
        }
        String hidden = isLoggedIn() ? "login" : "logout";
        List<MenuItem> shown = new ArrayList<>();
        for (MenuItem item : SideMenuView.menuItems) {
            if (item.items == null) {
                shown.add(item);
                continue;
            }
            MenuItem copy = new MenuItem();
            copy.title = item.title;
            copy.link = item.link;
            copy.bold = item.bold;
            copy.subtitle = item.subtitle;
            copy.items = new ArrayList<>();
            for (MenuItem sub : item.items) {
                if (!hidden.equals(sub.link)) {
                    copy.items.add(sub);
                }
            }
            shown.add(copy);
        }
        adapter.setNewItems(shown);
    }

    /**
     * A page of the site that is not the landing page, a search page or a page the side menu links to.
     */
    public static boolean isArticle(String url) {
        String base = NetworkManager.BASE;
        if (url == null || !url.startsWith(base + "/") || url.equals(base + "/") || url.startsWith(base + "/search/")) {
            return false;
        }
        for (MenuItem item : SideMenuView.menuItems) {
            if (links(item, url)) {
                return false;
            }
            if (item.items != null) {
                for (MenuItem sub : item.items) {
                    if (links(sub, url)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean links(MenuItem item, String url) {
        return item.link != null && url.equalsIgnoreCase(NetworkManager.BASE + item.link);
    }
}

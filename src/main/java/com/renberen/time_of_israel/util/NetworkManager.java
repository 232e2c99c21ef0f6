package com.renberen.time_of_israel.util;

/**
 * The site's addresses. The server chooser in SideMenuView switches MODE between "www" and "dev" and
 * rebuilds BASE and MENU; App applies the saved choice ("serverRoot") at start through useServer.
 */
public class NetworkManager {
    public static String MODE;
    public static String BASE;
    public static String MENU;
    public static String GA_CATEGORIES;

    static {
        useServer("www");
    }

    public static void useServer(String mode) {
        MODE = mode;
        BASE = "https://" + MODE + ".newsportal.example";
        MENU = BASE + "/wp-content/themes/vendor-mobile/app/menu3.json";
        GA_CATEGORIES = BASE + "/wp-content/themes/vendor-mobile/app/ga_categories.json";
    }
}

package com.renberen.time_of_israel.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the screens list (ga_categories.json): a screen's name and its link.
 */
public class MenuItemAnalytics {
    public final String title;
    public final String link;

    public MenuItemAnalytics(JSONObject json) throws JSONException {
        title = json.getString("title");
        link = json.getString("link");
    }
}

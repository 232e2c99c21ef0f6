package com.renberen.time_of_israel.model;

import java.util.List;

/**
 * One entry of menu3.json: a link relative to BASE, an external "http" URL, "separator", or for
 * sub-items also "login" and "logout".
 */
public class MenuItem {
    public String title;
    public String link;
    public String bold;
    public String subtitle;
    public List<MenuItem> items;
}

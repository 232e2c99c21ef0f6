/*
 * Application subclass that publishes itself and its application context through static getters,
 * creates a main-thread Handler and opens the private preferences file once at process start.
 * onCreate must have run before getInstance, getContext or getPreferences return non-null values.
 * init then picks the network server from the saved "serverRoot" preference, falling back to
 * "www".
 */
package com.renberen.time_of_israel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.renberen.time_of_israel.util.NetworkManager;

public class App extends Application {

    private static App sInstance;
    private Handler handler;

    private static Context context;
    /**
     * Starts as the four-letter text "null", not a null reference, until setAdvertisingId replaces
     * it.
     */
    private String advertisingId = "null";

    private SharedPreferences sharedPreferences;

    public static App getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        handler = new Handler(getMainLooper());

        // Preferences must be opened before init, because init reads "serverRoot" from them.
        sharedPreferences = getSharedPreferences("com.renberen.time_of_israel", Context.MODE_PRIVATE);

        init();
    }

    public Handler getHandler() {
        return this.handler;
    }

    private void init() {
        App.context = getApplicationContext();
        // The server chooser in SideMenuView saves its choice and asks to close the app: it applies here.
        NetworkManager.useServer(sharedPreferences.getString("serverRoot", "www"));

    }

    public static Context getContext() {
        return App.context;

    }

    public SharedPreferences getPreferences() {
        return sharedPreferences;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }
}

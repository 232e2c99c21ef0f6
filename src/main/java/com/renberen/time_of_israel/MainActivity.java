/*
 * Hosts the news site in one WebView inside a right-hand drawer layout, and wires the header
 * buttons, side menu, push notifications, saved-account login and ad banners around it. onCreate
 * binds the header and then either runs login() first, when a saved account exists, or goes
 * straight to setup(). Both paths end in load(), which builds the side menu and WebView and calls
 * setCookies, and setCookies loads the base URL only after both cookie writes report back. Push
 * payloads, deep links, search and relative menu links all end in a load into the same WebView.
 * Page callbacks drive a timed white loading layer, header mode 10 or 11, analytics events and
 * DfpActivity/DfpManager ads for logged-out users, with flags such as isBackPressed and
 * urlIsMenuItem carried between callbacks.
 */
package com.renberen.time_of_israel;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pushwoosh.Pushwoosh;
import com.pushwoosh.badge.PushwooshBadge;
import com.pushwoosh.notification.PushMessage;
import com.pushwoosh.notification.PushwooshNotificationSettings;
import com.renberen.time_of_israel.dfp.DfpActivity;
import com.renberen.time_of_israel.dfp.DfpManager;
import com.renberen.time_of_israel.model.LoginResponse;
import com.renberen.time_of_israel.model.MenuItem;
import com.renberen.time_of_israel.model.MenuItemAnalytics;
import com.renberen.time_of_israel.util.Api;
import com.renberen.time_of_israel.util.NetworkManager;
import com.renberen.time_of_israel.util.Utils;
import com.renberen.time_of_israel.views.HeaderView;
import com.renberen.time_of_israel.views.SideMenuView;
import com.studioidan.httpagent.HttpAgent;
import com.studioidan.httpagent.JsonArrayCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {
    /**
     * Uses the runtime class name, so a subclass would log under its own name.
     */
    public final String TAG = this.getClass().getName();

    /**
     * Set by navigateToMenuItem just before it navigates. onPageStarted reads it to skip the
     * full-screen DfpActivity once, and resets it on every logged-out page start.
     */
    private boolean urlIsMenuItem = false;

    private SwipeRefreshLayout swipeRefreshLayout;
    private HeaderView headerView;
    private DrawerLayout mDrawerLayout;
    private WebView webView;
    /**
     * Holds "*" until a font button is pressed, then a signed step count as text. For example, the
     * first up press fails to parse "*", counts from 0 and stores "1". The up and down handlers
     * keep the count between -12 and 12.
     */
    public String fontSize = "*";
    private ImageView toiLogo;
    private LinearLayout whiteLayer;
    private SideMenuView menuView;
    private RelativeLayout bannerContainer;
    private boolean expanded;
    /**
     * Starts empty and is replaced by the list the side menu passes on each tap of an expandable
     * entry. It is exposed through getSelectedPositions.
     */
    private List<Boolean> selectedPositions;
    /**
     * Load percentage out of 100 at which onProgressChanged stops the refresh spinner or hides the
     * loader, without waiting for onPageFinished.
     */
    public static final int LOADING_PERCENT_THRESH_HOLD = 60;
    /**
     * Set by onBackPressed just before goBack(). The next shouldOverrideUrlLoading or
     * onPageStarted picks the back animation and clears it.
     */
    private boolean isBackPressed;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created with the activity on the main thread and used to post and cancel loaderStopper.
     */
    private Handler handler = new Handler();
    /**
     * Stays empty until loadScreensList succeeds, then is replaced as a whole rather than appended
     * to.
     */
    private ArrayList<MenuItemAnalytics> screensList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The lookup runs on a background thread, so the id may still be unset when the first
        // pages load. onPageFinished uses whatever value is stored at that moment.
        fetchAdvertisingID(); // We need the AdvertisingId for outbrain
        whiteLayer = findViewById(R.id.whiteLayer);
        selectedPositions = new ArrayList<>();

        // We need Firebase Analytics
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // We need the logo
        toiLogo = findViewById(R.id.headerToiLogo);
        bannerContainer = findViewById(R.id.banner_container);
        
        // The header is wired before any login wait, so its callbacks can fire before load()
        // creates the drawer; onHamburgerClicked guards for that.
        initHeader();

        // if we are logged in we will get the login status (and wait for the new cookie)
        if (Utils.isLoggedIn()) {
            // login() shows a progress dialog and calls setup() from its response callback whether
            // the login succeeds or fails, so the page loads either way.
            login();
        }
        // otherwise we can just load the page
        else {
            setup();
        }
    }


    private void setup() {
        // Posted to the UI thread because setup() is also called from login's network callback,
        // and load() touches views.
        runOnUiThread(() -> {
            load();
        });
    }

    private void load() {
        if (Utils.isLoggedIn()) {
            // Logged-in users never see the sticky banner area, even before the first page starts.
            bannerContainer.setVisibility(View.GONE);
        }

        initSideMenu(); // basic side menu init
        initWebViewAndSwipeToRefresh(); // init of the web view

        // Once everything is set we should start loading all the different data
        loadScreensList();

        // We need to clear the badge
        PushwooshBadge.setBadgeNumber(0);
        // Tapping the logo closes the drawer and loads the base URL.
        toiLogo.setOnClickListener(v -> {
            closeDrawer();
            webView.loadUrl(NetworkManager.BASE);
        });

        // Pushwoosh
        IntentFilter intentFilter = new IntentFilter("PushwooshNotification");
        // Both receivers are registered here in load(), not in onCreate, and are unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushBroadcastReceiver, intentFilter);

        IntentFilter loginIntentFilter = new IntentFilter("loginStatusChanged");
        LocalBroadcastManager.getInstance(this).registerReceiver(loginStateChangeReceiver, loginIntentFilter);

        togglePush(true);
        // A non-null launch notification is re-sent as an ordinary "PushwooshNotification"
        // broadcast with foreground false. pushBroadcastReceiver then handles it like any other
        // push, 3000 ms later.
        PushMessage message = Pushwoosh.getInstance().getLaunchNotification();
        if (message != null) {
            // this means a notification launched the application
            Log.d("PushwooshLog", message.toString());
            Intent intent = new Intent("PushwooshNotification");
            intent.putExtra("PushwooshNotificationPayload", message.toJson().toString());
            intent.putExtra("PushwooshNotificationForeground", false);

            new Handler().postDelayed(
                    () -> LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent), 3000); // deliver the launch notification after 3 seconds
        }

    }

    /**
     * Expects a JSON payload with "title", "onStart" and "userdata.article". A missing key or a
     * null payload throws, and the catch only logs it. The article is normalised by removing any
     * BASE + "/" prefix and adding it back. For example, both "BASE/a/b" and "a/b" become
     * "BASE/a/b".
     */
    private final BroadcastReceiver pushBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String payload = intent.getStringExtra("PushwooshNotificationPayload");

            try {

                Log.d(TAG, "pushBroadcastReceiver.onReceive: " + payload);
                JSONObject payloadJson = new JSONObject(payload);
                JSONObject userData = payloadJson.getJSONObject("userdata");
                String title = payloadJson.getString("title");
                // when foreground - a click onstart = true
                boolean onStart = payloadJson.getBoolean("onStart");
                final String article = userData.getString("article"); // This is the relative link to the article ( should append base domain to complete it

                // onStart true means the user already tapped the notification, so it navigates at
                // once. Otherwise a yes/no prompt with the push title is shown first.
                if (onStart) {
                    // we already clicked an pushwoosh notification is fired
                    navigate(NetworkManager.BASE + "/" + article.replace(NetworkManager.BASE + "/", ""));
                } else {
                    U.yesNoDialog(MainActivity.this, title, "Click Ok to navigate...", "Ok", "Cancel", new U.YesNoCallback() {
                        @Override
                        public void onYes(Object d) {
                            // The same article normalisation as the onStart branch; choosing no
                            // does nothing.
                            String c = NetworkManager.BASE + "/" + article.replace(NetworkManager.BASE + "/", "");
                            navigate(c);
                        }

                        @Override
                        public void onNo(Object d) {

                        }
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "push payload not handled: " + payload, e);
            }
        }
    };

    /**
     * Closes the drawer, refreshes the community entries in the menu adapter, hides the banner
     * when logged in, and rewrites the session cookies.
     */
    private BroadcastReceiver loginStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeDrawer();
            Utils.updateCommunityMenu(menuView.getAdapter());

            if (Utils.isLoggedIn())
                bannerContainer.setVisibility(View.GONE);

            // setCookies reloads the current URL once both cookie writes complete, so the page is
            // requested again with the new cookie state.
            setCookies(webView.getUrl());
        }
    };

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginStateChangeReceiver);
        super.onDestroy();
    }

    /**
     * Reads the saved email and password from preferences, defaulting to empty strings, and posts
     * them as JSON. JSONObject.quote escapes quotes and backslashes, so a password a"b is sent as
     * "a\"b" and the body stays valid JSON.
     */
    public void login() {
        String email = App.getInstance().getPreferences().getString("SavedAccountEmail", "");
        String pass = App.getInstance().getPreferences().getString("SavedAccountPass", "");

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Logging in, please wait...");
        progress.show();

        String params = "{" +
                "\"email\":" + JSONObject.quote(email) +
                ",\"password\":" + JSONObject.quote(pass) +
                "}";

        Api api = new Api();
        api.sendRequest("https://crm.newsportal.example/api/login", "POST", params);
        api.setOnNetworkResponse(response -> {
            progress.dismiss();
            Log.d(TAG, "reponse:" + response);

            // The response is parsed into LoginResponse. A non-null error shows its message on the
            // UI thread, removes the stored user_id and still continues into setup().
            final LoginResponse user = new Gson().fromJson(response, new TypeToken<LoginResponse>() {
            }.getType());
            if (user.error != null) {
                runOnUiThread(() -> Utils.showSimpleAlert(MainActivity.this, "Error", user.message));

                // clear the id
                SharedPreferences.Editor editor = App.getInstance().getPreferences().edit();
                editor.remove("user_id");
                // commit() writes synchronously, so the removal is stored before setup() runs.
                editor.commit();

                setup();

                return;
            }

            SharedPreferences.Editor editor = App.getInstance().getPreferences().edit();
            // The id stored here is the one setCookies later writes into the userId cookie.
            editor.putInt("user_id", user.id);
            editor.commit();

            // continue with the app
            setup();

            // Tells loginStateChangeReceiver that the status changed, so it refreshes the menu and
            // banner and rewrites the cookies.
            LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(new Intent("loginStatusChanged"));
        });
    }

    /**
     * Writes two cookies for the site domain and loads urlToLoad only after both write callbacks
     * have fired. When logged in, it writes a session flag and the stored user_id. When logged
     * out, it writes the same two names with empty values and an already-past expiry, which
     * deletes them.
     */
    private void setCookies(String urlToLoad) {
        if (Utils.isLoggedIn()) {
            // The callbacks can finish in either order. Counting down from 2 means only the second
            // one reaches 0 and triggers the load, so the page loads exactly once.
            AtomicInteger pendingCookies = new AtomicInteger(2);
            CookieManager.getInstance().setCookie(".newsportal.example", "CRMSESSION=true; expires=Sat, 01-Jan-2030 00:00:00 GMT; path=/", value -> {
                Log.d("Cookies", "Ads cookie set: " + value);
                if (pendingCookies.decrementAndGet() == 0) {
                    webView.loadUrl(urlToLoad);
                }
            });
            // Falls back to 0 when no user_id has been stored.
            String userIdCookie = "userId=" + App.getInstance().getPreferences().getInt("user_id", 0) + "; expires=Sat, 01-Jan-2030 00:00:00 GMT; path=/";
            CookieManager.getInstance().setCookie(".newsportal.example", userIdCookie, value -> {
                Log.d("Cookies", "User id cookie set: " + value);
                if (pendingCookies.decrementAndGet() == 0) {
                    webView.loadUrl(urlToLoad);
                }
            });
        } else {
            // The same count-down from 2 as the logged-in branch, so the page loads only after
            // both deletions finish.
            AtomicInteger pendingCookies = new AtomicInteger(2);
            CookieManager.getInstance().setCookie(".newsportal.example", "CRMSESSION=; expires=Sat, 01-Jan-2020 00:00:00 GMT; path=/", value -> {
                Log.d("Cookies", "Ads cookie deleted: " + value);
                if (pendingCookies.decrementAndGet() == 0) {
                    webView.loadUrl(urlToLoad);
                }
            });
            CookieManager.getInstance().setCookie(".newsportal.example", "userId=; expires=Sat, 01-Jan-2020 00:00:00 GMT; path=/", value -> {
                Log.d("Cookies", "User id cookie deleted: " + value);
                if (pendingCookies.decrementAndGet() == 0) {
                    webView.loadUrl(urlToLoad);
                }
            });
        }
    }


    /**
     * Stores the literal string "null" when Play Services is unavailable, when the lookup throws,
     * or when ad tracking is limited. onPageFinished tests for that string. getAdvertisingIdInfo
     * blocks and must not run on the main thread, hence the new Thread.
     */
    private void fetchAdvertisingID() {
        Log.d("AdvertisingId", "Trying to get AdId from Google Play Services");
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            new Thread(() -> {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainActivity.this);
                } catch (Exception e) {
                    Log.e("AdvertisingId", e.getMessage());
                    App.getInstance().setAdvertisingId("null");
                }

                // adInfo is still null after a caught exception, so failures and limited tracking
                // both end up stored as "null".
                if (adInfo == null || adInfo.isLimitAdTrackingEnabled()) {
                    App.getInstance().setAdvertisingId("null");
                } else {
                    final String id = adInfo.getId();
                    Log.d("AdvertisingId", "adId: " + id);
                    App.getInstance().setAdvertisingId(id);
                }
            }).start();
        } else {
            Log.e("AdvertisingId", "Error: Google Play Services are not available, error: " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(this));
            App.getInstance().setAdvertisingId("null");
        }
    }

    /**
     * Fetches the categories JSON array. On failure it only logs, and the previous list is kept.
     * Elements that fail MenuItemAnalytics construction are skipped, so the list can be shorter
     * than the array.
     */
    private void loadScreensList() {

        HttpAgent.get(NetworkManager.GA_CATEGORIES).goJsonArray(new JsonArrayCallback() {
            @Override
            protected void onDone(boolean success, JSONArray jsonArray) {
                if (!success) {
                    Log.e(TAG, "could not load screens list: " + getErrorMessage());
                    return;
                }

                screensList = new ArrayList<MenuItemAnalytics>();
                for (int x = 0; x < jsonArray.length(); x++) {
                    try {
                        MenuItemAnalytics menuItem = new MenuItemAnalytics(jsonArray.getJSONObject(x));
                        screensList.add(menuItem);
                    } catch (Exception e) {

                    }
                }

            }
        });

    }

    // We need in this case in order to force the app to open in the webView. Otherwise it will be handeled in the browser
    @Override
    public void onNewIntent(Intent intent) {
        // Only ACTION_VIEW intents with data are handled. Any exception while handling one is
        // swallowed, and nothing is loaded.
        super.onNewIntent(intent);

        try {
            String action = intent.getAction();
            String data = intent.getDataString();
            if (Intent.ACTION_VIEW.equals(action) && data != null) {
                String articlePath = data.replaceFirst("^[a-zA-Z]+://[^/]*/?", ""); // here the file path (after removing the scheme and host) is located
                navigate(NetworkManager.BASE + "/" + articlePath.replace(NetworkManager.BASE + "/", ""));
            }
        } catch (Exception e) {

        }
    }

    /**
     * Mode 10 is the same mode used for the landing page elsewhere.
     */
    private void initHeader() {
        headerView = findViewById(R.id.header);
        headerView.setHeaderMode(10);
        headerView.setCallback(new HeaderView.HeaderCallback() {
            @Override
            public void onBackClicked() {
                // With no WebView history, back goes to the base URL instead of leaving the app.
                // Otherwise it defers to onBackPressed, which closes an open drawer first.
                if (!webView.canGoBack()) {
                    navigate(NetworkManager.BASE);
                } else
                    onBackPressed();
            }

            @Override
            public void onShareClicked() {
                // Strips the site-name suffix from the page title for the share text, and the
                // subject adds it back. The share text is the title, a blank line and the current
                // URL.
                String title = webView.getTitle().replace(" | The Times of Israel", "");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");


                sendIntent.putExtra(Intent.EXTRA_SUBJECT, title + " - The Times of Israel");
                sendIntent.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + webView.getUrl());

                startActivity(Intent.createChooser(sendIntent, webView.getTitle()));
            }

            @Override
            public void onSetFontClicked() {
                // These calls run JavaScript functions that the loaded page itself has to define.
                webView.loadUrl("javascript:rgb_set_cookieAPP('tempFontsize',0)");
            }

            @Override
            public void onFontUpClicked() {
                int currentFontSize = 0;
                try {
                    currentFontSize = Integer.parseInt(fontSize);
                } catch (Exception e) {

                }

                // At 12 or above, fontSize is left unchanged and no script runs. Otherwise the
                // count goes up by one and the page is asked to enlarge one step. For example,
                // "11" becomes "12", and the next press stops.
                headerView.setFontActionEnable(false, true);
                if (currentFontSize >= 12) {
                    headerView.setFontActionEnable(true, false);
                } else {
                    headerView.setFontActionEnable(true, true);
                    fontSize = "" + (currentFontSize + 1);
                    webView.loadUrl("javascript:changingFontSizeAPP1('1')");
                }
            }

            @Override
            public void onFontDownClicked() {
                int currentFontSize = 0;
                try {
                    currentFontSize = Integer.parseInt(fontSize);
                } catch (Exception e) {

                }
                headerView.setFontActionEnable(true, true);
                // Mirrors the up handler with a floor of -12. For example, "-11" becomes "-12",
                // and after that presses run no script.
                if (currentFontSize <= -12) {
                    headerView.setFontActionEnable(false, false);
                } else {
                    headerView.setFontActionEnable(false, true);
                    fontSize = "" + (currentFontSize - 1);
                    webView.loadUrl("javascript:changingFontSizeAPP1('-1')");
                }
            }

            @Override
            public void onFontDoneClicked() {
                // Calls rgb_set_cookieAPP with no arguments, while onSetFontClicked passes
                // ('tempFontsize', 0).
                webView.loadUrl("javascript:rgb_set_cookieAPP()");
            }

            @Override
            public void onHamburgerClicked()
            {
                // Closing the drawer restores the header mode for the current page: 10 on the
                // landing page (BASE or BASE + "/"), 11 elsewhere. Opening it always uses mode 10.
                // Before load (a saved login still waiting) there is no drawer yet.
                if (mDrawerLayout == null) return;
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);

                    String url = webView.getUrl();
                    boolean onLandingPage = (url.equalsIgnoreCase(NetworkManager.BASE + "/") || url.equalsIgnoreCase(NetworkManager.BASE));

                    headerView.setHeaderMode(onLandingPage ? 10 : 11);
                } else {
                    headerView.setHeaderMode(10);
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });
    }

    /**
     * The drawer toggle listener's open and closed callbacks do nothing, so only DrawerLayout's
     * own behaviour applies.
     */
    private void initSideMenu() {
        // simple menu setup
        menuView = findViewById(R.id.sideMenuView);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(
                new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Closed
                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {
                        // Open
                    }
                });

        menuView.setCallback(new SideMenuView.SideMenuCallback() {
            @Override
            public void onMenuItemClick(MenuItem item, MenuAdapter adapter, List<Boolean> positions, int position) {
                // Entries with sub-items toggle their own expansion; expanded keeps the last result.
                if (item.items != null) {
                    if (!positions.get(position)) {
                        expanded = true;
                    } else {
                        expanded = false;
                    }

                    positions.set(position, expanded);
                    selectedPositions = positions;

                    adapter.notifyDataSetChanged();
                } else {
                    // Links containing "http" open in an outside app through
                    // navigateToSubMenuItem. Other links are treated as relative paths, so "/news"
                    // loads BASE + "/news".
                    if (item.link.contains("http"))
                        navigateToSubMenuItem(item.link);
                    else {
                        if (!item.link.equals("separator")) { // we will not navigate to that on case the menu item is separator
                            navigateToMenuItem(item.link);
                        }
                    }
                }
            }

            @Override
            public void onSearchClick(String newText) {
                // Closes the drawer and hides the keyboard before navigating. Uri.encode escapes
                // the query, so "hello world" becomes "hello%20world".
                closeDrawer();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(menuView.etSearch.getWindowToken(), 0);

                final String searchUrl = NetworkManager.BASE + "search/?q=" + newText;
                Log.d(TAG, searchUrl);
                navigate(NetworkManager.BASE + "/search/?q=" + Uri.encode(newText));
            }
        });
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }


    /**
     * Enables cookies and JavaScript, exposes WebAppInterface to page scripts as "Android", and
     * appends a suffix to the default user agent that every request then carries. The method ends
     * with setCookies(BASE), which performs the first page load.
     */
    private void initWebViewAndSwipeToRefresh() {
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webView = findViewById(R.id.webview);
        swipeRefreshLayout = findViewById(R.id.refresh);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimaryDark),
                ContextCompat.getColor(this, R.color.night));
        // Pull-to-refresh reloads the page. The spinner is stopped in onProgressChanged or
        // onPageFinished.
        swipeRefreshLayout.setOnRefreshListener(() -> webView.reload());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.addJavascriptInterface(new WebAppInterface(), "Android");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " rgbmedia-app android app");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // For article URLs, passes the advertising id to the page's rgbAddAppOutbrain
                // function. For example, id abc gives "rgbAddAppOutbrain('abc', 'android')", and
                // the stored "null" string gives a JavaScript null.
                if (Utils.isArticle(url)) {
                    String evalJsFunction;

                    if (App.getInstance().getAdvertisingId().equals("null"))
                        evalJsFunction = "rgbAddAppOutbrain(null, 'android')";
                    else
                        evalJsFunction = "rgbAddAppOutbrain('" + App.getInstance().getAdvertisingId() + "', 'android')";
                    webView.evaluateJavascript(evalJsFunction, message -> Log.d("RGBJavascript", "message: " + message));
                }//refresh => loading complete

                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);

                // Hiding the loader here also cancels the pending loaderStopper timeout.
                toggleLoader(false);
            }

            // mailto links become an email intent, and whatsapp links and the two ad domains open
            // outside the WebView. Returning true keeps those URLs out of the page. Any exception,
            // such as having no app to handle the intent, also returns true and drops the link.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("mailto:")) {
                        MailTo mt = MailTo.parse(url);
                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("message/rfc822");
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                        i.putExtra(Intent.EXTRA_CC, mt.getCc());
                        i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                        startActivity(i);
                        return true;
                    } else if (url.startsWith("whatsapp://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if (url.contains("paid.outbrain.com") || url.contains("www.outbrain.com")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }


                // The landing check is case-insensitive and accepts BASE with or without a
                // trailing slash.
                boolean onLandingPage = (url.equalsIgnoreCase(NetworkManager.BASE + "/") || url.equalsIgnoreCase(NetworkManager.BASE));
                headerView.setHeaderMode(onLandingPage ? 10 : 11);

                if (onLandingPage) {
                    webView.scrollTo(0, 0);
                }

                toggleLoader(true);
                if (isBackPressed) {
                    playBackAnimation();
                } else
                    playNextAnimation();
                isBackPressed = false;

                // The default WebViewClient returns false, so the WebView loads every URL that
                // reaches this point.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                Log.d(TAG, "onReceivedHttpError" + errorResponse.toString());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d(TAG, "onReceivedError" + error.toString());
                super.onReceivedError(view, request, error);
            }

            // Shows the loader and sets the header mode. Here only BASE + "/" counts as landing,
            // after "%40" is turned back into "@". The method also logs an analytics event and,
            // for logged-out users, starts the ads.
            @Override
            public void onPageStarted(final WebView view, String url, Bitmap favicon) {
                toggleLoader(true);
                boolean onLandingPage = (url.replace("%40", "@").equalsIgnoreCase(NetworkManager.BASE + "/"));
                headerView.setHeaderMode(onLandingPage ? 10 : 11);
                if (onLandingPage)
                    webView.scrollTo(0, 0);

                // Runs on every page start, including reloads, so one event is logged per load.
                sendGoogleEvent(url); // We need to send a google analytics event
                if (isBackPressed) {
                    if (isBackPressed)
                        playBackAnimation();
                    else
                        playNextAnimation();
                    isBackPressed = false;
                }

                // For logged-out users, the full-screen DfpActivity opens unless this load came
                // from a menu tap. urlIsMenuItem is reset on every logged-out start, so only the
                // first start after a menu tap skips it. The sticky banner is added on every
                // logged-out start.
                if (!Utils.isLoggedIn()) {
                    // we need to also load the banner (beautiful images + DFP banners)
                    if (!urlIsMenuItem) { // not shown when the page was opened from the menu
                        Intent intent = new Intent(MainActivity.this, DfpActivity.class);
                        // Chooses the ad unit id by whether this start is the landing page.
                        String adUnitId = onLandingPage ? "Maavaron_HP" : "Maavaron_Article";
                        intent.putExtra("adUnitId", adUnitId);
                        startActivity(intent);
                    }
                    urlIsMenuItem = false; // every load we should reset the variable

                    // Sticky banner
                    DfpManager.addDfp(MainActivity.this, bannerContainer, "Sticky_HP", DfpManager.STICKY_BANNER_SIZE);
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 60 or above, a running refresh spinner is stopped. Otherwise the white layer
                // is hidden. For example, at 70 during a pull-to-refresh only the spinner stops,
                // and the layer waits for onPageFinished or the timeout.
                if (newProgress >= LOADING_PERCENT_THRESH_HOLD && swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                else if (newProgress >= LOADING_PERCENT_THRESH_HOLD)
                    toggleLoader(false);

                if (newProgress >= LOADING_PERCENT_THRESH_HOLD && fontSize.equals("*"))
                    ;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning false lets the WebView show its default alert dialog.
                return false;
            }

        });


        setCookies(NetworkManager.BASE);
    }

    /**
     * Logs SELECT_CONTENT with category "page-view", name "article" and the URL as the id, for
     * every page and not only articles.
     */
    private void sendGoogleEvent(String webUrl) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "page-view");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "article");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, webUrl);

        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void navigate(String url) {
        // Collapses a host that appears twice around a double slash. For example, "H//H/x" becomes
        // "H/x", where H is MODE plus the site domain.
        url = url.replace(NetworkManager.MODE + ".newsportal.example//" + NetworkManager.MODE + ".newsportal.example/", NetworkManager.MODE + ".newsportal.example/");
        webView.loadUrl(url);
    }

    /**
     * Every call cancels the pending stopper first. Showing the loader posts a new one, so the
     * white layer hides at most MAX_LOADER_TIME after the latest show, and repeated shows restart
     * that countdown.
     */
    private void toggleLoader(boolean on) {
        handler.removeCallbacks(loaderStopper);
        if (on)
            handler.postDelayed(loaderStopper, MAX_LOADER_TIME);

        whiteLayer.setVisibility(on ? View.VISIBLE : View.GONE);
        if (swipeRefreshLayout.isRefreshing()) {

        } else {

        }
    }

    private void togglePush(final boolean on) {
        if (on) {
            // Allows several notifications to be shown at once, then registers with Pushwoosh. The
            // result is only logged.
            PushwooshNotificationSettings.setMultiNotificationMode(true);
            Pushwoosh.getInstance().registerForPushNotifications(result -> {
                Log.d("PushwooshLog", "registerForPushNotifications: " + result.getData());
            });
        } else {
            Pushwoosh.getInstance().unregisterForPushNotifications();
        }
    }

    /**
     * Loader timeout in milliseconds: 2500 ms, or 2.5 seconds.
     */
    private static final long MAX_LOADER_TIME = 2500;
    /**
     * Runs on the main thread through handler and hides the white layer if no page callback has
     * done so within MAX_LOADER_TIME.
     */
    private Runnable loaderStopper = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stopping loader after timeout");
            handler.removeCallbacks(loaderStopper);
            toggleLoader(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then walks WebView history, and only then leaves the
        // activity. Before load (a saved login still waiting) there is neither, so back leaves.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            mDrawerLayout.closeDrawer(Gravity.RIGHT);
        } else if (webView != null && webView.canGoBack()) {
            // Set before goBack() so the page callbacks for the history load choose the back
            // animation.
            isBackPressed = true;
            toggleLoader(true);
            webView.goBack();
            // go back in webview
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Holds the result of the most recent toggle of any expandable entry, not the state of a
     * particular one.
     */
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns the same list the side menu last passed in, or the empty list created in onCreate
     * before any expandable tap.
     */
    public List<Boolean> getSelectedPositions() {
        return selectedPositions;
    }

    public void navigateToMenuItem(String link) {
        closeDrawer();

        // When the menu link is already the current page, it only scrolls to the top and leaves
        // urlIsMenuItem unchanged, so there is no reload and no ad skip.
        if (webView.getUrl().equalsIgnoreCase(NetworkManager.BASE + link)) {
            webView.scrollTo(0, 0);
            return;
        }

        urlIsMenuItem = true;
        navigate(NetworkManager.BASE + link);
    }

    public void navigateToSubMenuItem(String link) {
        // Hands the absolute link to whichever app handles ACTION_VIEW for it, outside the
        // WebView.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(intent);
    }

    private void playBackAnimation() {
    }

    private void playNextAnimation() {

    }

    /**
     * Methods exposed to page scripts as window.Android. They are called on a WebView background
     * thread, so view changes go through runOnUiThread. While a popup is scrolled down,
     * pull-to-refresh is disabled so the scroll gesture does not reload the page, and it is
     * re-enabled once the popup returns to the top.
     */
    public class WebAppInterface {


        @JavascriptInterface
        public void onPopupScrolledDown() {
            Log.d("RGBJavascript", "onPopupScrolledDown");
            runOnUiThread(() -> swipeRefreshLayout.setEnabled(false));
        }

        @JavascriptInterface
        public void onPopupScrolledToTop() {
            Log.d("RGBJavascript", "onPopupScrolledToTop");
            runOnUiThread(() -> swipeRefreshLayout.setEnabled(true));
        }
    }
}

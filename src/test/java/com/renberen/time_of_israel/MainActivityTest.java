/*
 * Robolectric tests of the main screen against the stub site. They cover the start-up load and
 * cookies, the side menu built from the site's menu file, search, the header's drawer, share, font
 * and back controls, and the back-press order. They also cover page-start ads and the loader,
 * page-finish scripts and outside links, the page bridge, push handling, deep links and the hidden
 * server chooser. Each test starts a fresh MainActivity and waits for the menu adapter. The
 * helpers read the WebView's shadow for the last loaded URL and its client, and the activity's
 * shadow for started intents.
 */
package com.renberen.time_of_israel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renberen.time_of_israel.dfp.DfpActivity;
import com.renberen.time_of_israel.util.NetworkManager;
import com.renberen.time_of_israel.views.FontTextView;

import com.pushwoosh.notification.PushDelivery;
import com.pushwoosh.notification.PushMessage;
import com.renberen.time_of_israel.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.List;

public class MainActivityTest extends AppTest {
    private MainActivity activity;
    private WebView webView;
    private ListView menu;

    @Before
    public void start() {
        activity = startApp();
        webView = activity.findViewById(R.id.webview);
        menu = activity.findViewById(R.id.listView);
        // The menu comes from a background request, so every test waits for the adapter before
        // reading rows.
        waitUntil(() -> menu.getAdapter() != null);
    }

    private String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    private View row(int position) {
        // Builds a new row view for the position rather than reading a laid-out child, so it works
        // before the list has drawn.
        return menu.getAdapter().getView(position, null, menu);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.tvTitle)).getText().toString();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The drawer's animation moves on as the clock does and the view scrolls. */
    private static void settle(DrawerLayout drawer, boolean open) {
        waitUntil(() -> {
            // computeScroll steps the drawer's settling animation between looper idles; the wait
            // fails after 15 seconds.
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.RIGHT) == open;
        });
    }

    @Test
    public void startLoadsBaseWithTheHeaderOnTheLandingPageAndAdIdNull() {
        // Start loads BASE exactly, with no trailing slash.
        assertEquals(NetworkManager.BASE, lastUrl());
        String cookies = CookieManager.getInstance().getCookie(".newsportal.example");
        // A logged-out start sets a userId cookie but not CRMSESSION=true.
        assertTrue(cookies, cookies.contains("userId=") && !cookies.contains("CRMSESSION=true"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerToiLogo).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.headerShare).getVisibility());
        // With no advertising id resolved, the app holds the text "null", not a null reference.
        assertEquals("null", App.getInstance().getAdvertisingId());
        // The stub's screens file has 5 entries, and they arrive in the background.
        waitUntil(() -> screensList().size() == 5);
    }

    private List<?> screensList() {
        try {
            // The list is private, so it is read by reflection.
            Field field = MainActivity.class.getDeclaredField("screensList");
            field.setAccessible(true);
            return (List<?>) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void isArticleMeansASitePageOutsideTheLandingSearchAndMenuPages() {
        String base = NetworkManager.BASE;
        // A dated path under BASE counts as an article. BASE itself fails the "BASE/" prefix test,
        // "BASE/" is the landing page, and the two section paths match a menu link and a sub-item
        // link.
        assertTrue(Utils.isArticle(base + "/2026/a-story"));
        assertFalse(Utils.isArticle(base));
        assertFalse(Utils.isArticle(base + "/"));
        assertFalse(Utils.isArticle(base + "/search/?q=x"));
        assertFalse(Utils.isArticle(base + "/israel-news/"));
        assertFalse(Utils.isArticle(base + "/newsletters/"));
        // Another host fails the prefix test.
        assertFalse(Utils.isArticle("https://elsewhere.example/2026/a-story"));
    }

    @Test
    public void menuShowsTheSiteMenu() {
        // The stub menu has 8 entries. Entry 4 is a separator, whose row has no title view, and
        // entry 5 has sub-items, so its indicator shows while entry 0's is hidden.
        assertEquals(8, menu.getAdapter().getCount());
        assertEquals("ISRAEL NEWS", title(0));
        assertEquals("ARTS & CULTURE", title(2));
        assertEquals("Blogs", title(3));
        assertNull(row(4).findViewById(R.id.tvTitle));
        assertEquals(View.GONE, row(0).findViewById(R.id.menu_indicator).getVisibility());
        assertEquals(View.VISIBLE, row(5).findViewById(R.id.menu_indicator).getVisibility());
    }

    @Test
    public void menuEntriesNavigateExpandOrOpenAnotherApp() {
        // Tapping the separator loads nothing, so the URL stays at BASE.
        shadowOf(menu).performItemClick(4); // separator
        assertEquals(NetworkManager.BASE, lastUrl());

        shadowOf(menu).performItemClick(0);
        assertEquals(NetworkManager.BASE + "/israel-news/", lastUrl());
        // Robolectric runs no page loads, so onPageStarted is called by hand. A page opened from
        // the menu starts no full-screen ad.
        client().onPageStarted(webView, lastUrl(), null);
        assertNull("no full-screen ad after a menu tap", nextStarted());

        // Entry 7 has an outside http link, which goes to an intent rather than the WebView.
        shadowOf(menu).performItemClick(7);
        assertEquals("http://jobs.newsportal.example/", nextStarted().getDataString());

        // Tapping the parent toggles its sub-items. While logged out, the "logout" sub-item is
        // filtered out, leaving "log in" and "newsletters".
        shadowOf(menu).performItemClick(5);
        LinearLayout subItems = row(5).findViewById(R.id.item_subcontent);
        assertEquals(View.VISIBLE, subItems.getVisibility());
        assertEquals("logged out: log in and newsletters", 2, subItems.getChildCount());
        subItems.getChildAt(1).performClick();
        assertEquals(NetworkManager.BASE + "/newsletters/", lastUrl());
        subItems.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        // A second tap collapses them again.
        shadowOf(menu).performItemClick(5);
        assertEquals(View.GONE, row(5).findViewById(R.id.item_subcontent).getVisibility());
    }

    @Test
    public void searchLoadsTheSearchPageAndResetsTheBox() {
        EditText box = activity.findViewById(R.id.etSearch);
        View icon = activity.findViewById(R.id.iconSearch);
        icon.performClick();
        assertEquals("an empty box does not search", NetworkManager.BASE, lastUrl());

        box.setText("gaza");
        icon.performClick();
        assertEquals(NetworkManager.BASE + "/search/?q=gaza", lastUrl());

        box.setText("tel aviv");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The query is percent-encoded, with a space becoming %20. A search from the keyboard
        // action also clears the box.
        assertEquals(NetworkManager.BASE + "/search/?q=tel%20aviv", lastUrl());
        assertEquals("", box.getText().toString());

        box.setText("x");
        // The close button clears the box without searching.
        activity.findViewById(R.id.closeSearch).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void headerButtons() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        View hamburger = activity.findViewById(R.id.headerHamburger);
        // Each hamburger tap toggles the right-hand drawer, and settle waits for the new state.
        hamburger.performClick();
        settle(drawer, true);
        hamburger.performClick();
        settle(drawer, false);
        hamburger.performClick();
        settle(drawer, true);
        webView.loadUrl(NetworkManager.BASE + "/article");
        // The logo tap closes the open drawer and loads BASE.
        activity.findViewById(R.id.headerToiLogo).performClick();
        settle(drawer, false);
        assertEquals(NetworkManager.BASE, lastUrl());

        activity.findViewById(R.id.headerShare).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the current page URL.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(webView.getUrl()));

        activity.findViewById(R.id.headerSetFont).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerFontSetterHolder).getVisibility());
        // Opening the font setter shows its holder and calls the page script with a temporary size
        // of 0.
        assertEquals("javascript:rgb_set_cookieAPP('tempFontsize',0)", lastUrl());
        View up = activity.findViewById(R.id.headerFontUp);
        View down = activity.findViewById(R.id.headerFontDown);
        // Thirteen taps up from 0 stop at 12. At the limit the up button is disabled and dimmed to
        // alpha 0.5, so the thirteenth tap changes nothing.
        for (int i = 0; i < 13; i++) {
            up.performClick();
        }
        assertEquals("12", activity.fontSize);
        assertEquals("javascript:changingFontSizeAPP1('1')", lastUrl());
        assertFalse(up.isEnabled());
        assertEquals(0.5f, up.getAlpha(), 0);
        // Twenty-five taps down from 12 stop at -12 after 24 steps, disabling down and re-enabling
        // up.
        for (int i = 0; i < 25; i++) {
            down.performClick();
        }
        assertEquals("-12", activity.fontSize);
        assertFalse(down.isEnabled());
        assertTrue(up.isEnabled());

        // Done saves the size through a page script and shows the share button again.
        activity.findViewById(R.id.headerFontDone).performClick();
        assertEquals("javascript:rgb_set_cookieAPP()", lastUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerShare).getVisibility());

        webView.loadUrl(NetworkManager.BASE + "/article");
        // With no history, back goes home; once canGoBack is true, it calls goBack exactly once
        // instead.
        activity.findViewById(R.id.headerBackHolder).performClick();
        assertEquals("no history: home", NetworkManager.BASE, lastUrl());
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.headerBackHolder).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenLeaves() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Back-press order: an open drawer is closed first without touching history, then the page
        // goes back, and only then does the activity finish.
        drawer.openDrawer(Gravity.RIGHT, false);
        activity.onBackPressed();
        settle(drawer, false);
        assertEquals(0, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageStartOfALoggedOutReaderShowsAdsAndTheLoader() {
        View loader = activity.findViewById(R.id.whiteLayer);
        RelativeLayout banner = activity.findViewById(R.id.banner_container);
        // For a logged-out reader, a landing-page start launches the home ad unit and shows the
        // white loader, and progress of 60 hides the loader.
        client().onPageStarted(webView, NetworkManager.BASE + "/", null);
        assertEquals("Maavaron_HP", nextStarted().getStringExtra("adUnitId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerToiLogo).getVisibility());
        assertEquals(View.VISIBLE, loader.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        assertEquals(View.GONE, loader.getVisibility());

        // An article start uses the article ad unit, shows share and leaves exactly one banner in
        // the container.
        client().onPageStarted(webView, NetworkManager.BASE + "/some-article", null);
        Intent ad = nextStarted();
        assertEquals(DfpActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("Maavaron_Article", ad.getStringExtra("adUnitId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.headerShare).getVisibility());
        assertEquals("one sticky banner", 1, banner.getChildCount());
        // With no progress events, the loader still hides after its time limit, so the test polls
        // for that.
        waitUntil(() -> loader.getVisibility() == View.GONE); // the 2.5 s limit
    }

    @Test
    public void finishedArticleGetsOutbrainAndLinksToOtherAppsAreNotLoaded() {
        // Finishing the landing page runs no script. Finishing an article calls the page's
        // outbrain hook with the advertising id, unquoted null while unset and quoted once set.
        client().onPageStarted(webView, NetworkManager.BASE + "/", null);
        client().onPageFinished(webView, NetworkManager.BASE + "/");
        assertEquals(View.GONE, activity.findViewById(R.id.whiteLayer).getVisibility());
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        client().onPageFinished(webView, NetworkManager.BASE + "/some-article");
        assertEquals("rgbAddAppOutbrain(null, 'android')", shadowOf(webView).getLastEvaluatedJavascript());
        App.getInstance().setAdvertisingId("ad-1");
        client().onPageFinished(webView, NetworkManager.BASE + "/other-article");
        assertEquals("rgbAddAppOutbrain('ad-1', 'android')", shadowOf(webView).getLastEvaluatedJavascript());

        // mailto becomes an ACTION_SEND intent, while other apps' schemes and outside hosts are
        // sent as view intents. Each returns true so the WebView skips them; site URLs return
        // false and load in place.
        assertTrue(client().shouldOverrideUrlLoading(webView, "mailto:desk@newsportal.example?subject=Hi"));
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
        assertTrue(client().shouldOverrideUrlLoading(webView, "whatsapp://send?text=hi"));
        assertEquals("whatsapp://send?text=hi", nextStarted().getDataString());
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://paid.outbrain.com/x"));
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertFalse(client().shouldOverrideUrlLoading(webView, NetworkManager.BASE + "/a"));
    }

    @Test
    public void pullToRefreshReloadsAndThePageBridgeTogglesIt() {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        // The bridge is registered under the JavaScript name "Android". A popup scrolled down
        // disables pull-to-refresh, and reaching its top re-enables it.
        MainActivity.WebAppInterface bridge = (MainActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android");
        bridge.onPopupScrolledDown();
        assertFalse(refresh.isEnabled());
        bridge.onPopupScrolledToTop();
        assertTrue(refresh.isEnabled());
    }

    private static PushMessage push(boolean onStart) throws JSONException {
        // The payload's userdata names an article path; onStart is the flag that the two push
        // tests set differently.
        return new PushMessage(new JSONObject().put("title", "Breaking").put("onStart", onStart)
                .put("userdata", new JSONObject().put("article", "2026/breaking-story")));
    }

    @Test
    public void pushInTheForegroundAsksBeforeNavigating() throws Exception {
        // A push received while the app is in front asks in a dialog and navigates only after OK.
        PushDelivery.messageReceived(activity, push(false));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Click Ok to navigate...", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> lastUrl().equals(NetworkManager.BASE + "/2026/breaking-story"));
    }

    @Test
    public void openedPushStartsTheAppWhichNavigatesToItsLaunchNotification() throws Exception {
        // An opened push starts MainActivity from the application. Both the running activity and a
        // newly launched one end on the article URL.
        PushDelivery.notificationOpened(activity, push(true));
        Intent started = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        waitUntil(() -> lastUrl().equals(NetworkManager.BASE + "/2026/breaking-story"));

        MainActivity launched = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        WebView launchedWebView = launched.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(launchedWebView).getLastLoadedUrl().endsWith("/2026/breaking-story"));
    }

    @Test
    public void deepLinkLoadsTheArticle() {
        // Deep links on the www host map to BASE plus their path.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/news/some-article")));
        assertEquals(NetworkManager.BASE + "/news/some-article", lastUrl());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/israel-news/")));
        assertEquals(NetworkManager.BASE + "/israel-news/", lastUrl());
    }

    @Test
    public void fiveTapsOnTheServerViewChooseTheServerForTheNextStart() {
        View serverView = activity.findViewById(R.id.server_view);
        // Five taps open the server chooser. Item 0 switches to dev, saves "serverRoot" and
        // confirms with a "Server changed" dialog.
        for (int i = 0; i < 5; i++) {
            serverView.performClick();
        }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("https://dev.newsportal.example", NetworkManager.BASE);
        assertEquals("dev", App.getInstance().getPreferences().getString("serverRoot", null));
        assertEquals("Server changed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Switching back by hand and then rerunning App.onCreate, as a new start would, restores
        // dev from the preferences.
        NetworkManager.useServer("www");
        App.getInstance().onCreate(); // the next start
        assertEquals("https://dev.newsportal.example/wp-content/themes/vendor-mobile/app/menu3.json", NetworkManager.MENU);
    }

    @Test
    public void fontTextViewsUseTheirTypefaces() {
        // Icon views use the icon face and plain ones the regular face, and setBold swaps in the
        // bold face. The last check makes sure the faces differ, so the equalities above prove
        // something.
        FontTextView icon = activity.findViewById(R.id.headerShare);
        assertEquals(FontTextView.typeFaceIcon, icon.getTypeface());
        FontTextView plain = activity.findViewById(R.id.placeholder);
        assertEquals(FontTextView.typeFace, plain.getTypeface());
        plain.setBold(true);
        assertEquals(FontTextView.typeFaceBold, plain.getTypeface());
        assertTrue(FontTextView.typeFaceBold != FontTextView.typeFace && FontTextView.typeFace != Typeface.DEFAULT);
    }
}

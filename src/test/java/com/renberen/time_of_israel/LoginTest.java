/*
 * Robolectric tests of sign-in and sign-out against the stub site. They fill LoginActivity's
 * fields, then check the saved preferences, the side menu's community sub-items, the cookies and
 * any error alerts. preferences is the app's own store, so values written before startApp are what
 * the start-up login finds, which lets the tests check its success and failure paths.
 */
package com.renberen.time_of_israel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renberen.time_of_israel.util.NetworkManager;
import com.renberen.time_of_israel.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends AppTest {
    /**
     * The tests expect these credentials to log in and to return user id 101.
     */
    private static final String EMAIL = "reader@newsportal.example";
    private static final String PASSWORD = "secret-pass";

    private final SharedPreferences preferences = App.getInstance().getPreferences();

    /**
     * Fills both boxes and fires the password box's Go action to submit. It does not wait, so
     * callers poll for isFinishing or for an alert.
     */
    private static LoginActivity signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email_edittext)).setText(email);
        EditText passwordBox = login.findViewById(R.id.password_edittext);
        passwordBox.setText(password);
        passwordBox.onEditorAction(EditorInfo.IME_ACTION_GO);
        return login;
    }

    /**
     * Waits for the newest dialog titled "Error", not just any dialog, so an earlier alert does
     * not end the wait too soon, then compares its message.
     */
    private static void assertErrorAlert(String message) {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage());
    }

    /** The community entry's sub-items as the menu shows them. */
    private static String communityMenu(MainActivity activity) {
        ListView menu = activity.findViewById(R.id.listView);
        // The adapter may not be set yet when the activity has just started, so it is polled for
        // first.
        waitUntil(() -> menu.getAdapter() != null);
        // Position 5 is the community entry. Each sub-row is a LinearLayout whose first child is
        // the title, and the titles are joined with ';', e.g. "Log in;Newsletters;".
        LinearLayout subItems = menu.getAdapter().getView(5, null, menu).findViewById(R.id.item_subcontent);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < subItems.getChildCount(); i++) {
            titles.append(((TextView) ((LinearLayout) subItems.getChildAt(i)).getChildAt(0)).getText()).append(';');
        }
        return titles.toString();
    }

    @Test
    public void loginSavesTheUserAndTheAppShowsLogout() {
        MainActivity activity = startApp();
        assertEquals("Log in;Newsletters;", communityMenu(activity));
        LoginActivity login = signIn(EMAIL, PASSWORD);
        // The login activity finishes itself once a successful answer arrives.
        waitUntil(login::isFinishing);
        assertEquals(101, preferences.getInt("user_id", 0));
        assertEquals(EMAIL, preferences.getString("SavedAccountEmail", null));
        assertEquals(PASSWORD, preferences.getString("SavedAccountPass", null));
        // The menu is refreshed asynchronously, so the expected text is polled for rather than
        // asserted once.
        waitUntil(() -> communityMenu(activity).equals("Log out;Newsletters;"));
        // A logged-in reader gets no banner, because its container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.banner_container).getVisibility());
        WebView webView = activity.findViewById(R.id.webview);
        // A landing-page start like this one launches a full-screen ad for a logged-out reader;
        // logged in, no activity is started.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, NetworkManager.BASE + "/", null);
        assertNull("no full-screen ad when logged in", shadowOf(activity).getNextStartedActivity());
        // The login sets CRMSESSION and userId on the site's parent domain.
        String cookies = CookieManager.getInstance().getCookie(".newsportal.example");
        assertTrue(cookies, cookies.contains("CRMSESSION=true") && cookies.contains("userId=101"));
    }

    @Test
    public void wrongOrEmptyCredentialsShowTheServersMessage() {
        // A wrong password leaves the activity open and saves no user_id.
        LoginActivity login = signIn(EMAIL, "wrong");
        assertErrorAlert("The email or password is incorrect.");
        assertFalse(login.isFinishing());
        assertFalse(Utils.isLoggedIn());

        // This builds a second LoginActivity, and the empty email gets a different server message.
        // The close button clicked next belongs to the first activity, which it finishes.
        signIn("", PASSWORD);
        assertErrorAlert("Please enter your email and password.");
        login.findViewById(R.id.close_button).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_button).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The reset page is built directly, because the recorded intent only names the class.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
        WebView page = forgot.findViewById(R.id.webview);
        assertEquals("https://crm.newsportal.example/reset-password", shadowOf(page).getLastLoadedUrl());
        forgot.findViewById(R.id.close_button).performClick();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void savedLoginAtStartSendsTheSavedCredentials() {
        // Seeds a stale id of 7 with saved credentials. A successful start-up login replaces it
        // with 101.
        preferences.edit().putInt("user_id", 7).putString("SavedAccountEmail", EMAIL).putString("SavedAccountPass", PASSWORD).commit();
        MainActivity activity = startApp();
        waitUntil(() -> preferences.getInt("user_id", 0) == 101);
        WebView webView = activity.findViewById(R.id.webview);
        // The page loads BASE without waiting for the start-up login.
        assertEquals(NetworkManager.BASE, shadowOf(webView).getLastLoadedUrl());
        waitUntil(() -> communityMenu(activity).equals("Log out;Newsletters;"));
    }

    @Test
    public void failedSavedLoginAtStartLoadsTheAppLoggedOut() {
        // With the saved password "old", the start-up login fails: an error alert shows and
        // user_id is removed, but the page still loads.
        preferences.edit().putInt("user_id", 7).putString("SavedAccountEmail", EMAIL).putString("SavedAccountPass", "old").commit();
        MainActivity activity = startApp();
        assertErrorAlert("The email or password is incorrect.");
        assertFalse(Utils.isLoggedIn());
        WebView webView = activity.findViewById(R.id.webview);
        assertEquals(NetworkManager.BASE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void menuAndBackBeforeTheSavedLoginAnswers() {
        preferences.edit().putInt("user_id", 7).putString("SavedAccountEmail", EMAIL).putString("SavedAccountPass", PASSWORD).commit();
        // Only create() runs, so the menu tap and the back press happen before the login answers.
        // The answer must still be saved after the activity is finishing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        activity.findViewById(R.id.headerHamburger).performClick();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        waitUntil(() -> preferences.getInt("user_id", 0) == 101);
    }

    @Test
    public void logoutFromTheMenuShowsLoginAgainAndExpiresTheCookies() {
        MainActivity activity = startApp();
        assertEquals("Log in;Newsletters;", communityMenu(activity));
        waitUntil(signIn(EMAIL, PASSWORD)::isFinishing);
        waitUntil(() -> communityMenu(activity).equals("Log out;Newsletters;"));
        ListView menu = activity.findViewById(R.id.listView);
        // Once logged in, sub-item 0 is "Log out". Clicking it clears the login at once, while the
        // menu change is polled for.
        View row = menu.getAdapter().getView(5, null, menu);
        ((LinearLayout) row.findViewById(R.id.item_subcontent)).getChildAt(0).performClick();
        assertFalse(Utils.isLoggedIn());
        waitUntil(() -> communityMenu(activity).equals("Log in;Newsletters;"));
        String cookies = CookieManager.getInstance().getCookie(".newsportal.example");
        // String.valueOf covers a null cookie string, which occurs when every cookie is gone.
        assertFalse(String.valueOf(cookies), String.valueOf(cookies).contains("userId=101"));
    }
}

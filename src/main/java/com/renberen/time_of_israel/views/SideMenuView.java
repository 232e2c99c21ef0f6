/*
 * Provides the slide-out side menu: a list of items fetched as JSON when the view is built, a
 * search field, and a hidden server switch. Parsed items go into a static list read by the
 * row-click handler, which passes the item, adapter, a per-row selection list and the position to
 * an optional SideMenuCallback. Searches reach the same callback through the keyboard's search
 * action or the search icon. The search field's look is tracked only through the visibility of the
 * icon, placeholder and close button, which each handler resets in a fixed order.
 */
package com.renberen.time_of_israel.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renberen.time_of_israel.App;
import com.renberen.time_of_israel.MainActivity;
import com.renberen.time_of_israel.MenuAdapter;
import com.renberen.time_of_israel.R;
import com.renberen.time_of_israel.U;
import com.renberen.time_of_israel.model.MenuItem;
import com.renberen.time_of_israel.util.Api;
import com.renberen.time_of_israel.util.NetworkManager;
import com.renberen.time_of_israel.util.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SideMenuView extends RelativeLayout implements View.OnClickListener {

    private ListView listView;
    private SideMenuCallback callback;
    /**
     * Holds one false per loaded menu item, filled when the menu response arrives. It is handed to
     * the callback on each row click.
     */
    private List<Boolean> selectedPositions = new ArrayList<>();

    private FontTextView iconSearch;
    private ImageView closeSearch;
    private TextView placeholder;

    public EditText etSearch;

    /**
     * Static, so it is shared by all instances and replaced as a whole by each menu response. Row
     * clicks index into it by list position.
     */
    public static ArrayList<MenuItem> menuItems = new ArrayList<>();

    public final String TAG = getClass().getName();

    public SideMenuView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MenuAdapter getAdapter() {
        return (MenuAdapter) listView.getAdapter();
    }

    private void init(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.side_menu_view, this, true);

        listView = findViewById(R.id.listView);
        etSearch = findViewById(R.id.etSearch);
        iconSearch = findViewById(R.id.iconSearch);
        placeholder = findViewById(R.id.placeholder);
        closeSearch = findViewById(R.id.closeSearch);

        iconSearch.setOnClickListener(this);

        loadMenuItems();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null) {
                    // Positions index straight into the static list, which is the same list the
                    // adapter was built from.
                    callback.onMenuItemClick(menuItems.get(position), (MenuAdapter) listView.getAdapter(), selectedPositions, position);
                }
            }
        });

        // Deferred with post because getLayoutParams has no value until the view has a parent. The
        // runnable then widens the menu to the full screen width, which requires the context to be
        // a MainActivity.
        post(new Runnable() {
            @Override
            public void run() {
                int w = U.getScreenWidth((MainActivity) context);

                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = w;
                setLayoutParams(params);
                requestLayout();
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action hides the search icon, not only search. Only the search action
                // returns true, marking it handled even when no callback is set.
                iconSearch.setVisibility(GONE);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (callback != null) {
                        callback.onSearchClick(U.value(etSearch));

                        // Clearing the text fires the TextWatcher below, which hides the icon and
                        // placeholder and shows the close button, so the visibility resets must
                        // come after setText to win.
                        etSearch.setText("");
                        etSearch.clearFocus();

                        iconSearch.setVisibility(VISIBLE);
                        placeholder.setVisibility(VISIBLE);
                        closeSearch.setVisibility(GONE);
                    }
                    return true;
                }
                return false;
            }
        });

        closeSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same order as the search reset, so the watcher's changes from setText
                // are undone. This path also hides the soft keyboard.
                etSearch.setText("");
                etSearch.clearFocus();

                iconSearch.setVisibility(VISIBLE);
                placeholder.setVisibility(VISIBLE);
                closeSearch.setVisibility(GONE);

                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) { }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every edit, including a programmatic setText, and switches the field
                // to its typing look.
                iconSearch.setVisibility(GONE);
                placeholder.setVisibility(GONE);
                closeSearch.setVisibility(VISIBLE);
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        etSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            }
        });

        // five quick taps open the server chooser
        findViewById(R.id.server_view).setOnClickListener(new OnClickListener() {

            private long lastClickTime = 0;
            private int numClicks = 0;

            @Override
            public void onClick(View v) {
                // Each tap within 1000 ms of the previous one adds to the count, and a longer gap
                // resets it to 0. With taps at 0, 400, 800, 1200 and 1600 ms, the counts run 0, 1,
                // 2, 3, 4, and the fifth tap opens the chooser.
                long clickTime = System.currentTimeMillis();
                if (clickTime - lastClickTime > 1000) {
                    numClicks = 0;
                } else {
                    numClicks++;
                }
                if (numClicks >= 4) {
                    numClicks = 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(App.getInstance().getPreferences().getString("serverRoot", "www"));
                    // Choosing a server sets the static MODE, BASE and MENU fields in
                    // NetworkManager and stores the mode under serverRoot, the key whose value
                    // titles this dialog. OK in the follow-up dialog ends the process with
                    // System.exit.
                    builder.setItems(new CharSequence[]{"dev", "www"}, (DialogInterface confirmDialog, int button) -> {
                        switch (button) {
                            case 0:
                                NetworkManager.MODE = "dev";
                                break;
                            case 1:
                                NetworkManager.MODE = "www";
                                break;
                            default:
                                NetworkManager.MODE = "www";
                        }

                        NetworkManager.BASE = "https://" + NetworkManager.MODE + ".newsportal.example";
                        NetworkManager.MENU = NetworkManager.BASE + "/wp-content/themes/vendor-mobile/app/menu3.json";


                        App.getInstance().getPreferences().edit().putString("serverRoot", NetworkManager.MODE).apply();

                        AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
                        builder2.setTitle("Server changed");
                        builder2.setMessage("Press OK to close the app");
                        builder2.setPositiveButton("OK", (DialogInterface dialog, int which) -> {
                            System.exit(0);
                        });
                        builder2.show();
                    });

                    // Not cancelable, so the chooser closes only when one of the two servers is
                    // picked.
                    builder.setCancelable(false);
                    builder.show();
                }
                lastClickTime = clickTime;
            }
        });
    }

    private void loadMenuItems() {
        Api req = new Api();
        req.sendRequest(NetworkManager.MENU);
        req.setOnNetworkResponse((String response) -> {
            Log.d(TAG, "reponse:" + response);
            // A TypeToken carries the generic list type that Gson cannot get from ArrayList.class
            // alone. The response must be a JSON array of menu items.
            Type type = new TypeToken<ArrayList<MenuItem>>(){}.getType();
            menuItems = new Gson().fromJson(response, type);
            Log.d(TAG, "items size: " + menuItems.size());
            final MenuAdapter adapter = new MenuAdapter(getContext(), 0, menuItems);
            // The adapter is set 100 ms later through the list's queue, which also holds it until the
            // list is attached. menuItems is read for the flags right away.
            listView.postDelayed(() -> listView.setAdapter(adapter), 100);

            // One flag is appended per parsed item, so the list's size follows the number of rows.
            for (int i = 0; i < menuItems.size(); i++) {
                selectedPositions.add(false);
            }
            Utils.updateCommunityMenu(adapter);
        });
    }

    public void setCallback(SideMenuCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iconSearch:
                // Unlike the keyboard path, tapping the icon sends the query only when the field
                // has text, and it leaves the text and visibilities as they are.
                if (callback != null && !U.isEmpty(etSearch)) {
                    callback.onSearchClick(U.value(etSearch));
                }
                break;
        }
    }

    public interface SideMenuCallback {
        void onSearchClick(String query);
        void onMenuItemClick(MenuItem item, MenuAdapter adapter, List<Boolean> selected, int position);
    }
}

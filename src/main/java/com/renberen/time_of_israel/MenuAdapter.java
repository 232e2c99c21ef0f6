/*
 * Builds side-menu rows from a list of MenuItem. Entries whose link is "separator" get a plain
 * separator layout. Other entries get a title row and, if they have child items, a block of child
 * rows that can be expanded. Expansion state comes from MainActivity's getSelectedPositions, so
 * the adapter's context must be a MainActivity. Tapping a child opens http links through
 * MainActivity, starts LoginActivity for "login", and clears user_id and broadcasts
 * "loginStatusChanged" for "logout". Any other link is passed to MainActivity's
 * navigateToMenuItem.
 */
package com.renberen.time_of_israel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renberen.time_of_israel.model.MenuItem;
import com.renberen.time_of_israel.views.FontTextView;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    /**
     * A single field that is overwritten on every getView call; each row keeps its own ViewHolder
     * through setTag.
     */
    ViewHolder holder;
    private List<MenuItem> menuItems;
    private Context context;

    public MenuAdapter(Context context, int textViewResourceId, List<MenuItem> items) {
        super(context, textViewResourceId, items);
        this.menuItems = items;
        this.context = context;
    }

    /**
     * getCount is overridden to read menuItems, so the replaced list decides how many rows are
     * drawn and which items they show.
     */
    public void setNewItems(List<MenuItem> items) {
        menuItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh row and never reuses convertView. The child block is
        // therefore rebuilt from scratch each time, and children are not appended twice.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        MenuItem item = menuItems.get(position);
        //if seperator then load seperator row else load normal row.
        if (item.link.equals("separator")) {
            return inflater.inflate(R.layout.menu_separator, null);
        }

        holder = new ViewHolder();
        View vi = inflater.inflate(R.layout.row_menu_item, null);

        holder.title = vi.findViewById(R.id.tvTitle);
        holder.menuIndicator = vi.findViewById(R.id.menu_indicator);
        holder.subContent = vi.findViewById(R.id.item_subcontent);
        holder.mainContent = vi.findViewById(R.id.item_content);

        // Only the "&amp;" entity is decoded; other entities are shown as they are.
        String title = item.title.replace("&amp;", "&");
        // A row is bold and upper-cased unless bold equals "false" ignoring case. For example,
        // "False" gives a plain row, while null or "no" give a bold upper-case row.
        if(item.bold == null || !item.bold.toLowerCase().equals("false")) {
            title = title.toUpperCase();
            ((FontTextView)holder.title).setBold(true);
        } else {
            ((FontTextView)holder.title).setBold(false);
        }

        holder.title.setText(title);

        if (menuItems.get(position).items != null) {
            holder.menuIndicator.setVisibility(View.VISIBLE);

            // When no positions are selected, the child block and the arrow keep the layout's
            // default state.
            if (((MainActivity) context).getSelectedPositions().size() > 0) {

                //if current item is on the selected positions we modify the ui accordingwly
                if (((MainActivity) context).getSelectedPositions().get(position)) {
                    holder.subContent.setVisibility(View.VISIBLE);
                    holder.menuIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_up, context.getTheme()));
                } else {
                    holder.subContent.setVisibility(View.GONE);
                    holder.menuIndicator.setImageDrawable(context.getResources().getDrawable(R.drawable.arrow_down, context.getTheme()));
                }
            }
        }

        if (menuItems.get(position).items != null) {
            for (int i = 0; i < menuItems.get(position).items.size(); i++) {
                LinearLayout mainItem = new LinearLayout(context);
                mainItem.setOrientation(LinearLayout.VERTICAL);
                // Each child row has a fixed height of 160 pixels, because LayoutParams sizes are
                // in pixels.
                mainItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160));
                FontTextView subtitleTextView = new FontTextView(context);
                FontTextView titleTextView = new FontTextView(context);
                titleTextView.setGravity(Gravity.LEFT);
                subtitleTextView.setGravity(Gravity.LEFT);
                titleTextView.setTextSize(16);
                subtitleTextView.setTextSize(16);
                titleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                subtitleTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                subtitleTextView.setBold(true);
                mainItem.addView(titleTextView);
                mainItem.addView(subtitleTextView);

                holder.subContent.addView(mainItem);

                // A null subtitle leaves that line empty; a present one is shown in upper case.
                if (menuItems.get(position).items.get(i).subtitle != null) {
                    subtitleTextView.setText(menuItems.get(position).items.get(i).subtitle.toUpperCase());
                }
                String titleStr = menuItems.get(position).items.get(i).title;
                if(titleStr != null) {
                    titleStr = titleStr.replace("&amp;", "&");
                }
                titleTextView.setText(titleStr);


                // The lambda needs an effectively final copy of the loop index.
                final int index = i;
                mainItem.setOnClickListener(v -> {
                    // Any link containing "http" anywhere goes to navigateToSubMenuItem. Other
                    // links are compared exactly with "login" and "logout".
                    if (menuItems.get(position).items.get(index).link.contains("http")) {
                        ((MainActivity) context).navigateToSubMenuItem(menuItems.get(position).items.get(index).link);
                    } else {
                        MenuItem selectedItem = menuItems.get(position).items.get(index);
                        if (selectedItem.link.equals("login")) {
                            context.startActivity(new Intent(context, LoginActivity.class));
                        } else if (selectedItem.link.equals("logout")) {
                            SharedPreferences.Editor e = App.getInstance().getPreferences().edit();
                            e.remove("user_id");
                            // The removal is committed before the broadcast, so listeners already
                            // see no user_id.
                            e.commit();
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("loginStatusChanged"));
                        } else {
                            ((MainActivity) context).navigateToMenuItem(selectedItem.link);
                        }
                    }
                });
            }
        }

        // The tag lets code that receives this row read back its views without searching for them
        // again.
        vi.setTag(holder);
        return vi;
    }

    static class ViewHolder {
        TextView title;
        ImageView menuIndicator;
        LinearLayout subContent;
        RelativeLayout mainContent;
    }
}

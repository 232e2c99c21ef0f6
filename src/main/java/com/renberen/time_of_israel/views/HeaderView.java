/*
 * Builds the app's top bar from an inflated layout and shows one of three button sets, chosen by a
 * numeric mode. Taps on its buttons go through a single onClick that forwards each one to an
 * optional HeaderCallback. The font Set and Done buttons also switch the mode themselves, so the
 * bar toggles between the article buttons and the font controls without the host asking. The host
 * can dim or disable the plus and minus buttons through setFontActionEnable.
 */
package com.renberen.time_of_israel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renberen.time_of_israel.MainActivity;
import com.renberen.time_of_israel.R;

public class HeaderView extends RelativeLayout implements View.OnClickListener{
    private Context context;

    private ImageView menu, headerLogo;
    private FontTextView tvShare, tvSetFont, tvFontUp, tvFontDown;
    private TextView tvFontDone;
    private HeaderCallback callback;
    private LinearLayout backHolder;
    private RelativeLayout fontSetterHolder;

    /**
     * Starts at -1, which matches no mode, so the first setHeaderMode call always applies its
     * visibilities.
     */
    private int currHeaderMode = -1;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context c) {
        context = c;

        // Inflating with attachToRoot true makes the layout's views children of this header, so
        // the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.header, this, true);

        menu = findViewById(R.id.headerHamburger);
        tvShare = findViewById(R.id.headerShare);
        tvSetFont = findViewById(R.id.headerSetFont);
        headerLogo = findViewById(R.id.headerToiLogo);
        tvFontUp = findViewById(R.id.headerFontUp);
        tvFontDown = findViewById(R.id.headerFontDown);
        tvFontDone = findViewById(R.id.headerFontDone);
        fontSetterHolder = findViewById(R.id.headerFontSetterHolder);
        backHolder = findViewById(R.id.headerBackHolder);

        menu.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvSetFont.setOnClickListener(this);
        backHolder.setOnClickListener(this);
        tvFontUp.setOnClickListener(this);
        tvFontDown.setOnClickListener(this);
        tvFontDone.setOnClickListener(this);
    }

    public void setCallback(HeaderCallback callback) {
        this.callback = callback;
    }

    public void setHeaderMode(int mode) {
        // A repeated call with the current mode does nothing. An unknown mode is still stored but
        // changes no visibility, and a later call with that same value returns here.
        if (mode == currHeaderMode) return;
        currHeaderMode = mode;
        switch (mode) {
            case 10: // logo and menu only
                headerLogo.setVisibility(VISIBLE);
                menu.setVisibility(VISIBLE);
                tvSetFont.setVisibility(GONE);
                tvShare.setVisibility(GONE);
                backHolder.setVisibility(GONE);
                fontSetterHolder.setVisibility(GONE);
                break;
            case 11: // menu, share, font and back buttons
                menu.setVisibility(VISIBLE);
                tvShare.setVisibility(VISIBLE);
                tvSetFont.setVisibility(VISIBLE);
                backHolder.setVisibility(VISIBLE);
                headerLogo.setVisibility(GONE);
                fontSetterHolder.setVisibility(GONE);
                break;
            case 12: // font size controls only
                fontSetterHolder.setVisibility(VISIBLE);
                headerLogo.setVisibility(GONE);
                menu.setVisibility(GONE);
                tvSetFont.setVisibility(GONE);
                tvShare.setVisibility(GONE);
                backHolder.setVisibility(GONE);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerFontDown:
                if (callback != null) {
                    callback.onFontDownClicked();
                }
                break;
            case R.id.headerFontUp:
                if (callback != null) {
                    callback.onFontUpClicked();
                }
                break;
            case R.id.headerFontDone:
                // Done returns to mode 11 before notifying the callback, so the bar already shows
                // menu, share, font and back when the host reacts.
                setHeaderMode(11);
                if(callback!=null){
                    callback.onFontDoneClicked();
                }
                break;
            case R.id.headerBackHolder:
                if (callback != null) {
                    callback.onBackClicked();
                }
                break;
            case R.id.headerSetFont:
                // The fontSize check below casts the context to MainActivity, so this header must
                // be hosted by one. A null value also ends up as "0", while a value such as "3"
                // passes unchanged.
                setHeaderMode(12);
                try {  //reset the font size to "0" if it isn't a number
                    Integer.parseInt(((MainActivity) context).fontSize);
                } catch (Exception e) {
                    ((MainActivity) context).fontSize = "0";
                }
                if (callback != null) {
                    callback.onSetFontClicked();
                }
                break;
            case R.id.headerHamburger:
                if (callback != null) {
                    callback.onHamburgerClicked();
                }
                break;
            case R.id.headerShare:
                if (callback != null) {
                    callback.onShareClicked();
                }
                break;
        }
    }

    /**
     * Sets whether a font size button is enabled, and its opacity
     * 
     * @param plus      True is plus button and False is minus button
     * @param enable    whether the button is enabled; disabled buttons are half transparent
     */
    public void setFontActionEnable(boolean plus, boolean enable) {
        if (plus) {
            tvFontUp.setAlpha(enable ? 1 : 0.5f);
            // A disabled view no longer delivers clicks, so onClick stops forwarding font up or
            // down until the button is enabled again.
            tvFontUp.setEnabled(enable);
        } else {
            tvFontDown.setAlpha(enable ? 1 : 0.5f);
            tvFontDown.setEnabled(enable);
        }
    }

    /**
     * Every call through this interface is null-checked, so the header works with no callback set.
     * The host gets one argument-free method per button.
     */
    public interface HeaderCallback {
        void onHamburgerClicked();
        void onShareClicked();
        void onSetFontClicked();
        void onFontUpClicked();
        void onFontDownClicked();
        void onBackClicked();
        void onFontDoneClicked();
    }
}

/*
 * Gives text views the app's bundled fonts: on first real construction it loads a regular, a bold
 * and an icon typeface from assets into static fields shared by every instance, then picks one
 * from the view's XML flags. Layout-editor previews skip loading and keep the default typeface,
 * and setBold later swaps between the regular and bold faces.
 */
package com.renberen.time_of_israel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renberen.time_of_israel.R;

public class FontTextView extends TextView {

    public boolean bold;

    /**
     * Loaded lazily by init and kept for the whole process, so later views reuse them instead of
     * reading the asset files again.
     */
    public static Typeface typeFace;
    public static Typeface typeFaceBold;
    public static Typeface typeFaceIcon;
    private Context context;

    public FontTextView(Context context) {
        super(context);
        this.context = context;
        if (!isInEditMode()) {
            init(null);
        }
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (!isInEditMode()) {
            init(attrs);
        }
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (!isInEditMode()) {
            init(attrs);
        }
    }


    private void init(AttributeSet attrs) {
        if (typeFace == null) {
            typeFace = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        }

        if (typeFaceBold == null) {
            typeFaceBold = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
        }

        if (typeFaceIcon == null) {
            typeFaceIcon = Typeface.createFromAsset(context.getAssets(), "TOI-APP.ttf");
        }

        boolean bold = false;
        boolean icon = false;
        if (attrs != null) {
            // Index 0 is read as the bold flag and index 1 as the icon flag, both defaulting to
            // false; the TypedArray is recycled as soon as both are read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
            bold = a.getBoolean(0, false);
            icon = a.getBoolean(1, false);
            a.recycle();
        }

        // The icon flag wins, so a view marked both icon and bold gets the icon face.
        if (icon) {
            this.setTypeface(typeFaceIcon);
        } else if (bold) {
            this.setTypeface(typeFaceBold);
        } else {
            this.setTypeface(typeFace);
        }
    }

    public void setBold(boolean bold) {
        if (bold)
            this.setTypeface(typeFaceBold);
        else
            this.setTypeface(typeFace);
    }
}

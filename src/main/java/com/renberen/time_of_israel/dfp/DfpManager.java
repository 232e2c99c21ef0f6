/*
 * Places ad banners. addDfp builds a banner view for one ad unit and size, makes it the
 * container's only child, centred horizontally, and then requests an ad. STICKY_BANNER_SIZE is the
 * standard banner size that callers can pass.
 */
package com.renberen.time_of_israel.dfp;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DfpManager {
    public static final AdSize STICKY_BANNER_SIZE = AdSize.BANNER;

    /**
     * Puts a banner for the ad unit into the container, in place of the one it held, and loads it.
     */
    public static void addDfp(Activity activity, RelativeLayout container, String adUnit, AdSize size) {
        PublisherAdView adView = new PublisherAdView(activity);
        adView.setAdUnitId(adUnit);
        adView.setAdSizes(size);
        // Clearing the container first keeps one banner per container, however often this is
        // called.
        container.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT with CENTER_HORIZONTAL keeps the banner at its ad size, centred, rather
        // than stretched across the container.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(adView, params);
        adView.loadAd(new PublisherAdRequest.Builder().build());
    }
}

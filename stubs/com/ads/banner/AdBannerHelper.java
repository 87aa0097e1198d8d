/*
 * Stand-in for the ad library's banner helper. No network: loadAd() puts one plain placeholder
 * banner, the word "Ad" on a solid colour at the size's height, into the frame.
 */
package com.ads.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;

public class AdBannerHelper {
    private final Context context;
    private final FrameLayout frame;
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private TextView banner;

    public AdBannerHelper(Context context, FrameLayout frame) {
        this.context = context;
        this.frame = frame;
    }

    public AdBannerHelper setAdSize(AdSize adSize) {
        this.adSize = adSize;
        return this;
    }

    public AdBannerHelper setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    /** Does nothing without an ad unit id, like a real banner that cannot request an ad. */
    public void loadAd() {
        if (adUnitId == null) {
            return;
        }
        if (banner != null) {
            frame.removeView(banner);
        }
        banner = new TextView(context);
        banner.setText("Ad");
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(0x37, 0x47, 0x4F));
        banner.setGravity(Gravity.CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Math.round(adSize.getHeight() * density));
        params.gravity = Gravity.CENTER;
        frame.addView(banner, params);
    }
}

/*
 * Stand-in for the Google AdMob SDK (com.google.ads), an ad service that is not rebuilt here:
 * the banner is a plain, empty View of a banner's height that loads and shows no ads.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

    public AdView(Activity activity, AdSize adSize, String publisherId) {
        super(activity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
    }

    /**
     * Does nothing here; the SDK's destroy releases the ad's resources.
     */
    public void destroy() {
    }
}

// Stand-in for Google Mobile Ads' banner AdView (the ad service is not rebuilt here): an empty view that
// takes the banner's place in its frame; a load reaches no ad service, so it stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Google's AdView throws here if ad size or unit ID is unset; this stub never does.
     */
    public void loadAd(AdRequest request) {
    }
}

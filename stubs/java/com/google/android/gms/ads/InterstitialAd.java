/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the full-screen ad. No ad ever
 * loads, so isLoaded() is always false and callers go on at once.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Nothing is fetched. */
    public void loadAd(AdRequest request) {
    }

    /** Always false: no ad ever loads. */
    public boolean isLoaded() {
        return false;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /** Nothing to show, since no ad is ever loaded. */
    public void show() {
    }
}

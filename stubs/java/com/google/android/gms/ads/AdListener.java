/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the ad event listener. Only
 * onAdClosed() is used by the app; since no ad ever loads, it is never called by the stand-in.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}

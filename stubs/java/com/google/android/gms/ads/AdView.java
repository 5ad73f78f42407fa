/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: the banner view. Layouts hold it
 * (as @id/adView); loadAd() does nothing, so the banner stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever served, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}

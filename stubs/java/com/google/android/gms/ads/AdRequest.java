/*
 * Stand-in for the Google Mobile Ads SDK, which is not served: an ad request. It carries nothing;
 * no ad is ever fetched with it.
 */
package com.google.android.gms.ads;

public class AdRequest {
}

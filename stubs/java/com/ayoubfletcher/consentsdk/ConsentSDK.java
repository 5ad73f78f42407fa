/*
 * Stand-in for the ConsentSDK ad-consent library (com.ayoubfletcher:consentsdk), which is not
 * served. checkConsent() shows a plain dialog saying that the app shows ads; its OK button reports
 * onResult(false). getAdRequest() gives the ad stand-in's empty AdRequest.
 */
package com.ayoubfletcher.consentsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.ads.AdRequest;

public class ConsentSDK {

    /** Called once the user has answered the consent dialog. */
    public interface ConsentCallback {
        void onResult(boolean isRequestLocationInEeaOrUnknown);
    }

    private final Context context;

    private ConsentSDK(Context context) {
        this.context = context;
    }

    /** Shows the consent dialog; its OK button calls back with false. */
    public void checkConsent(final ConsentCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Ads are shown in this app");
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        Dialog dialog = builder.create();
        Builder.dialog = dialog;
        dialog.show();
    }

    public static AdRequest getAdRequest(Context context) {
        return new AdRequest();
    }

    public static class Builder {

        /** The consent dialog last shown by checkConsent(); the caller dismisses it. */
        public static Dialog dialog;

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addTestDeviceId(String testDeviceId) {
            return this;
        }

        public Builder addCustomLogTag(String logTag) {
            return this;
        }

        public Builder addPrivacyPolicy(String privacyUrl) {
            return this;
        }

        public Builder addPublisherId(String publisherId) {
            return this;
        }

        public ConsentSDK build() {
            return new ConsentSDK(context);
        }
    }
}

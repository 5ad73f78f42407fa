/*
 * Inflates the privacy policy layout and fills its text view from a string resource when the
 * activity is created.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the privacy policy address.
 */
public class PrivacyPolicy extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
		// Passing the resource id makes TextView look the text up in the current locale's strings.
		tvPrivacy.setText(R.string.privacy_link);
	}
}

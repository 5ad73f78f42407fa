package com.drabeto.fontforu.santalikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * A text field to try the keyboard in. The menus start it with "previewflg" set.
 */
public class SantaliPreviewActivity extends Activity {
	EditText etPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		// The field takes focus at once, so the current keyboard opens on it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		etPreview = (EditText) findViewById(R.id.etPreview);
		etPreview.requestFocus();
	}
}

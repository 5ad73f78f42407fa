/*
 * Shows a static full-screen help layout, applying the Raleway asset typeface to the title and
 * scaling the main container's margins to the screen size. The back image calls the default back
 * handling, and all setup happens once in onCreate.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HelpActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Typeface face = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        TextView title = (TextView) findViewById(R.id.textView1);
        title.setTypeface(face);
        LinearLayout lmain = (LinearLayout) findViewById(R.id.linearmain);
        int t_width = getResources().getDisplayMetrics().widthPixels;
        int t_height = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lmain
                .getLayoutParams();
        // Margins scaled from a 1080x1920 reference layout
        layoutParams.setMargins(37 * t_width / 1080, 60 * t_height / 1920, 37 * t_width / 1080, 0);
        lmain.setLayoutParams(layoutParams);
        ImageView back = (ImageView) findViewById(R.id.backpressbtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}

/*
 * Shows a full-screen list of font style rows with a banner ad, a title in an asset typeface and a
 * back button. onCreate inflates the layout, starts the ad load and switches to full screen. It
 * then binds views and sets margins through FindViewByID before the list adapter is attached. The
 * entries of fontStyles are copied into an ArrayList for FontAdapter. openPopupMenu shows a
 * drop-down under a given button whose three rows open the preview screen, share a store link, or
 * open the store listing.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.drabeto.fontforu.santali.adapter.FontAdapter;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class FontActivity extends Activity {

    /**
     * Ten identical labels; the number of rows FontAdapter receives equals this array's length.
     */
    String[] fontStyles = {
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style",
            "Santali Font Style"
    };

    /**
     * Popup row labels; their order must match cases 0, 1 and 2 in openPopupMenu's click handler.
     */
    String[] arr = {
            "Preview",
            "Tell your friend",
            "Rate Us"};
    ImageView back;
    FontAdapter adp;
    ListView list;
    int width, height;
    AdView adView;
    LinearLayout lmain;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
        // by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling as well; on an activity that is already
        // finishing it has no further effect.
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        // loadBanner runs after setContentView because it looks up the ad view in the inflated
        // layout.
        loadBanner();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come before list.setAdapter below, since it assigns list and lmain; without it list
        // is null there.
        FindViewByID();
        ArrayList<String> fontList = new ArrayList<String>(
                Arrays.asList(fontStyles));
        adp = new FontAdapter(getApplicationContext(), fontList);
        list.setAdapter(adp);
    }

    private void FindViewByID() {
        Typeface face = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
        TextView title = (TextView) findViewById(R.id.textView1);
        lmain = (LinearLayout) findViewById(R.id.linearmain);
        title.setTypeface(face);
        back = (ImageView) findViewById(R.id.backpressbtn);
        list = (ListView) findViewById(R.id.fontList);
        // forUI reads lmain's layout params, so it can only run after lmain has been found.
        forUI();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * context supplies the package name used in the share and rate links. btn is the anchor the
     * popup drops below, offset by the popup_x and popup_y dimensions.
     */
    @SuppressLint("NewApi")
    public void openPopupMenu(final Context context, ImageButton btn) {
        LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.armenian_popup, null);
        ListView keyList = (ListView) popupView.findViewById(R.id.listView1);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(
                getApplicationContext(),
                R.layout.armenian_menu_list_items, R.id.textdata, arr);
        keyList.setAdapter(adp);
        // The last argument makes the popup focusable so it takes input focus while shown.
        final PopupWindow mDropdown = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mDropdown.setBackgroundDrawable(new BitmapDrawable());
        mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
        mDropdown.showAsDropDown(btn, (int) getResources().getDimension(R.dimen.popup_x), (int) getResources().getDimension(R.dimen.popup_y));

        keyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions map onto arr: 0 is Preview, 1 is Tell your friend, 2 is Rate Us. Any
                // other position matches no case and leaves the popup open.
                switch (position) {

                    case 0:
                        Intent intent = new Intent(FontActivity.this, SantaliPreviewActivity.class);
                        intent.putExtra("previewflg", true);
                        startActivity(intent);
                        mDropdown.dismiss();
                        break;
                    case 1:
                        // Any failure building or starting the share chooser is swallowed; the
                        // popup is still dismissed afterward.
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);

                            sendIntent.setType("text/plain");

                            String shareBody = getResources().getString(
                                    R.string.app_name);
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);

                            // The link ends with context's package name, so a package
                            // com.example.app yields a URL ending in id=com.example.app.
                            sendIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "\nLet me recommend you this application\n\n"
                                            + "https://play.google.com/store/apps/details?id="
                                            + context.getPackageName() + " \n\n");

                            startActivity(Intent.createChooser(sendIntent,
                                    "Choose one"));

                        } catch (Exception e) {
                        }
                        mDropdown.dismiss();
                        break;
                    case 2:
                        // The market URI asks an installed store app to show this package's
                        // listing.
                        Uri uri = Uri.parse("market://details?id="
                                + context.getPackageName());
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(rateIntent);
                        } catch (ActivityNotFoundException e) {
                            // No market app installed: open the store page in a browser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://play.google.com/store/apps/details?id="
                                            + context.getPackageName())));
                        }
                        mDropdown.dismiss();
                        break;
                }
            }
        });


    }

    private void loadBanner() {
        adView = (AdView) findViewById(R.id.adView);
        // The ad request comes from ConsentSDK.getAdRequest for this activity instead of a plain
        // request builder.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Stores the screen size in width and height and sets lmain's left, top and right margins in
     * proportion, with the bottom margin at 0. Multiplying before the integer division keeps
     * precision. A 720x1280 screen gives 37*720/1080 = 24 px sides and 60*1280/1920 = 40 px top.
     */
    private void forUI() {
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lmain
                .getLayoutParams();
        // Margins scaled from a 1080x1920 reference layout
        params.setMargins(37 * width / 1080, 60 * height / 1920, 37 * width / 1080, 0);
        lmain.setLayoutParams(params);
    }
}

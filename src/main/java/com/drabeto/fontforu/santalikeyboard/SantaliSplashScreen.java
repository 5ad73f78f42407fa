/*
 * Shows a splash screen where one dot in a row of five is highlighted at a time, driven by
 * Runnables on a shared Handler, then asks for storage and camera permissions and opens
 * SantaliStartingActivity. onCreate sizes the dots from the screen size and queues the first step.
 * Each step calls changeLoad and queues the next step anim_duration ms later, and r5 counts
 * finished rounds in canim_time. After anim_time rounds, r5 calls checkPermissions. The permission
 * result then either calls onSuccess or closes the splash.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class SantaliSplashScreen extends Activity {
    ImageView img1, img2, img3, img4, img5;
    LinearLayout lline;
    Handler h = new Handler();
    /**
     * Ties the permission request to its answer; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    int REQUEST_CODE = 101;
    /**
     * anim_duration is the delay in milliseconds between steps, anim_time the number of rounds to
     * play, and canim_time the rounds finished so far.
     */
    int anim_duration = 300, anim_time = 2, canim_time;
    private static int SPLASH_TIME_OUT = 3000;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops the queued dot steps, so a splash left by Back or a rotation asks for no
        // permissions and opens no screen later.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash at once. onDestroy then drops the steps still queued.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.armenian_spash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        img1 = (ImageView) findViewById(R.id.imageView1);
        img2 = (ImageView) findViewById(R.id.imageView2);
        img3 = (ImageView) findViewById(R.id.imageView3);
        img4 = (ImageView) findViewById(R.id.imageView4);
        img5 = (ImageView) findViewById(R.id.imageView5);
        lline = (LinearLayout) findViewById(R.id.linearline);
        forUI();

        // The first queued step is r1, not r0, so the first round highlights dots 2 to 5 and only
        // the second round starts at dot 1. With 300 ms steps, r5 runs the second time at about
        // 3300 ms and moves on to the permission check.
        canim_time = 0;
        h.postDelayed(r1, anim_duration);
    }

    private void forUI() {
        // Sizes scale from a 1080x1920 reference layout by the real width and height. Multiplying
        // before dividing keeps integer division from losing more. On a 720x1280 screen, the dot
        // row gets 720*775/1080 = 516 px and each dot 81x5 px.
        int lw = 1080;
        int lh = 1920;
        int wd = getResources().getDisplayMetrics().widthPixels;
        int hd = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams lLil = new LinearLayout.LayoutParams((wd * 775) / lw, LinearLayout.LayoutParams.WRAP_CONTENT);
        lLil.weight = .35f;
        lLil.gravity = Gravity.CENTER_HORIZONTAL;
        lline.setLayoutParams(lLil);


        // One params object is shared by all five dots, so they always get the same size.
        LinearLayout.LayoutParams lLimg = new LinearLayout.LayoutParams((wd * 122) / lw, (hd * 8) / lh);

        img1.setLayoutParams(lLimg);
        img2.setLayoutParams(lLimg);
        img3.setLayoutParams(lLimg);
        img4.setLayoutParams(lLimg);
        img5.setLayoutParams(lLimg);

    }

    /**
     * r0 to r4 each highlight one dot and queue the next step. removeCallbacks drops any copy of
     * the running step still queued, so only one step is ever pending in the chain.
     */
    Runnable r0 = new Runnable() {
        @Override
        public void run() {
            changeLoad(1);
            h.removeCallbacks(r0);
            h.postDelayed(r1, anim_duration);
        }
    };
    Runnable r1 = new Runnable() {
        @Override
        public void run() {
            changeLoad(2);
            h.removeCallbacks(r1);
            h.postDelayed(r2, anim_duration);
        }
    };
    Runnable r2 = new Runnable() {
        @Override
        public void run() {
            changeLoad(3);
            h.removeCallbacks(r2);
            h.postDelayed(r3, anim_duration);
        }
    };
    Runnable r3 = new Runnable() {
        @Override
        public void run() {
            changeLoad(4);
            h.removeCallbacks(r3);
            h.postDelayed(r4, anim_duration);
        }
    };
    Runnable r4 = new Runnable() {
        @Override
        public void run() {
            changeLoad(5);
            h.removeCallbacks(r4);
            h.postDelayed(r5, anim_duration);
        }
    };
    Runnable r5 = new Runnable() {
        @Override
        public void run() {
            // r5 changes no image; it only closes a round. With anim_time 2, its first run sets
            // canim_time to 1 and queues r0, and its second run sets it to 2 and calls
            // checkPermissions.
            h.removeCallbacks(r5);
            canim_time++;
            if (canim_time < anim_time) {
                h.postDelayed(r0, anim_duration);
            } else {
                checkPermissions();
            }
        }
    };

    /**
     * Each case sets all five images, so only the chosen dot shows its _h drawable. A step outside
     * 1 to 5 leaves the images as they were.
     */
    public void changeLoad(int step) {
        switch (step) {
            case 1:
                img1.setImageResource(R.drawable.orange_h);
                img2.setImageResource(R.drawable.red);
                img3.setImageResource(R.drawable.blue);
                img4.setImageResource(R.drawable.green);
                img5.setImageResource(R.drawable.purple);
                break;
            case 2:
                img1.setImageResource(R.drawable.orange);
                img2.setImageResource(R.drawable.red_h);
                img3.setImageResource(R.drawable.blue);
                img4.setImageResource(R.drawable.green);
                img5.setImageResource(R.drawable.purple);
                break;
            case 3:
                img1.setImageResource(R.drawable.orange);
                img2.setImageResource(R.drawable.red);
                img3.setImageResource(R.drawable.blue_h);
                img4.setImageResource(R.drawable.green);
                img5.setImageResource(R.drawable.purple);
                break;
            case 4:
                img1.setImageResource(R.drawable.orange);
                img2.setImageResource(R.drawable.red);
                img3.setImageResource(R.drawable.blue);
                img4.setImageResource(R.drawable.green_h);
                img5.setImageResource(R.drawable.purple);
                break;
            case 5:
                img1.setImageResource(R.drawable.orange);
                img2.setImageResource(R.drawable.red);
                img3.setImageResource(R.drawable.blue);
                img4.setImageResource(R.drawable.green);
                img5.setImageResource(R.drawable.purple_h);
                break;
        }
    }

    private void checkPermissions() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        // Runtime permission requests exist from API 23, the level after LOLLIPOP_MR1. On older
        // systems, permissions are granted at install, so the splash goes straight on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // An empty result, as Android returns when the request is interrupted, also closes the
            // splash.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    // A single denial closes the splash without moving on.
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        finish();
                        return;
                    }
                }
                onSuccess();
            } else {
                finish();
            }
        }
    }

    public void onSuccess() {
        Intent intent = new Intent(getApplicationContext(), SantaliStartingActivity.class);
        startActivity(intent);
        // Finishing keeps Back on the next screen from returning to the splash.
        finish();
    }
}

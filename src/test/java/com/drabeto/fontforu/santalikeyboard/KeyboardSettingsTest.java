/*
 * Opens keyboard settings from home's Languages button and checks that its controls persist. One
 * test flips the five checkboxes, drags four seek bars, picks two colours and switches tabs. It
 * then resets SantaliUtils' static fields and calls setStaticVariable, showing that each value
 * comes back from the saved preferences. The other test checks the height bars' starting steps and
 * the heights they give when nothing has been saved.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Keyboard settings, opened by home's Languages button. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardSettingsTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The three panels the tab buttons switch between; tab expects exactly one of them to be
     * visible.
     */
    private final int[] panels = {R.id.generalSetting, R.id.displaySetting, R.id.fontSetting};

    private KeyboardIMESettingActivity openSettings() {
        SantaliStartingActivity home = Taps.home();
        Taps.click(home, R.id.Languages_btn);
        return Taps.next(home, KeyboardIMESettingActivity.class);
    }

    private DisplayMetrics display() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Test
    public void eachSettingIsSavedUnderTheKeyTheKeyboardReadsBack() {
        KeyboardIMESettingActivity settings = openSettings();
        // Each box is clicked once; the asserts below expect all five flags to end opposite to the
        // values they are reset to.
        for (int box : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5}) {
            settings.findViewById(box).performClick();
        }
        // Volume step 35 comes back as progress 35 and as mFxVolume 35 / 100 = 0.35.
        drag(settings, R.id.seekBar1, 35);
        tab(settings, R.id.displatbnt, R.id.displaySetting);
        // Portrait step 3 gives a third of the display height plus 110 dp in pixels, and landscape
        // step 0 gives half the display width minus 20 dp. Text-size step 7 comes back as
        // suggestiontextsize 17.
        drag(settings, R.id.seekBarHeight, 3);
        drag(settings, R.id.seekBarLandHeight, 0);
        drag(settings, R.id.seekBarTextSize, 7);
        tab(settings, R.id.fontbtn, R.id.fontSetting);
        // Colours are read back in lower case, as #2196f3 and #e53935, in the slots for the
        // current themeNo.
        pick(settings, R.id.textColorBtn, "#2196F3");
        pick(settings, R.id.ChngePreviewColorBtn, "#E53935");
        tab(settings, R.id.generalbtn, R.id.generalSetting);
        settings.findViewById(R.id.backpressbtn).performClick();
        assertTrue(settings.isFinishing());

        // What a fresh keyboard process holds before it reads the preferences.
        SantaliUtils.isCapsOn = SantaliUtils.isVibrateOn = SantaliUtils.isTextColorSet = false;
        SantaliUtils.isPreviewEnabled = SantaliUtils.isSoundOn = SantaliUtils.isSuggestionView = true;
        SantaliUtils.progress = SantaliUtils.progressDefault = SantaliUtils.progressDefaultLand = 0;
        SantaliUtils.mFxVolume = 0;
        SantaliUtils.DynamicKeyboardHeight = SantaliUtils.DynamicKeyboardHeightLandScape = SantaliUtils.suggestiontextsize = 0;
        SantaliUtils.tmpthemeTextColor = SantaliUtils.tmppreviewTextColor = null;
        // setStaticVariable must refill every field cleared above from the saved preferences; a
        // field it skipped would keep its reset value and fail its assert.
        SantaliUtils.setStaticVariable(app);

        assertTrue(SantaliUtils.isCapsOn);
        assertFalse(SantaliUtils.isPreviewEnabled);
        assertTrue(SantaliUtils.isVibrateOn);
        assertFalse(SantaliUtils.isSoundOn);
        assertFalse(SantaliUtils.isSuggestionView);
        assertEquals(35, SantaliUtils.progress);
        assertEquals(0.35f, SantaliUtils.mFxVolume, 1e-6);
        assertEquals(3, SantaliUtils.progressDefault);
        assertEquals(display().heightPixels / 3 + SantaliUtils.pxFromDp(app, 110), SantaliUtils.DynamicKeyboardHeight);
        assertEquals(0, SantaliUtils.progressDefaultLand);
        assertEquals(display().widthPixels / 2 - SantaliUtils.pxFromDp(app, 20), SantaliUtils.DynamicKeyboardHeightLandScape);
        assertEquals(17, SantaliUtils.suggestiontextsize);
        assertTrue(SantaliUtils.isTextColorSet);
        assertEquals("#2196f3", SantaliUtils.tmpthemeTextColor[SantaliUtils.themeNo]);
        assertEquals("#e53935", SantaliUtils.tmppreviewTextColor[SantaliUtils.themeNo]);
    }

    @Test
    public void aHeightNotChosenYetIsTheDisplaysDefault() {
        KeyboardIMESettingActivity settings = openSettings();

        // Opening the screen alone sets both heights: portrait step 1 is a third of the display
        // height, and landscape step 2 is half its width.
        assertEquals(1, ((SeekBar) settings.findViewById(R.id.seekBarHeight)).getProgress());
        assertEquals(display().heightPixels / 3, SantaliUtils.DynamicKeyboardHeight);
        assertEquals(2, ((SeekBar) settings.findViewById(R.id.seekBarLandHeight)).getProgress());
        assertEquals(display().widthPixels / 2, SantaliUtils.DynamicKeyboardHeightLandScape);
    }

    /**
     * Clicks a tab button and checks that its panel is VISIBLE and the other two are GONE.
     */
    private void tab(KeyboardIMESettingActivity settings, int tab, int panel) {
        settings.findViewById(tab).performClick();
        for (int each : panels) {
            assertEquals(each == panel ? View.VISIBLE : View.GONE, settings.findViewById(each).getVisibility());
        }
    }

    /** A drag of the bar that ends at value. */
    private void drag(KeyboardIMESettingActivity settings, int bar, int value) {
        SeekBar seekBar = settings.findViewById(bar);
        seekBar.setProgress(value);
        // setProgress ends no touch, so onStopTrackingTouch is called by hand, as the release of a
        // drag would call it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Opens the colour picker, taps the swatch of colour and OK. */
    private void pick(KeyboardIMESettingActivity settings, int button, String colour) {
        settings.findViewById(button).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ArrayList<View> swatch = new ArrayList<>();
        // Matches views whose content description contains the colour string, and the first match
        // is tapped.
        picker.getWindow().getDecorView().findViewsWithText(swatch, colour, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        swatch.get(0).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the OK click's posted work run, so the dialog has closed before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(picker.isShowing());
    }
}

package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

/** Home's "more" menu and the screens' popup menus. */
@RunWith(RobolectricTestRunner.class)
public class MoreMenuTest {

    private static final String PACKAGE = "com.drabeto.fontforu.santalikeyboard";
    private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=" + PACKAGE;
    private static final String STORE_PAGE = "market://details?id=" + PACKAGE;

    /** A device with a browser and a share sheet but no store app; unresolvable starts throw. */
    @Before
    public void device() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installs(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), "browser");
        installs(new Intent(Intent.ACTION_CHOOSER), "android");
    }

    @Test
    public void homesMoreMenuSharesRatesAndOpensPrivacyAndPreview() {
        SantaliStartingActivity home = Taps.home();

        more(home, R.id.ivshare);
        assertShare(shadowOf(home).getNextStartedActivity());
        more(home, R.id.ivrate);
        assertEquals(WEB_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
        installs(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), "store");
        more(home, R.id.ivrate);
        assertEquals(STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());

        more(home, R.id.ivprivacy);
        PrivacyPolicy privacy = Taps.next(home, PrivacyPolicy.class);
        assertEquals(privacy.getString(R.string.privacy_link),
                ((TextView) privacy.findViewById(R.id.tvPrivacy)).getText().toString());
        more(home, R.id.ivpreview);
        assertPreview(home);
    }

    @Test
    public void eachScreensPopupMenuDoesWhatItsRowsSay() {
        SantaliStartingActivity home = Taps.home();
        Taps.click(home, R.id.font_btn);
        // The font and theme screens come from home's starts for result with request code 6;
        // settings comes from an ordinary start.
        FontActivity fonts = Taps.open(Taps.forResult(home, 6).intent, FontActivity.class);
        Taps.click(home, R.id.change_style_btn);
        SantaliApplyKeypadTheme themes = Taps.open(Taps.forResult(home, 6).intent, SantaliApplyKeypadTheme.class);
        Taps.click(home, R.id.Languages_btn);
        KeyboardIMESettingActivity settings = Taps.next(home, KeyboardIMESettingActivity.class);

        for (Activity screen : new Activity[] {fonts, themes, settings}) {
            int rows = 0;
            // rows is unknown until the first popup opens, so row 0 always runs; the menu is
            // reopened for each row because tapping a row closes it.
            for (int row = 0; row == 0 || row < rows; row++) {
                ListView list = popup(screen);
                rows = list.getCount();
                assertTrue(rows >= 2);
                String label = list.getAdapter().getItem(row).toString();
                shadowOf(list).performItemClick(row);
                Intent started = shadowOf(screen).getNextStartedActivity();
                // Rows are told apart by label: "Preview", "Tell your friend" in any case, and
                // anything else must be exactly "Rate Us".
                if (label.equals("Preview")) {
                    assertEquals(SantaliPreviewActivity.class.getName(), started.getComponent().getClassName());
                    assertTrue(started.getBooleanExtra("previewflg", false));
                } else if (label.equalsIgnoreCase("Tell your friend")) {
                    assertShare(started);
                } else {
                    assertEquals("Rate Us", label);
                    assertEquals(WEB_PAGE, started.getDataString());
                }
                assertFalse(latestPopup().isShowing());
            }
        }
    }

    /** Taps home's "more" button, then an item of the menu it shows. */
    private static void more(SantaliStartingActivity home, int item) {
        Taps.click(home, R.id.ivmore);
        PopupWindow window = latestPopup();
        assertTrue(window.isShowing());
        window.getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(window.isShowing());
    }

    /** Opens screen's popup menu under a button and returns its list. */
    private static ListView popup(Activity screen) {
        // A new button added to linearmain gives the popup a view in the window to anchor to.
        ImageButton button = new ImageButton(screen);
        ((ViewGroup) screen.findViewById(R.id.linearmain)).addView(button);
        // The call goes through each screen's own type, since the three screens share no declared
        // openPopupMenu here.
        if (screen instanceof FontActivity) {
            ((FontActivity) screen).openPopupMenu(screen, button);
        } else if (screen instanceof SantaliApplyKeypadTheme) {
            ((SantaliApplyKeypadTheme) screen).openPopupMenu(screen, button);
        } else {
            ((KeyboardIMESettingActivity) screen).openPopupMenu(screen, button);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestPopup().isShowing());
        return latestPopup().getContentView().findViewById(R.id.listView1);
    }

    /**
     * Relies on the last PopupWindow the application recorded being the one just opened.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void assertShare(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the SEND intent in EXTRA_INTENT; its text must contain the store
        // link's "details?id=" part.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + PACKAGE));
    }

    private static void assertPreview(Activity from) {
        SantaliPreviewActivity preview = Taps.next(from, SantaliPreviewActivity.class);
        assertTrue(preview.getIntent().getBooleanExtra("previewflg", false));
        assertTrue(preview.findViewById(R.id.etPreview).hasFocus());
    }

    /**
     * Registers an activity app.Main in package app that resolves exactly this intent.
     */
    private static void installs(Intent intent, String app) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(intent, ShadowResolveInfo.newResolveInfo(app, app, app + ".Main"));
    }
}

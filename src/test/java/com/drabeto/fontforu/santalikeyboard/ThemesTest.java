/*
 * Tests the theme chooser, opened either as home's request 6 through openThemes or directly with
 * the "flgbool" extra. assertApplied checks the saved theme number, SantaliUtils.themeNo, the
 * pixel at (10,10) of the written keyboard image against that theme's background asset, and the
 * result the screen finished with. NATIVE graphics mode is used because the test decodes and
 * compares real pixels.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Themes, opened for a result by home's change-style button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemesTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The keyboard background image that applying a theme writes into the app's files folder.
     */
    private final File image = new File(app.getFilesDir(), "keyboard_image.png");

    /** The themes screen, with the current keyboard image replaced by a mark. */
    private SantaliApplyKeypadTheme openThemes() throws Exception {
        SantaliStartingActivity home = Taps.home();
        Taps.click(home, R.id.change_style_btn);
        IntentForResult started = Taps.forResult(home, 6);
        // A one-byte file does not decode as a bitmap, so the pixel check in assertApplied can
        // only pass if the screen rewrote the image.
        Files.write(image.toPath(), new byte[] {1});
        return Robolectric.buildActivity(SantaliApplyKeypadTheme.class, started.intent).setup().get();
    }

    @Test
    public void everyThemeIsListedTheCurrentMarkedAndATapAppliesIt() throws Exception {
        // Theme 1 is current, so only row 1's selection marker should be visible.
        prefs.edit().putInt("theme_no", 1).commit();
        ListView list = openThemes().findViewById(R.id.listView1);

        assertEquals(app.getAssets().list("themes").length, list.getAdapter().getCount());
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            View marker = list.getAdapter().getView(row, null, list).findViewById(R.id.linearselection);
            assertEquals(row == 1 ? View.VISIBLE : View.GONE, marker.getVisibility());
        }
        shadowOf(list).performItemClick(2);
        assertApplied(2);
    }

    @Test
    public void withAPhotoBackgroundYesFirstReplacesThePhoto() throws Exception {
        prefs.edit().putBoolean("savephoto", true).commit();
        SantaliApplyKeypadTheme themes = openThemes();

        // With savephoto set, tapping theme 3 first asks before replacing the photo, and the image
        // is still the one-byte mark until Yes is pressed.
        shadowOf((ListView) themes.findViewById(R.id.listView1)).performItemClick(3);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        assertEquals(1, image.length());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Yes clears the photo flag both in SantaliUtils and in the preferences, then applies
        // theme 3.
        assertFalse(SantaliUtils.savephoto);
        assertFalse(prefs.getBoolean("savephoto", true));
        assertApplied(3);
    }

    @Test
    public void openedToReturnHomeEachAnswerOpensTheHomeScreen() throws Exception {
        // 0 stands for no dialog: savephoto is false in that round, so the tap applies at once;
        // the other two rounds answer the photo question with Yes and with No.
        for (int button : new int[] {0, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            prefs.edit().putBoolean("savephoto", button != 0).commit();
            Taps.home();
            SantaliApplyKeypadTheme themes = Robolectric.buildActivity(SantaliApplyKeypadTheme.class,
                    new Intent(app, SantaliApplyKeypadTheme.class).putExtra("flgbool", true)).setup().get();
            shadowOf((ListView) themes.findViewById(R.id.listView1)).performItemClick(2);
            if (button != 0) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Whichever answer is given, the themes screen finishes and starts the home screen.
            assertTrue(themes.isFinishing());
            Intent next = shadowOf(themes).getNextStartedActivity();
            assertEquals(SantaliStartingActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    private void assertApplied(int theme) throws Exception {
        assertEquals(theme, prefs.getInt("theme_no", -1));
        assertEquals(theme, SantaliUtils.themeNo);
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(image));
        Bitmap background = BitmapFactory.decodeStream(
                app.getAssets().open("background/" + app.getAssets().list("background")[theme]));
        assertEquals(background.getPixel(10, 10), written.getPixel(10, 10));
        // act is read statically as the themes screen that applied the theme; it must finish with
        // RESULT_OK and the theme number under "selected".
        Activity themes = SantaliApplyKeypadTheme.act;
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals(theme, shadowOf(themes).getResultIntent().getIntExtra("selected", -1));
    }
}

/*
 * Tests the home screen's first start and its two keyboard buttons. The first test stores a
 * suggestion text size and starts home. It waits until love.zip is unpacked into the sticker
 * folder and both dictionaries are loaded, then compares every unpacked file with the zip and
 * checks the background bitmap's size. A second start must leave an existing background file
 * alone. The second test changes which input methods are enabled and default, and checks the
 * enable and set buttons after each focus change.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The home screen: its start-up and the enable / set keyboard buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Records the input-method picker, which Robolectric's input-method manager does not. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static so the test can read and reset it without reaching the shadow instance
         * Robolectric creates.
         */
        static boolean shown;

        @Implementation
        protected void showInputMethodPicker() {
            shown = true;
        }
    }

    @Before
    public void freshProcess() {
        // The word lists are static, so they are emptied first; the size checks below then count
        // only words loaded by this start.
        SantaliUtils.SuggestionWords.clear();
        SantaliUtils.SuggestionEnglishWords.clear();
    }

    @Test
    public void aFirstStartUnpacksTheStickersLoadsWordsAndSettingsAndWritesTheBackgroundOnce() throws Exception {
        // Saved before home starts, so the start-up has 17 to read into
        // SantaliUtils.suggestiontextsize.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("suggetiontextsize", 17).commit();
        Taps.home();

        assertEquals(17, SantaliUtils.suggestiontextsize);
        File stickers = new File(SantaliUtils.storePath, "sticker");
        Set<String> santali = lines("hindidictionary.txt");
        Set<String> english = lines("englishdictionary.txt");
        // Unpacking and loading may finish after home returns, so the wait ends only once love.zip
        // is gone, love3.png exists, and each word list has as many entries as its asset has
        // distinct lines, all of them included.
        assertTrue(AppStart.waitFor(() -> !new File(stickers, "love.zip").exists()
                && new File(stickers, "love/love3.png").exists()
                && SantaliUtils.SuggestionWords.size() == santali.size() && SantaliUtils.SuggestionWords.containsAll(santali)
                && SantaliUtils.SuggestionEnglishWords.size() == english.size()
                && SantaliUtils.SuggestionEnglishWords.containsAll(english)));
        // Every non-directory entry of the asset zip must match, byte for byte, the file of the
        // same relative name under the sticker folder.
        try (ZipInputStream zip = new ZipInputStream(app.getAssets().open("sticker/love.zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    assertArrayEquals(entry.getName(), zip.readAllBytes(),
                            Files.readAllBytes(new File(stickers, entry.getName()).toPath()));
                }
            }
        }
        // The background must be SantaliUtils.w wide and as tall as the keyboard_height dimension
        // truncated to int.
        File background = new File(app.getFilesDir(), "keyboard_image.png");
        Bitmap written = BitmapFactory.decodeStream(new FileInputStream(background));
        assertEquals(SantaliUtils.w, written.getWidth());
        assertEquals((int) app.getResources().getDimension(R.dimen.keyboard_height), written.getHeight());

        // Overwritten with one byte: if the second start rewrote the background, its length would
        // no longer be 1.
        Files.write(background.toPath(), new byte[] {1});
        Taps.home();
        assertEquals(1, background.length());
    }

    private Set<String> lines(String asset) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open(asset)))) {
            // The HashSet drops duplicate lines, so the sizes compared above count distinct words.
            return new HashSet<>(in.lines().toList());
        }
    }

    @Test
    @Config(shadows = PickerShadow.class)
    public void enableOpensInputSettingsAndSetShowsThePickerAsTheKeyboardsStateAllows() {
        SantaliStartingActivity home = Taps.home();
        ShadowInputMethodManager imm = shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE));
        View enable = home.findViewById(R.id.enableKeyboard);
        View set = home.findViewById(R.id.setInput);
        PickerShadow.shown = false;

        // Case 1: only another input method is enabled, and it is the default. Enable is active
        // and set is not, and enable opens the input-method settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.other/.Ime");
        imm.setEnabledInputMethodInfoList(List.of(new InputMethodInfo("com.other", "com.other.Ime", "Other", null)));
        // Each case calls onWindowFocusChanged after changing the settings, because that is when
        // home updates the two buttons.
        home.onWindowFocusChanged(true);
        assertTrue(enable.isEnabled());
        assertFalse(set.isEnabled());
        Taps.click(home, R.id.enableKeyboard);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // Case 2: SantaliKeypad is enabled but not the default, so only set is active, and
        // clicking it shows the picker.
        imm.setEnabledInputMethodInfoList(List.of(new InputMethodInfo("com.other", "com.other.Ime", "Other", null),
                new InputMethodInfo(app.getPackageName(), SantaliKeypad.class.getName(), "Santali", null)));
        home.onWindowFocusChanged(true);
        assertFalse(enable.isEnabled());
        assertTrue(set.isEnabled());
        set.performClick();
        assertTrue(PickerShadow.shown);

        // Case 3: SantaliKeypad is also the default, so neither button is active.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                new ComponentName(app, SantaliKeypad.class).flattenToShortString());
        home.onWindowFocusChanged(true);
        assertFalse(enable.isEnabled());
        assertFalse(set.isEnabled());
    }
}

/*
 * Opens the font styles screen the way home's font button does and checks that it lists ten
 * styles. Tapping row 3 must make 3 the current style, both in SantaliUtils and under
 * "CurrentFontStyle" in the default preferences. Row 3 must then show a filled checkbox and row 0,
 * the starting style, an empty one.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The font styles screen from home's font button. */
@RunWith(RobolectricTestRunner.class)
public class FontTest {

    @Test
    public void tenStylesAreListedAndATappedRowBecomesTheFontStyle() {
        SantaliStartingActivity home = Taps.home();
        Taps.click(home, R.id.font_btn);
        // Home starts the font screen for result with request code 6, and that intent is opened as
        // a real FontActivity.
        FontActivity fonts = Taps.open(Taps.forResult(home, 6).intent, FontActivity.class);

        ListView list = fonts.findViewById(R.id.fontList);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(0, SantaliUtils.CurrentFontStyle);
        list.getChildAt(3).performClick();
        // Runs what the row click posted to the main looper before the new style is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, SantaliUtils.CurrentFontStyle);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(fonts).getInt("CurrentFontStyle", -1));
        assertEquals(R.drawable.checkbox_fill, mark(list, 3));
        assertEquals(R.drawable.checkbox_unfill, mark(list, 0));
    }

    private static int mark(ListView list, int row) {
        ImageView box = list.getChildAt(row).findViewById(R.id.checkBox1);
        return shadowOf(box.getDrawable()).getCreatedFromResId();
    }
}

/*
 * Starts HelpActivity through AppStart.run, which follows each screen of this app that a screen
 * starts, and checks that help is the only screen reached, that it shows the help title, and that
 * its back button finishes it.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The help screen, which opens when it is named to the start. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void theHelpScreenOpensAndItsBackButtonClosesIt() throws Exception {
        List<Activity> reached = AppStart.run(new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class), true);

        // A size of 1 means the help screen started no other screen of this app.
        assertEquals(1, reached.size());
        Activity help = reached.get(0);
        assertEquals(help.getString(R.string.help_title), ((TextView) help.findViewById(R.id.textView1)).getText().toString());
        Taps.click(help, R.id.backpressbtn);
        assertTrue(help.isFinishing());
    }
}

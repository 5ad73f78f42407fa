/*
 * Walks the voice screen opened from home: sharing with no text, switching language, starting
 * recognition twice, feeding a result back, then copying, sharing and closing.
 */
package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Voice typing from home's voice button. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTypingTest {

    @Test
    public void aRecordedPhraseIsShownCopiedAndShared() {
        SantaliStartingActivity home = Taps.home();
        Taps.click(home, R.id.ivvoice);
        VoiceTyping voice = Taps.next(home, VoiceTyping.class);

        // Before any recording there is no result, so share only shows a toast and starts nothing.
        Taps.click(voice, R.id.ivshare);
        assertEquals("Nothing to Share", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(voice).getNextStartedActivity());

        Taps.click(voice, R.id.radioeng);
        assertEquals(voice.LANG_ENGLISH, voice.selected_lang);
        Taps.click(voice, R.id.radiohin);
        assertEquals(voice.LANG_HINDI, voice.selected_lang);
        // Recording starts the recognizer activity for a result with the chosen language, hi-IN
        // for Hindi, and does not hand that intent to mSpeechRecognizer.
        Taps.click(voice, R.id.ivrecord);
        assertEquals("hi-IN", Taps.forResult(voice, voice.RECORD_REQUEST).intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        assertNull(shadowOf(voice.mSpeechRecognizer).getLastRecognizerIntent());
        SpeechRecognizer first = voice.mSpeechRecognizer;
        Taps.click(voice, R.id.radioeng);
        Taps.click(voice, R.id.ivrecord);
        // Recording again destroys the recognizer made for the previous recording.
        assertTrue(shadowOf(first).isDestroyed());
        Intent recognize = Taps.forResult(voice, voice.RECORD_REQUEST).intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        assertEquals(voice.LANG_ENGLISH, recognize.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        // Of the two candidates returned, only the first is shown.
        shadowOf(voice).receiveResult(recognize, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("johar", "johaar"))));
        assertEquals("johar", ((TextView) voice.findViewById(R.id.tvresult)).getText().toString());

        Taps.click(voice, R.id.ivcopy);
        ClipboardManager clipboard = (ClipboardManager) voice.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("johar", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Taps.click(voice, R.id.ivshare);
        Intent chooser = shadowOf(voice).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share opens a chooser whose wrapped intent carries the recognized text as EXTRA_TEXT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("johar", send.getStringExtra(Intent.EXTRA_TEXT));

        ((ViewGroup) voice.findViewById(R.id.textView1).getParent()).getChildAt(0).performClick();
        assertTrue(voice.isFinishing());
    }
}

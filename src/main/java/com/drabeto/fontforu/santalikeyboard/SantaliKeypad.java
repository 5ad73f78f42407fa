package com.drabeto.fontforu.santalikeyboard;

import android.inputmethodservice.InputMethodService;

/**
 * The input method this app registers in the manifest; the home screen compares the system's
 * default input method with it.
 */
public class SantaliKeypad extends InputMethodService {

}

/*
 * Holds one shared static array of two integer values.
 */
package com.drabeto.fontforu.santalikeyboard;

public class SantaliBundle {

	public static int[] allNumericQuerty = {2131820551,2131820550};

}

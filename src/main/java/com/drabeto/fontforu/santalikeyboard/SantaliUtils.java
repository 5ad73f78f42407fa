package com.drabeto.fontforu.santalikeyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Static state and helpers shared by every screen and the keyboard. Each screen writes its setting
 * to the default shared preferences and to the field here; setStaticVariable reads them all back
 * under the same keys.
 */
public class SantaliUtils {

	/**
	 * Default key text and key preview text colours, one per theme in assets/themes. A theme past
	 * the end of these lists takes the colour at its index modulo the list length.
	 */
	private static final String[] DEFAULT_TEXT_COLORS = { "#ffffff", "#000000", "#ffffff", "#000000" };
	private static final String[] DEFAULT_PREVIEW_COLORS = { "#000000", "#ffffff", "#000000", "#ffffff" };

	public static String storePath;// "storePath", sticker folder
	public static String appDataPath;// the app's private files folder
	public static boolean isUpHoneycomb = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static int CurrentFontStyle = 0;// "CurrentFontStyle"

	public static ArrayList<String> SuggestionWords = new ArrayList<String>();
	public static ArrayList<String> SuggestionEnglishWords = new ArrayList<String>();
	public static boolean dictionaryisLoad = false;
	public static boolean appisOpen = false;
	public static boolean packageisLoad = false;// "pkgload"

	public static int h, w;// "UtilHs" / "UtilWs", screen size in pixels

	public static int themeNo = 0;// "theme_no"
	public static int previousSelectedThemeno = 0;// "previousSelectedThemeno"
	/**
	 * The theme whose colours the settings screen edits; setStaticVariable sets it to themeNo.
	 */
	public static int selectThemeNo = 0;
	public static boolean isTextColorSet = false;// "isTextColorSet"
	public static boolean savephoto = false;// "savephoto", a user photo is the background

	public static String[] themeTextColor = DEFAULT_TEXT_COLORS.clone();
	public static String[] themepreviewTextColor = DEFAULT_PREVIEW_COLORS.clone();
	public static String[] tmpthemeTextColor = DEFAULT_TEXT_COLORS.clone();// "textcolor"
	public static String[] tmppreviewTextColor = DEFAULT_PREVIEW_COLORS.clone();// "previewtextcolor"

	public static boolean isSuggestionView = true;// "suggestionEnable"
	public static boolean isSoundOn = true;// "soundEnable"
	public static boolean isVibrateOn = false;// "vibEnable"
	public static boolean isPreviewEnabled = true;// "prevEnable"
	public static boolean isCapsOn = false;// "capsEnable"
	public static int progress = 50;// "progress", sound volume 0..100
	public static float mFxVolume = 0.5f;// "soundLevel", progress / 100

	public static int DynamicKeyboardHeight = -1;// "keyboardHeight", -1 = not chosen
	public static int DynamicKeyboardHeightLandScape = -1;// "keyboardHeightLand", -1 = not chosen
	public static int progressDefault = 1;// "progressDefault", portrait height step
	public static int progressDefaultLand = 2;// "progressDefaultLand", landscape height step
	public static int suggestiontextsize = 14;// "suggetiontextsize", 10..19

	/**
	 * Loads every setting back from the default shared preferences. Missing keys keep the defaults
	 * above; the theme colour lists are sized by the files in assets/themes.
	 */
	public static void setStaticVariable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		if (storePath == null)
			storePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/.stickerData";
		storePath = prefs.getString("storePath", storePath);
		appDataPath = context.getFilesDir().getAbsolutePath();
		CurrentFontStyle = prefs.getInt("CurrentFontStyle", 0);
		packageisLoad = prefs.getBoolean("pkgload", false);
		h = prefs.getInt("UtilHs", dm.heightPixels);
		w = prefs.getInt("UtilWs", dm.widthPixels);

		themeNo = prefs.getInt("theme_no", 0);
		previousSelectedThemeno = prefs.getInt("previousSelectedThemeno", 0);
		selectThemeNo = themeNo;
		isTextColorSet = prefs.getBoolean("isTextColorSet", false);
		savephoto = prefs.getBoolean("savephoto", false);

		int themes = 0;
		try {
			themes = context.getAssets().list("themes").length;
		} catch (IOException e) {
		}
		// At least one entry, and enough for the selected theme, so indexing never fails.
		themes = Math.max(Math.max(themes, 1), themeNo + 1);
		themeTextColor = new String[themes];
		themepreviewTextColor = new String[themes];
		for (int i = 0; i < themes; i++) {
			themeTextColor[i] = DEFAULT_TEXT_COLORS[i % DEFAULT_TEXT_COLORS.length];
			themepreviewTextColor[i] = DEFAULT_PREVIEW_COLORS[i % DEFAULT_PREVIEW_COLORS.length];
		}
		tmpthemeTextColor = readColors(prefs.getString("textcolor", ""), themeTextColor);
		tmppreviewTextColor = readColors(prefs.getString("previewtextcolor", ""), themepreviewTextColor);

		isSuggestionView = prefs.getBoolean("suggestionEnable", true);
		isSoundOn = prefs.getBoolean("soundEnable", true);
		isVibrateOn = prefs.getBoolean("vibEnable", false);
		isPreviewEnabled = prefs.getBoolean("prevEnable", true);
		isCapsOn = prefs.getBoolean("capsEnable", false);
		progress = prefs.getInt("progress", 50);
		mFxVolume = prefs.getFloat("soundLevel", progress / 100f);

		DynamicKeyboardHeight = prefs.getInt("keyboardHeight", -1);
		DynamicKeyboardHeightLandScape = prefs.getInt("keyboardHeightLand", -1);
		progressDefault = prefs.getInt("progressDefault", 1);
		progressDefaultLand = prefs.getInt("progressDefaultLand", 2);
		suggestiontextsize = prefs.getInt("suggetiontextsize", 14);
	}

	/**
	 * Splits a comma-joined colour list ("#ffffff,#3366cc,") into one entry per theme. Entries that
	 * are missing or not "#rrggbb" take the theme default.
	 */
	private static String[] readColors(String joined, String[] defaults) {
		String[] colors = defaults.clone();
		String[] parts = joined.split(",");
		for (int i = 0; i < colors.length && i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.matches("#[0-9a-fA-F]{6}"))
				colors[i] = part;
		}
		return colors;
	}

	/**
	 * The largest power of two that keeps the decoded image at least reqWidth x reqHeight. Read
	 * after a bounds-only decode.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * The file path behind a gallery uri, from the MediaStore DATA column. A file:// uri, or one
	 * the content resolver does not know, gives its own path.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		if (contentUri == null)
			return null;
		if ("file".equals(contentUri.getScheme()))
			return contentUri.getPath();
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				String path = cursor.getString(column_index);
				if (path != null)
					return path;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return contentUri.getPath();
	}

	/**
	 * dp to pixels for this display.
	 */
	public static float DpToPx(Context context, int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * dp to whole pixels for this display, rounded.
	 */
	public static int pxFromDp(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

/*
 * Shows and edits the keyboard's settings on one screen with three panels: general toggles,
 * display sizes and key-text colors. The panels are switched by three tab images in onClick.
 * onCreate binds every view first, then scales all sizes from the screen's pixel size, then
 * attaches listeners. Each control writes its value into a static field of SantaliUtils and also
 * into the default SharedPreferences, through one editor shared by all handlers. The screen also
 * loads a banner ad and has a share/rate popup, and back navigation can reopen
 * SantaliStartingActivity before finishing.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.color.AmbilWarnaDialog;
import com.google.android.gms.ads.AdView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity itself is the click listener for the three tab images and the back image, all
 * handled in onClick; checkbox, seek bar and color-picker handlers are anonymous classes defined
 * in the findViewByID* methods.
 */
public class KeyboardIMESettingActivity extends Activity implements OnClickListener {

	ImageView general, display, font;
	RelativeLayout generalSetting, displaySetting, fontSetting;
	/**
	 * Read once in onCreate from the "flgbool" intent extra and consulted only by onBackPressed.
	 */
	boolean returnHome;
	/**
	 * Obtained once from prefs in onCreate and reused by every handler; each handler puts its own
	 * keys and then calls apply or commit itself.
	 */
	SharedPreferences.Editor edit;
	SharedPreferences prefs;
	TranslateAnimation animate, animate1, animate2;
	ImageView back;
	/**
	 * Filled in findViewByIDDisplay from the display metrics; defaultKeyboardHeight is a third of
	 * the pixel height, e.g. 1920 px gives 640.
	 */
	int screenHieght = 0, defaultKeyboardHeight = 0;
	/**
	 * defaultKeyboardHeightland is half the pixel width, taken in whatever orientation the screen
	 * has when it opens; a width of 1080 gives 540.
	 */
	int defaultKeyboardHeightland = 0, landscapeKeyboardHeight = 0;

	SeekBar heightSeeker, landheightSeeker, SuggetionTextSize;
	ImageView openPreviewTextColorPicker, openTextColorPicker, chkSuggestionOnOff, chkSoundOnOff, chkVibrateOnOff, chkPreviewOnOff, chkCapsOnOff;
	/**
	 * Shared by the picker buttons, the dialog's onOk and displayColor: seeded from the theme
	 * color before the dialog opens, replaced by the chosen color, then read by displayColor.
	 */
	int color = Color.YELLOW;
	ImageView ig1, ig2, ig3, ig4, ig5, ig6, ig7, ig8, ig9, ig10, ig11;
	View textColorview, previewTextColorview;
	SeekBar soundVolume;

	RelativeLayout relcapital, relpopup, relvibrate, relsoundkey, relsuggetion, relsoundset;
	LinearLayout lcapital, lpopup, lvibrate, lsoundkey, lsuggetion, lsoundset, lmain;
	RelativeLayout relportrait, rellandscape, relstext;
	LinearLayout lportrait, llandscape, lstext;
	RelativeLayout relktcolor, relptcolor;
	LinearLayout lktcolor, lptcolor;

	/**
	 * Screen pixel size set by forUI; forGeneralUI, forDisplayUI and forFontUI read it, so forUI
	 * must run before them or every scaled size comes out 0.
	 */
	int width, height;
	/**
	 * Popup labels; their order matches the positions handled in openPopupMenu's onItemClick, 0
	 * for sharing and 1 for rating.
	 */
	String[] arr = { "Tell Your Friend", "Rate Us" };

	AdView adView;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped before the activity uses it, so views inflated for this
		// screen go through the Calligraphy wrapper.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keypad_setting_activity);
		// Runs right after setContentView because loadBanner looks up adView in the inflated
		// layout.
		loadBanner();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		prefs = PreferenceManager
				.getDefaultSharedPreferences(KeyboardIMESettingActivity.this);

		edit = prefs.edit();
		// The launching intent must carry an extras bundle; when it has one but no "flgbool" key,
		// getBoolean yields false and back simply finishes.
		returnHome = getIntent().getExtras().getBoolean("flgbool");

		// The lookups come first so every view field is set before the sizing methods touch them;
		// forUI then sets width and height, which the three panel sizing methods depend on.
		FindViewByIDs();
		findViewByIDGeneral();
		findViewByIDDisplay();
		findViewByIDFont();
		forUI();
		forGeneralUI();
		forDisplayUI();
		forFontUI();
		// Tab and back listeners are attached last; the checkbox, seek bar and picker handlers
		// were already attached inside the lookup methods.
		general.setOnClickListener(this);
		display.setOnClickListener(this);
		font.setOnClickListener(this);
		back.setOnClickListener(this);

	}

	// Sizes are scaled from a 1080x1920 reference layout
	private void forUI() {
		// DisplayMetrics gives the current pixel size, which every later size is scaled against.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams)lmain.getLayoutParams();
		// Each value is reference * screen / reference-screen in integer math; on a 720x1280
		// screen the side margin is 37*720/1080 = 24 (24.67 truncated) and the top margin is
		// 60*1280/1920 = 40.
		ll.setMargins((width * 37)/1080, (height * 60)/1920
				, (width * 37)/1080, 0);
		lmain.setLayoutParams(ll);

		// The same LayoutParams object is given to all three tab images; on 720x1280 each becomes
		// 153x153 (230*720/1080 = 153.3).
		LayoutParams llgeneral = new LayoutParams((width * 230 )/ 1080,
												  (height * 230) / 1920);
		llgeneral.setMargins(0, (height * 50)/1920
				, 0, (height * 50)/1920);

		general.setLayoutParams(llgeneral);
		display.setLayoutParams(llgeneral);
		font.setLayoutParams(llgeneral);
	}




	private void forGeneralUI() {

		// Row icons use 80 reference units per side, and the five checkbox images below use 65.
		LayoutParams llg = new LayoutParams((width * 80 )/ 1080,
				(height * 80) / 1920);

		ig1.setLayoutParams(llg);
		ig2.setLayoutParams(llg);
		ig3.setLayoutParams(llg);
		ig4.setLayoutParams(llg);
		ig5.setLayoutParams(llg);
		ig6.setLayoutParams(llg);
		llg = new LayoutParams((width * 65 )/ 1080,
				(height * 65) / 1920);
		chkCapsOnOff.setLayoutParams(llg);
		chkPreviewOnOff.setLayoutParams(llg);
		chkSoundOnOff.setLayoutParams(llg);
		chkSuggestionOnOff.setLayoutParams(llg);
		chkVibrateOnOff.setLayoutParams(llg);


		// Each general row's RelativeLayout gets 40 reference units of left and right padding,
		// e.g. 26 px on a 720-wide screen.
		relcapital.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relpopup.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relvibrate.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relsoundkey.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relsuggetion.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relsoundset.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);


		// One LayoutParams instance, 942x140 reference units with a 38-unit bottom margin, is
		// shared by all six rows, so they stay equal in size.
		llg = new LayoutParams((width * 942)/1080,
				(height * 140 )/1920);
		llg.setMargins(0, 0, 0, (height * 38)/1920);

		lcapital.setLayoutParams(llg);
		lpopup.setLayoutParams(llg);
		lvibrate.setLayoutParams(llg);
		lsoundkey.setLayoutParams(llg);
		lsoundset.setLayoutParams(llg);
		lsuggetion.setLayoutParams(llg);
		lcapital.setPadding((width * 41)/1080, (height * 2 )/1920,
							(width * 41)/1080, (height * 10 )/1920);
		lpopup.setPadding((width * 41)/1080, (height * 2 )/1920,
				          (width * 41)/1080, (height * 10 )/1920);
		lvibrate.setPadding((width * 41)/1080, (height * 2 )/1920,
							(width * 41)/1080, (height * 10 )/1920);
		lsoundkey.setPadding((width * 41)/1080, (height * 2 )/1920,
				(width * 41)/1080, (height * 10 )/1920);
		lsuggetion.setPadding((width * 41)/1080, (height * 2 )/1920,
				(width * 41)/1080, (height * 10 )/1920);
		// The sound-level row keeps width/1080 px of right padding instead of 41 units, so its
		// content reaches nearer the row's end than the other rows.
		lsoundset.setPadding((width * 41)/1080, (height * 2 )/1920,
							 (width * 1)  /1080, (height * 10 )/1920);
	}

	private void forDisplayUI() {

		LayoutParams llg = new LayoutParams((width * 80 )/ 1080,
				(height * 80) / 1920);

		// Display-panel icons reuse the 80-unit size of the general panel.
		ig7.setLayoutParams(llg);
		ig8.setLayoutParams(llg);
		ig9.setLayoutParams(llg);

		lportrait.setPadding((width * 20 )/1080, 0
				, (width * 10 )/1080, 0);
		llandscape.setPadding((width * 20 )/1080, 0
				, (width * 10 )/1080, 0);
		lstext.setPadding((width * 20 )/1080, 0
				, (width * 10 )/1080, 0);


		// The display rows get the same 942x140 size and 38-unit bottom margin as the general
		// rows.
		llg = new LayoutParams((width * 942)/1080,
				(height * 140 )/1920);
		llg.setMargins(0, 0, 0, (height * 38)/1920);

		lportrait.setLayoutParams(llg);
		llandscape.setLayoutParams(llg);
		lstext.setLayoutParams(llg);

		// These paddings are set after the ones above, so they are the values the rows keep.
		lportrait.setPadding((width * 41)/1080, (height * 2 )/1920,
				(width * 1)/1080, (height * 10 )/1920);
		llandscape.setPadding((width * 41)/1080, (height * 2 )/1920,
				(width * 1)/1080, (height * 10 )/1920);
		lstext.setPadding((width * 41)/1080, (height * 2 )/1920,
				(width * 1)/1080, (height * 10 )/1920);
	}


	private void forFontUI() {
		LayoutParams llg = new LayoutParams((width * 80 )/ 1080,
				(height * 80) / 1920);

		ig10.setLayoutParams(llg);
		ig11.setLayoutParams(llg);

		relktcolor.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);
		relptcolor.setPadding((width * 40 )/1080, 0
				, (width * 40 )/1080, 0);

		// Color swatches are 42 reference units square with a 40-unit right margin; one params
		// object serves both swatches.
		llg = new LayoutParams((width * 42 )/ 1080,
				(height * 42) / 1920);
		llg.setMargins(0, 0, (width * 40 )/1080, 0);
		textColorview.setLayoutParams(llg);
		previewTextColorview.setLayoutParams(llg);


		llg = new LayoutParams((width * 80 )/ 1080,
				(height * 80) / 1920);

		openTextColorPicker.setLayoutParams(llg);
		openPreviewTextColorPicker.setLayoutParams(llg);


		// Font rows use the same 942x140 row size as the other panels so all three look alike.
		llg = new LayoutParams((width * 942)/1080,
				(height * 140 )/1920);
		llg.setMargins(0, 0, 0, (height * 38)/1920);

		lktcolor.setLayoutParams(llg);
		lptcolor.setLayoutParams(llg);
		lktcolor.setPadding((width * 41)/1080, (height * 2 )/1920,
							(width * 41)/1080, (height * 10 )/1920);
		lptcolor.setPadding((width * 41)/1080, (height * 2 )/1920,
							(width * 41)/1080, (height * 10 )/1920);
	}

	@Override
	public void onBackPressed() {
		// When returnHome is set, the start activity is launched before this one finishes.
		if (returnHome) {
			startActivity(new Intent(getApplicationContext(), SantaliStartingActivity.class));
		}
		super.onBackPressed();

	}

	/**
	 * Binds the tab images, the three panels, the back image and the main container, and makes the
	 * general panel visible so it is the one shown at open.
	 */
	private void FindViewByIDs() {
		general = (ImageView) findViewById(R.id.generalbtn);
		display = (ImageView) findViewById(R.id.displatbnt);
		font = (ImageView) findViewById(R.id.fontbtn);
		generalSetting = (RelativeLayout) findViewById(R.id.generalSetting);
		displaySetting = (RelativeLayout) findViewById(R.id.displaySetting);
		fontSetting = (RelativeLayout) findViewById(R.id.fontSetting);
		generalSetting.setVisibility(View.VISIBLE);

		back = (ImageView) findViewById(R.id.backpressbtn);
		lmain = (LinearLayout) findViewById(R.id.linearmain);

		// The title text gets the Raleway face loaded from the app's assets.
		Typeface tf = Typeface.createFromAsset(getAssets(),"Raleway.ttf");
		TextView tvgeneral = (TextView) findViewById(R.id.textView1);
		tvgeneral.setTypeface(tf);


	}

	@SuppressLint("NewApi")
	private void findViewByIDGeneral() {
		lcapital = (LinearLayout) findViewById(R.id.lcapital);
		lpopup = (LinearLayout) findViewById(R.id.lpopup);
		lvibrate = (LinearLayout) findViewById(R.id.lvibrate);
		lsoundkey = (LinearLayout) findViewById(R.id.lsoundkey);
		lsuggetion = (LinearLayout) findViewById(R.id.lsuggetion);
		lsoundset = (LinearLayout) findViewById(R.id.lsoundset);

		relcapital = (RelativeLayout) findViewById(R.id.relcapital);
		relpopup = (RelativeLayout) findViewById(R.id.relpopup);
		relvibrate = (RelativeLayout) findViewById(R.id.relvibrate);
		relsoundkey = (RelativeLayout) findViewById(R.id.relsoundkey);
		relsuggetion = (RelativeLayout) findViewById(R.id.relsuggetion);
		relsoundset = (RelativeLayout) findViewById(R.id.relsoundset);


		ig1 = (ImageView) findViewById(R.id.icong1);
		ig2 = (ImageView) findViewById(R.id.icong2);
		ig3 = (ImageView) findViewById(R.id.icong3);
		ig4 = (ImageView) findViewById(R.id.icong4);
		ig5 = (ImageView) findViewById(R.id.icong5);
		ig6 = (ImageView) findViewById(R.id.icong6);

		chkCapsOnOff = (ImageView) findViewById(R.id.checkBox1);
		chkPreviewOnOff = (ImageView) findViewById(R.id.checkBox2);
		chkVibrateOnOff = (ImageView) findViewById(R.id.checkBox3);
		chkSoundOnOff = (ImageView) findViewById(R.id.checkBox4);
		chkSuggestionOnOff = (ImageView) findViewById(R.id.checkBox5);

		soundVolume = (SeekBar)findViewById(R.id.seekBar1);

		// Each checkbox image is set from its static flag in SantaliUtils; the image is only a
		// picture, and the state it shows lives in those flags.
		if (SantaliUtils.isSuggestionView) {
			chkSuggestionOnOff.setImageResource(R.drawable.checkbox_fill);
		} else {
			chkSuggestionOnOff.setImageResource(R.drawable.checkbox_unfill);
		}
		if (SantaliUtils.isSoundOn) {
			chkSoundOnOff.setImageResource(R.drawable.checkbox_fill);
		} else {
			chkSoundOnOff.setImageResource(R.drawable.checkbox_unfill);
		}

		if (SantaliUtils.isVibrateOn) {
			chkVibrateOnOff.setImageResource(R.drawable.checkbox_fill);
		} else {
			chkVibrateOnOff.setImageResource(R.drawable.checkbox_unfill);
		}

		if (SantaliUtils.isPreviewEnabled) {
			chkPreviewOnOff.setImageResource(R.drawable.checkbox_fill);
		} else {
			chkPreviewOnOff.setImageResource(R.drawable.checkbox_unfill);
		}

		if (SantaliUtils.isCapsOn) {
			chkCapsOnOff.setImageResource(R.drawable.checkbox_fill);
		} else {
			chkCapsOnOff.setImageResource(R.drawable.checkbox_unfill);
		}

		// The volume bar runs 0 to 100 and starts at the saved SantaliUtils.progress.
		soundVolume.setMax(100);
		soundVolume.setProgress(SantaliUtils.progress);


		// Suggetions
		chkSuggestionOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The new state is the negation of the static flag, not of the image, so image,
				// preference key and flag are updated together from one value; the other four
				// toggles follow the same steps with keys soundEnable, vibEnable, prevEnable and
				// capsEnable.
				boolean isCheckedNow = !SantaliUtils.isSuggestionView;
				if (isCheckedNow) {
					chkSuggestionOnOff.setImageResource(R.drawable.checkbox_fill);
				} else {
					chkSuggestionOnOff.setImageResource(R.drawable.checkbox_unfill);
				}
				edit.putBoolean("suggestionEnable",isCheckedNow);
				// apply writes in the background and commit writes synchronously; the choice
				// depends on SantaliUtils.isUpHoneycomb.
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
				// The flag is updated after the write, so the next tap reads this value and flips
				// it back.
				SantaliUtils.isSuggestionView = isCheckedNow;
			}
		});


		// Sound On/Off
		chkSoundOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheckedNow = !SantaliUtils.isSoundOn;
				if (isCheckedNow) {
					chkSoundOnOff.setImageResource(R.drawable.checkbox_fill);
				} else {
					chkSoundOnOff.setImageResource(R.drawable.checkbox_unfill);

				}
				edit.putBoolean("soundEnable", isCheckedNow);
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
				SantaliUtils.isSoundOn = isCheckedNow;
			}
		});

		// Vib ON/ OFF
		chkVibrateOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheckedNow = !SantaliUtils.isVibrateOn;
				if (isCheckedNow) {
					chkVibrateOnOff.setImageResource(R.drawable.checkbox_fill);
				} else {
					chkVibrateOnOff.setImageResource(R.drawable.checkbox_unfill);
				}

				edit.putBoolean("vibEnable", isCheckedNow);
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
				SantaliUtils.isVibrateOn = isCheckedNow;

			}
		});


		// Preview Enabled/Unable
		chkPreviewOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheckedNow = !SantaliUtils.isPreviewEnabled;
				if (isCheckedNow) {
					chkPreviewOnOff.setImageResource(R.drawable.checkbox_fill);
				} else {
					chkPreviewOnOff.setImageResource(R.drawable.checkbox_unfill);
				}

				edit.putBoolean("prevEnable", isCheckedNow);
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
				SantaliUtils.isPreviewEnabled = isCheckedNow;
			}
		});


		// Capital on /Off
		chkCapsOnOff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isCheckedNow = !SantaliUtils.isCapsOn;
				if (isCheckedNow) {
					chkCapsOnOff.setImageResource(R.drawable.checkbox_fill);
				} else {
					chkCapsOnOff.setImageResource(R.drawable.checkbox_unfill);
				}


				edit.putBoolean("capsEnable", isCheckedNow);
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
				SantaliUtils.isCapsOn = isCheckedNow;
			}
		});


		soundVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Values are saved only when the finger lifts, since onProgressChanged is empty; a
				// release at 40 stores progress 40 and soundLevel 40/100f = 0.4, also kept in
				// mFxVolume.
				SantaliUtils.progress = soundVolume.getProgress();

				float soundpass = (SantaliUtils.progress / 100f);
				SantaliUtils.mFxVolume = soundpass;
				edit.putInt("progress",SantaliUtils.progress);
				edit.putFloat("soundLevel", soundpass);

				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});

	}

	@SuppressLint("NewApi")
	private void findViewByIDDisplay() {
		lportrait = (LinearLayout) findViewById(R.id.lportrait);
		llandscape = (LinearLayout) findViewById(R.id.llandscape);
		lstext = (LinearLayout) findViewById(R.id.lstext);
		relportrait = (RelativeLayout) findViewById(R.id.relportrait);
		rellandscape = (RelativeLayout) findViewById(R.id.rellandscape);
		relstext = (RelativeLayout) findViewById(R.id.relstext);

		ig7 = (ImageView) findViewById(R.id.icong7);
		ig8 = (ImageView) findViewById(R.id.icong8);
		ig9 = (ImageView) findViewById(R.id.icong9);

		Display display = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// Default heights come from the live metrics: a third of the height for portrait, half the
		// width for landscape.
		defaultKeyboardHeight = metrics.heightPixels / 3;
		defaultKeyboardHeightland = metrics.widthPixels / 2;
		landscapeKeyboardHeight = metrics.widthPixels;
		screenHieght = metrics.heightPixels;

		heightSeeker = (SeekBar) findViewById(R.id.seekBarHeight);
		// Portrait height has five steps, 0 to 4, with step 1 meaning the unchanged default.
		heightSeeker.setMax(4);
		SantaliUtils.DpToPx(getApplicationContext(), 20);
		// -1 marks that no height has been chosen yet: the default height is stored in
		// SantaliUtils and step 1 is shown; otherwise only the saved step progressDefault is
		// restored and the saved height is left as is.
		if (SantaliUtils.DynamicKeyboardHeight == -1 ) {
			SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight;
			heightSeeker.setProgress(1);
		} else {
			heightSeeker.setProgress(SantaliUtils.progressDefault);
		}

		landheightSeeker = (SeekBar) findViewById(R.id.seekBarLandHeight);
		landheightSeeker.setMax(4);
		SantaliUtils.DpToPx(getApplicationContext(), 20);
		// Landscape uses the same -1 test but its default is step 2, so the user can go two steps
		// below and two above the default.
		if (SantaliUtils.DynamicKeyboardHeightLandScape == -1 ) {
			SantaliUtils.DpToPx(
					getApplicationContext(), 20);
			SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland;
			landheightSeeker.setProgress(2);
		} else {
			landheightSeeker.setProgress(SantaliUtils.progressDefaultLand);
		}

		SuggetionTextSize = (SeekBar) findViewById(R.id.seekBarTextSize);
		// Suggestion size steps 0 to 9 stand for sizes 10 to 19; the modulo maps a saved size back
		// to its step, e.g. 14 gives 4 and 10 gives 0.
		SuggetionTextSize.setMax(9);
		SuggetionTextSize.setProgress((SantaliUtils.suggestiontextsize) %10);



		heightSeeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// The step is read at release from the bar itself, not from the callback argument.
				int seekprogress = heightSeeker.getProgress();

				// Step to height: 0 subtracts pxFromDp(…, 20) from the default, 1 keeps it, 2, 3
				// and 4 add pxFromDp of 60, 110 and 160; with a default of 640, step 1 stays 640.
				switch (seekprogress) {
					case 0:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight
								- SantaliUtils
								.pxFromDp(getApplicationContext(),20);
						break;
					case 1:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight;
						break;
					case 2:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight
								+ SantaliUtils.pxFromDp(getApplicationContext(),60);
						break;
					case 3:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight
								+ SantaliUtils.pxFromDp(getApplicationContext(),110);
						break;
					case 4:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight
								+ SantaliUtils.pxFromDp(getApplicationContext(),160);
						break;

					default:
						SantaliUtils.DynamicKeyboardHeight = defaultKeyboardHeight;
						break;
				}
				// Both the computed pixel height and the step are saved; the step is what this
				// screen restores next time, under "progressDefault".
				SantaliUtils.progressDefault = seekprogress;
				edit.putInt("keyboardHeight",SantaliUtils.DynamicKeyboardHeight);
				edit.putInt("progressDefault",seekprogress);

				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});// end


		// Land
		landheightSeeker.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				// Landscape steps are relative to half the width: 0 subtracts pxFromDp(…, 20), 1
				// subtracts pxFromDp(…, 10), 2 keeps it, 3 and 4 add pxFromDp of 20 and 40.
				int seekprogress = landheightSeeker.getProgress();

				switch (seekprogress) {
					case 0:
						SantaliUtils.DpToPx(
								getApplicationContext(), 20);
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland
								- SantaliUtils
								.pxFromDp(getApplicationContext(),20);
						break;
					case 1:
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland
								- SantaliUtils
								.pxFromDp(getApplicationContext(),10);
						break;
					case 2:
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland;
						break;
					case 3:
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland
								+ SantaliUtils.pxFromDp(getApplicationContext(),20);
						break;
					case 4:
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland
								+ SantaliUtils.pxFromDp(getApplicationContext(),40);
						break;
					default:
						SantaliUtils.DynamicKeyboardHeightLandScape = defaultKeyboardHeightland;
						break;
				}

				// As in portrait, the step is kept separately from the height so the bar can be
				// restored without reversing the conversion.
				SantaliUtils.progressDefaultLand = seekprogress;

				edit.putInt("keyboardHeightLand",SantaliUtils.DynamicKeyboardHeightLandScape);
				edit.putInt("progressDefaultLand", seekprogress);

				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});// end


		SuggetionTextSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

				int seekprogress = SuggetionTextSize.getProgress();
				// A bar position of 5 becomes a suggestion text size of 15 and is saved under
				// "suggetiontextsize".
				seekprogress = 10 + seekprogress;
				SantaliUtils.suggestiontextsize = seekprogress;
				edit.putInt("suggetiontextsize", SantaliUtils.suggestiontextsize);
				if (SantaliUtils.isUpHoneycomb) {
					edit.apply();
				} else {
					edit.commit();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

			}
		});// end


	}

	private void setAnimationCall() {
		// Slides a panel up from an offset equal to generalSetting's current height to its place
		// over 500 ms; without fillAfter the panel rests at its layout position when the slide
		// ends.
		animate = new TranslateAnimation(0, 0, generalSetting.getHeight(), 0);
		animate.setDuration(500);
		animate.setFillAfter(false);

	}

	@Override
	public void onClick(View v) {
		// The animation is rebuilt on every click, including back clicks, so its offset uses the
		// height at that moment.
		setAnimationCall();
		// Each tab case marks its own image pressed and the other two unpressed, shows its panel
		// with the slide, and hides the other two with GONE so they take no space.
		switch (v.getId()) {
			case R.id.generalbtn:
				general.setImageResource(R.drawable.general_pressed);
				display.setImageResource(R.drawable.display_unpressed);
				font.setImageResource(R.drawable.font_color_unpressed);
				generalSetting.setVisibility(View.VISIBLE);
				generalSetting.startAnimation(animate);
				fontSetting.setVisibility(View.GONE);
				displaySetting.setVisibility(View.GONE);
				break;
			case R.id.displatbnt:
				general.setImageResource(R.drawable.general_unpressed);
				display.setImageResource(R.drawable.display_pressed);
				font.setImageResource(R.drawable.font_color_unpressed);
				displaySetting.setVisibility(View.VISIBLE);
				displaySetting.startAnimation(animate);
				fontSetting.setVisibility(View.GONE);
				generalSetting.setVisibility(View.GONE);
				break;
			case R.id.fontbtn:
				general.setImageResource(R.drawable.general_unpressed);
				display.setImageResource(R.drawable.display_unpressed);
				font.setImageResource(R.drawable.font_color_pressed);
				fontSetting.setVisibility(View.VISIBLE);
				fontSetting.startAnimation(animate);
				generalSetting.setVisibility(View.GONE);
				displaySetting.setVisibility(View.GONE);
				break;
			case R.id.backpressbtn:
				// The on-screen back button goes through onBackPressed so the returnHome handling also
				// applies here.
				onBackPressed();

				break;
			default:
				break;
		}
	}

	private void findViewByIDFont() {
		textColorview = findViewById(R.id.textColorview);
		previewTextColorview = findViewById(R.id.previewColorview);

		openTextColorPicker = (ImageView) findViewById(R.id.textColorBtn);
		openPreviewTextColorPicker = (ImageView) findViewById(R.id.ChngePreviewColorBtn);

		lktcolor = (LinearLayout) findViewById(R.id.lktcolor);
		lptcolor = (LinearLayout) findViewById(R.id.lptcolor);

		relktcolor = (RelativeLayout) findViewById(R.id.relktcolor);
		relptcolor = (RelativeLayout) findViewById(R.id.relptcolor);

		ig10 = (ImageView) findViewById(R.id.icong10);
		ig11 = (ImageView) findViewById(R.id.icong11);

		// Each swatch's background is set to a shape drawable first, because the cast to
		// GradientDrawable and setColor depend on it; the start color is the tmp array entry for
		// the selected theme.
		textColorview.setBackgroundResource(R.drawable.roundrect);
		GradientDrawable gD = (GradientDrawable) textColorview.getBackground();
		gD.setColor(Color.parseColor(SantaliUtils.tmpthemeTextColor[SantaliUtils.selectThemeNo]));

		previewTextColorview.setBackgroundResource(R.drawable.roundrectblue);
		GradientDrawable gDB = (GradientDrawable) previewTextColorview.getBackground();
		gDB.setColor(Color.parseColor(SantaliUtils.tmppreviewTextColor[SantaliUtils.selectThemeNo]));

		openTextColorPicker.setOnClickListener(new View.OnClickListener() {

			// The dialog starts from the themeTextColor entry for the selected theme, and true
			// routes the result to the key-text color.
			@Override
			public void onClick(View v) {
				// open color dialog

				color = Color
						.parseColor(SantaliUtils.themeTextColor[SantaliUtils.selectThemeNo]);
				color(true);
			}
		});

		openPreviewTextColorPicker
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// open color dialog

						color = Color
								.parseColor(SantaliUtils.themepreviewTextColor[SantaliUtils.selectThemeNo]);

						// false routes the picked color to the preview-text array, key and swatch.
						color(false);
					}
				});
	}

	/**
	 * forKeyText is captured by the dialog listener and passed on to displayColor, which uses it
	 * to pick one of two arrays, preference keys and swatches.
	 */
	private void color(final boolean forKeyText) {

		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, false,
				color,
				new AmbilWarnaDialog.OnAmbilWarnaListener() {

					@SuppressWarnings("deprecation")
					@Override
					public void onCancel(AmbilWarnaDialog dialog) {
						dialog.getDialog().dismiss();

					}

					@SuppressWarnings("deprecation")
					@Override
					public void onOk(AmbilWarnaDialog dialog, int color) {
						// Cancel only dismisses the dialog, leaving the color field, the arrays
						// and the preferences unchanged.
						Toast.makeText(getApplicationContext(),
								"Color Successfully Set", Toast.LENGTH_SHORT)
								.show();
						// The chosen color is stored in the field before displayColor runs, since
						// displayColor reads the field; the parameter shadows the field, hence the
						// qualified name.
						KeyboardIMESettingActivity.this.color = color;
						displayColor(forKeyText);
						dialog.getDialog().dismiss();
					}

				});
		dialog.show();
	}

	@SuppressLint("NewApi")
	void displayColor(boolean forKeyText) {

		if(forKeyText)
		{
			// %08x prints the ARGB int as at least eight hex digits and the last six are kept, so
			// 0xFF336699 gives "Current color: ff336699" and then "#336699", dropping alpha.
			String hexColor = String.format("Current color: %08x", color);
			hexColor = "#"
					+ hexColor.substring(hexColor.length() - 6,
					hexColor.length());
			SantaliUtils.tmpthemeTextColor[SantaliUtils.selectThemeNo] = hexColor;
			StringBuilder stringBuilderTemp = new StringBuilder();
			// All theme entries are joined with a comma after each, e.g. two entries give
			// "#ffffff,#336699,", and saved as one string.
			for (int i = 0; i < SantaliUtils.tmpthemeTextColor.length; i++) {
				stringBuilderTemp.append(SantaliUtils.tmpthemeTextColor[i]);
				stringBuilderTemp.append(",");
			}
			// Only the key-text path sets isTextColorSet, in both the preferences and
			// SantaliUtils.
			edit.putBoolean("isTextColorSet",true);
			SantaliUtils.isTextColorSet = true;
			edit.putString("textcolor",stringBuilderTemp.toString());
			if (SantaliUtils.isUpHoneycomb) {
				edit.apply();
			} else {
				edit.commit();
			}

			// The swatch is repainted by parsing the stored string, so it shows the alpha-free
			// value that was saved.
			GradientDrawable gD = (GradientDrawable) textColorview.getBackground();
			gD.setColor(Color.parseColor(SantaliUtils.tmpthemeTextColor[SantaliUtils.selectThemeNo]));
		}
		else
		{
			// Same six-digit conversion as the key-text path, applied to the preview color.
			String hexColor = String.format("Current color: %08x", color);
			hexColor = "#"
					+ hexColor.substring(hexColor.length() - 6,
					hexColor.length());
			SantaliUtils.tmppreviewTextColor[SantaliUtils.selectThemeNo] = hexColor;

			StringBuilder stringBuilderTemp = new StringBuilder();
			for (int i = 0; i < SantaliUtils.tmppreviewTextColor.length; i++) {
				stringBuilderTemp.append(SantaliUtils.tmppreviewTextColor[i]);
				stringBuilderTemp.append(",");
			}
			// The preview colors are saved as one joined string under "previewtextcolor", without
			// a separate flag.
			edit.putString("previewtextcolor", stringBuilderTemp.toString());

			if (SantaliUtils.isUpHoneycomb) {
				edit.apply();
			} else {
				edit.commit();
			}

			GradientDrawable gDB = (GradientDrawable) previewTextColorview.getBackground();
			gDB.setColor(Color.parseColor(SantaliUtils.tmppreviewTextColor[SantaliUtils.selectThemeNo]));
		}


	}

	@SuppressLint("NewApi")
	public void openPopupMenu(final Context context, ImageButton b) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.armenian_popup, null);
		ListView lv1 = (ListView) popupView.findViewById(R.id.listView1);
		final PopupWindow mDropdown;
		// Each row is inflated from armenian_menu_list_items with the label placed in its textdata
		// view.
		ArrayAdapter<String> ad = new ArrayAdapter<String>(getApplicationContext(), R.layout.armenian_menu_list_items, R.id.textdata, arr);
		lv1.setAdapter(ad);
		// The popup wraps its content and is focusable, so it takes input while open.
		mDropdown = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		// An empty BitmapDrawable gives the window a background, so touches outside can close it.
		mDropdown.setBackgroundDrawable(new BitmapDrawable());
		mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
		// The drop-down is offset from b by the popup_x and popup_y dimensions, converted to whole
		// pixels.
		mDropdown.showAsDropDown(b, (int) getResources().getDimension(R.dimen.popup_x), (int) getResources().getDimension(R.dimen.popup_y));
		lv1.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View parent, int position, long id) {
				switch (position) {
					case 0:
						// Share sends plain text with the app name as subject through a chooser;
						// any exception here is swallowed, and the popup is dismissed either way.
						try {
							Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
							myIntent.setType("text/plain");
							myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
							String sAux = "\nLet me recommend you this application\n\n";
							sAux = sAux + "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
							myIntent.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
							startActivity(Intent.createChooser(myIntent, "Choose one"));
						} catch (Exception e) {

						}
						mDropdown.dismiss();
						break;
					case 1:
						// Rate first tries a market: URI for this package and, when no activity
						// handles it, opens the store's web page for the same package.
						Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
						}
						mDropdown.dismiss();
						break;

					default:
						break;
				}
			}
		});
	}

	private void loadBanner() {
		// The AdView must exist in the inflated layout, since loadAd is called on it directly.
		adView = (AdView) findViewById(R.id.adView);

		// The ad request is built by ConsentSDK for this activity.
		adView.loadAd(ConsentSDK.getAdRequest(KeyboardIMESettingActivity.this));

	}


}

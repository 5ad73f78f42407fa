/*
 * Runs the launcher screen of a Santali keyboard app. On creation it asks for ad consent, prepares
 * storage paths, screen sizes in SantaliUtils and shared preferences, starts the dictionary loads,
 * writes a default keyboard background, and wires its buttons. Five of the seven main buttons
 * navigate only after a loaded interstitial is closed, through the ad's close callback. Camera or
 * gallery photos are downsampled, written to mFileTemp and passed to the crop screen.
 * onWindowFocusChanged reads the system input-method state to enable only the next setup step, and
 * a background task collects package names that drive a slide index and a Timer cancelled on
 * teardown.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.online.AppStatus;
import com.online.ConstantsBanner;
import com.online.URLsearchBanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Serves as the click listener for the seven main buttons; onClick dispatches on the view id.
 */
public class SantaliStartingActivity extends Activity implements OnClickListener {
	static ImageLoader imageLoader;
	int width, height;
	/**
	 * Grows by one per slide step and is always taken modulo packArr.size(), so it never needs a
	 * reset.
	 */
	public int currentimageindex = 0;
	ImageView ivmore, ivvoice;
	Context context;
	LinearLayout lmain, ltitle;
	View emptyop;
	/**
	 * Created once in onCreate and reused; option() either fills and shows it or dismisses it.
	 */
	RelativePopupWindow window;
	/**
	 * Stays null until Animation_slide runs after a non-empty package list, which is why every
	 * cancel call is wrapped in a try.
	 */
	Timer timer;
	/**
	 * File that camera output and picked gallery images are rewritten into before the crop screen
	 * starts; its folder depends on whether external storage is mounted.
	 */
	public static File mFileTemp;
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpeg";
	/**
	 * Request codes for the two intents from selectPhoto; onActivityResult switches on them.
	 */
	public static final int RESULT_FROM_PIP_CAMERA = 3;
	public static final int RESULT_FROM_PIP_GALLERY = 4;
	ImageView changestyle, fontstyles, Lang, chooseIMage, enableKeyboard, setKeyboard;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	InterstitialAd interstitialAd;
	/**
	 * Set to this activity in onCreate and used as the context for the photo dialog and the
	 * voice-typing intent.
	 */
	public static Activity act;

	/**
	 * Rows of the list in openPopupMenu; the clicked position picks the action, so changing this
	 * order changes what each row does.
	 */
	String arr[] = { "Preview", "Tell your friend", "Rate Us" };
	AdView adView;
	/**
	 * Both are recomputed on every window focus change.
	 */
	boolean isKeyboardEnabled, isKeyboardSet;
	/**
	 * Filled on GetImagebenner's background thread with the fetched names of packages not
	 * installed on this device.
	 */
	ArrayList<String> packArr;

	// Ads..........
	private ConsentSDK consentSDK;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window flags are set before setContentView so the first layout pass already uses the
		// full screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.armenian_starting_activity);
		initConsentSDK(this);
		// Consent is asked only when it was never recorded and the device is online; otherwise ads
		// load at once. Until goToMain runs, interstitialAd stays null, which onClick checks for.
		if (!isConsentDone() && isNetworkAvailable()) {
			consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
				@Override
				public void onResult(boolean isRequestLocationInEeaOrUnknown) {
					// Records consent before loading ads so later launches take the else branch
					// and skip the dialog.
					setPref();
					// Close Consent Dialog
					ConsentSDK.Builder.dialog.dismiss();
					goToMain();
				}
			});
		} else {
			goToMain();
		}
		context = this;
		SantaliUtils.appisOpen = true;
		changestyle = (ImageView) findViewById(R.id.change_style_btn);
		fontstyles = (ImageView) findViewById(R.id.font_btn);
		Lang = (ImageView) findViewById(R.id.Languages_btn);
		chooseIMage = (ImageView) findViewById(R.id.choose_image);
		enableKeyboard = (ImageView) findViewById(R.id.enableKeyboard);

		setKeyboard = (ImageView) findViewById(R.id.setInput);
		ivmore = (ImageView) findViewById(R.id.ivmore);
		ltitle = (LinearLayout) findViewById(R.id.lineartitle);
		lmain = (LinearLayout) findViewById(R.id.linearmain);
		ivvoice = (ImageView) findViewById(R.id.ivvoice);
		emptyop = findViewById(R.id.emptyop);
		// forUI reads lmain, ltitle, ivmore, emptyop and the buttons, so it must follow the
		// findViewById calls above.
		forUI();
		window = new RelativePopupWindow();

		String storeState = Environment.getExternalStorageState();
		String fontPath = "rob.ttf";
		Typeface.createFromAsset(getAssets(), fontPath);

		// Ask for usage access if it is not granted
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow returns a mode instead of throwing; any mode other than MODE_ALLOWED,
			// including MODE_DEFAULT, counts as not granted and opens the usage-access settings.
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
			boolean granted = mode == AppOpsManager.MODE_ALLOWED;

			if (granted == false) {
				Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Uses request code 7, the same code onActivityResult maps to the background-set
				// toast when the result is OK.
				startActivityForResult(intent, 7);
			}
		}

		// Only the temp photo location depends on mount state; storePath is built from the
		// external storage directory in both branches.
		if (Environment.MEDIA_MOUNTED.equals(storeState)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
			SantaliUtils.storePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/.stickerData";
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
			SantaliUtils.storePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/.stickerData";
		}
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		edit = prefs.edit();
		act = this;
		// Stored in the default preferences; the write lands with the apply or commit a few lines
		// down.
		edit.putString("storePath", SantaliUtils.storePath);

		File sticker_folder_path = new File(SantaliUtils.storePath);
		// The sticker store task runs only when the folder did not exist, so on later launches the
		// folder's presence skips it.
		if (!sticker_folder_path.exists()) {
			sticker_folder_path.mkdirs();
			StickerStoreFunction();
		}

		// isUpHoneycomb picks apply, which writes in the background, over the blocking commit, and
		// later picks executeOnExecutor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) SantaliUtils.isUpHoneycomb = true;
		if (SantaliUtils.isUpHoneycomb) edit.apply();
		else edit.commit();
		SantaliUtils.setStaticVariable(getApplicationContext());
		initImageLoader(getApplicationContext());
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Screen size in pixels is kept both in SantaliUtils and in preferences as UtilHs and
		// UtilWs, and is the target for photo and background decoding below.
		SantaliUtils.h = displayMetrics.heightPixels;
		SantaliUtils.w = displayMetrics.widthPixels;
		edit.putInt("UtilHs", SantaliUtils.h);
		edit.putInt("UtilWs", SantaliUtils.w);
		if (SantaliUtils.isUpHoneycomb) edit.apply();
		else edit.commit();

		enableKeyboard.setOnClickListener(this);
		setKeyboard.setOnClickListener(this);
		chooseIMage.setOnClickListener(this);
		Lang.setOnClickListener(this);
		ivvoice.setOnClickListener(this);
		fontstyles.setOnClickListener(this);
		changestyle.setOnClickListener(this);

		SantaliDictionaryLoadTask mSantaliDictionary = new SantaliDictionaryLoadTask(this, 0);
		SantaliDictionaryLoadTask mSantaliDictionaryEN = new SantaliDictionaryLoadTask(this, 1);

		// Dictionaries load only when no suggestion words are held yet, so recreating the activity
		// does not reload them. The thread-pool executor lets both tasks run side by side, since
		// plain execute runs tasks one after another on newer versions.
		if (SantaliUtils.SuggestionWords.size() == 0) {
			if (SantaliUtils.isUpHoneycomb) {
				mSantaliDictionary.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				mSantaliDictionaryEN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mSantaliDictionary.execute();
				mSantaliDictionaryEN.execute();
			}
		}
		// Set as soon as the tasks are started, not when they finish.
		SantaliUtils.dictionaryisLoad = true;

		// The default background is generated only when no saved keyboard_image.png exists, so a
		// background already in place is kept.
		File filebackground = new File(getFilesDir() + "/keyboard_image.png");
		if (!filebackground.exists()) {
			try {
				InputStream is = getAssets().open("background/" + getAssets().list("background")[0]);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				is = getAssets().open("background/" + getAssets().list("background")[0]);
				BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), options);
				// The sample size is computed against the screen width and the keyboard_height
				// dimension, so the full decode stays close to the size needed.
				options.inSampleSize = SantaliUtils.calculateInSampleSize(options, SantaliUtils.w, (int) getResources().getDimension(R.dimen.keyboard_height));
				options.inJustDecodeBounds = false;
				is = getAssets().open("background/" + getAssets().list("background")[0]);
				Bitmap temp = BitmapFactory.decodeStream(is, new Rect(0, 0, 0, 0), options);
				// Scaling to exactly screen width by keyboard height does not keep the asset's
				// aspect ratio.
				temp = Bitmap.createScaledBitmap(temp, SantaliUtils.w, (int) getResources().getDimension(R.dimen.keyboard_height), false);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				temp.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(filebackground));
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_LONG).show();
			}
		}
		// Banner package data is fetched only when AppStatus reports the device online.
		if (AppStatus.getInstance(getApplicationContext()).isOnline(getApplicationContext())) getInter();
	}

	/**
	 * Sizes views as fractions of a 1080x1920 reference screen using integer math. On a 720x1280
	 * screen, the lmain side margin is 720*37/1080 = 24 (24.67 truncated) and its top margin is
	 * 1280*200/1920 = 133.
	 */
	private void forUI() {

		width = getResources().getDisplayMetrics().widthPixels;
		height = getResources().getDisplayMetrics().heightPixels;

		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) lmain.getLayoutParams();
		params1.setMargins(width * 37 / 1080, height * 200 / 1920, width * 37 / 1080, 0);
		lmain.setLayoutParams(params1);

		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width * 700 / 1080, height * 150 / 1920);
		params2.setMargins(0, height * 53 / 1920, 0, 0);
		params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ltitle.setLayoutParams(params2);

		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(width * 30 / 1080, height * 60 / 1920);
		params3.setMargins(0, 0, width * 40 / 1080, 0);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivmore.setLayoutParams(params3);

		RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(width * 30 / 1080, height * 60 / 1920);
		params5.setMargins(0, 0, width * 50 / 1080, 0);
		params5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		emptyop.setLayoutParams(params5);

		// One LayoutParams object is shared by both setup buttons, so changing it later changes
		// both.
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width * 430 / 1080, height * 300 / 1920);
		params4.setMargins(0, height * 70 / 1920, 0, height * 70 / 1920);
		enableKeyboard.setLayoutParams(params4);
		setKeyboard.setLayoutParams(params4);

		// The same params object is shared by five buttons, giving each 900/1080 of the screen
		// width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 900 / 1080, height * 160 / 1920);
		chooseIMage.setLayoutParams(params);
		changestyle.setLayoutParams(params);
		ivvoice.setLayoutParams(params);
		Lang.setLayoutParams(params);
		fontstyles.setLayoutParams(params);
	}

	@Override
	public void onBackPressed() {
		SantaliUtils.appisOpen = false;
		try {
			// timer is null unless the banner task found packages; the catch covers that case.
			timer.cancel();
		} catch (Exception e) {
		}
		// finishAffinity closes this task's activities below this one too, so back leaves the app
		// rather than returning to an earlier screen.
		finishAffinity();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		// appisOpen is cleared on pause and set again on resume, so it is true only while this
		// screen is in the foreground.
		SantaliUtils.appisOpen = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		SantaliUtils.appisOpen = false;
		try {
			timer.cancel();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		SantaliUtils.appisOpen = true;
		super.onResume();
	}

	@SuppressLint("NewApi")
	public void StickerStoreFunction() {
		// The task gets the application context, so it does not hold this activity while running.
		if (SantaliUtils.isUpHoneycomb) new StickerStoreTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else new StickerStoreTask(getApplicationContext()).execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.Languages_btn:
			// When an interstitial is ready, navigation waits until it is closed. A shown
			// interstitial cannot be shown again, so a new one is requested right after. When no
			// ad is ready, or none is made yet because the consent answer has not come, navigation
			// happens at once.
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {

						Intent intkeyboardimesettingactivity = new Intent(getApplicationContext(), KeyboardIMESettingActivity.class);
						intkeyboardimesettingactivity.putExtra("flgbool", false);
						startActivity(intkeyboardimesettingactivity);
						loadInterstitial();
					}
				});
				interstitialAd.show();
			} else {
				Intent intkeyboardimesettingActivity = new Intent(getApplicationContext(), KeyboardIMESettingActivity.class);
				intkeyboardimesettingActivity.putExtra("flgbool", false);
				startActivity(intkeyboardimesettingActivity);
			}
			break;

		case R.id.change_style_btn:
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Intent Applykeypadtheme = new Intent(getApplicationContext(), SantaliApplyKeypadTheme.class);
						Applykeypadtheme.putExtra("flgbool", false);
						startActivityForResult(Applykeypadtheme, 6);
						loadInterstitial();
					}
				});
				interstitialAd.show();
			} else {
				Intent Applykeypadtheme = new Intent(getApplicationContext(), SantaliApplyKeypadTheme.class);
				Applykeypadtheme.putExtra("flgbool", false);
				startActivityForResult(Applykeypadtheme, 6);
			}
			break;

		case R.id.choose_image:
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						selectPhoto();
						loadInterstitial();
					}
				});
				interstitialAd.show();
			} else {
				selectPhoto();
			}
			break;

		// Enabling the keyboard and picking it (setInput below) never wait for an ad.
		case R.id.enableKeyboard:
			Intent intentInput = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			startActivity(intentInput);
			break;

		case R.id.font_btn:
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Intent iFontActivity = new Intent(getApplicationContext(), FontActivity.class);
						startActivityForResult(iFontActivity, 6);
						loadInterstitial();
					}
				});
				interstitialAd.show();
			} else {
				Intent iFontActivity = new Intent(getApplicationContext(), FontActivity.class);
				startActivityForResult(iFontActivity, 6);
			}
			break;

		case R.id.ivvoice:
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						Intent in = new Intent(act, VoiceTyping.class);
						startActivity(in);
						loadInterstitial();

					}
				});
				interstitialAd.show();
			} else {
				Intent in = new Intent(act, VoiceTyping.class);
				startActivity(in);
			}
			break;

		case R.id.setInput:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				// The picker lets the user switch the active keyboard; its result is seen through
				// onWindowFocusChanged when focus returns.
				inputMethodManager.showInputMethodPicker();
			} else Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Acts as a toggle: when the popup is showing, a call dismisses it; otherwise the menu view is
	 * inflated fresh, sized and shown, so listeners are rebuilt on each opening.
	 */
	public void option(View view) {

		if (!window.isShowing()) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View customView = layoutInflater.inflate(R.layout.more_dialog, null, false);
			window.setContentView(customView);
			window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setFocusable(true);
			window.setOutsideTouchable(true);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			LinearLayout ivmenu = (LinearLayout) customView.findViewById(R.id.lmore);

			ImageView ivshare = (ImageView) customView.findViewById(R.id.ivshare);
			ImageView ivrate = (ImageView) customView.findViewById(R.id.ivrate);
			ImageView ivprivacy = (ImageView) customView.findViewById(R.id.ivprivacy);
			ImageView ivpreview = (ImageView) customView.findViewById(R.id.ivpreview);
			ImageView ivhelp = (ImageView) customView.findViewById(R.id.ivhelp);
			// The help row is hidden but still gets layout params and a listener below.
			ivhelp.setVisibility(View.GONE);

			// Menu size scales like forUI: on a 1080-wide screen it is 346 px wide with a 65 px
			// right margin.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 346 / 1080,
					getResources().getDisplayMetrics().heightPixels * 545 / 1920);
			params1.setMargins(0, 0, getResources().getDisplayMetrics().widthPixels * 65 / 1080, 0);
			ivmenu.setLayoutParams(params1);

			// Uses the width and height fields set by forUI, unlike the lines above, which read
			// the display metrics again.
			ivmenu.setPadding(width * 40 / 1080, height * 20 / 1920, 0, height * 10 / 1920);

			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 230 / 1080,
					getResources().getDisplayMetrics().heightPixels * 45 / 1920);
			ivshare.setLayoutParams(params2);
			ivrate.setLayoutParams(params2);
			ivprivacy.setLayoutParams(params2);
			ivpreview.setLayoutParams(params2);
			ivhelp.setLayoutParams(params2);

			ivpreview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
					Intent preview = new Intent(SantaliStartingActivity.this, SantaliPreviewActivity.class);
					preview.putExtra("previewflg", true);
					startActivity(preview);
				}
			});
			ivhelp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
					Intent helpintent = new Intent(getApplicationContext(), HelpActivity.class);
					startActivity(helpintent);
				}
			});

			ivshare.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent shareintent = new Intent(Intent.ACTION_SEND);
						shareintent.setType("text/plain");
						shareintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						// The share text is the recommendation line plus a store page address
						// built from this package name.
						String base_url = "\nLet me recommend you this application\n\n";
						String download_url = "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n\n";
						shareintent.putExtra(Intent.EXTRA_TEXT, base_url + download_url);
						startActivity(Intent.createChooser(shareintent, "Choose one"));
					} catch (Exception e) {
					}
					window.dismiss();
				}
			});

			ivrate.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tries the market scheme first; when no app handles it,
					// ActivityNotFoundException falls back to an http store address for the same
					// package.
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
					window.dismiss();
				}
			});
			ivprivacy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent privacypolicyi = new Intent(getApplicationContext(), PrivacyPolicy.class);
					startActivity(privacypolicyi);
					window.dismiss();
				}
			});

			// The pressed icon stays until the dismiss listener below restores the unpressed one.
			ivmore.setImageResource(R.drawable.more_pressed);

			// Anchored below emptyop, which forUI places at the right edge near ivmore.
			window.showOnAnchor(emptyop, RelativePopupWindow.VERTICAL_BELOW, RelativePopupWindow.HORIZONTAL_CENTER);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					ivmore.setImageResource(R.drawable.more_unpressed);
				}
			});
		} else window.dismiss();
	}

	/**
	 * Builds a dropdown whose list rows come from arr; position 0 opens the preview, 1 shares the
	 * app and 2 opens the store page, each then dismissing the dropdown.
	 */
	@SuppressLint("NewApi")
	public void openPopupMenu(final Context context, ImageButton add_info_button) {
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.armenian_popup, null);
		ListView mListView = (ListView) popupView.findViewById(R.id.listView1);
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.armenian_menu_list_items, R.id.textdata, arr);
		mListView.setAdapter(menuAdapter);
		// The final true makes the popup focusable so it receives touches and the back key.
		final PopupWindow mDropdown = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set because PopupWindow on older versions only dismisses on
		// outside touch or back when it has one.
		mDropdown.setBackgroundDrawable(new BitmapDrawable());
		mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View arg1, int pos, long arg3) {
				switch (pos) {
				case 0:
					Intent preview = new Intent(SantaliStartingActivity.this, SantaliPreviewActivity.class);
					preview.putExtra("previewflg", true);
					startActivity(preview);
					mDropdown.dismiss();
					break;
				case 1:
					try {
						Intent shareintent = new Intent(Intent.ACTION_SEND);
						shareintent.setType("text/plain");
						shareintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
						String base_url = "\nLet me recommend you this application\n\n";
						String download_url = "https://play.google.com/store/apps/details?id=" + context.getPackageName() + " \n\n";
						shareintent.putExtra(Intent.EXTRA_TEXT, base_url + download_url);
						startActivity(Intent.createChooser(shareintent, "Choose one"));
					} catch (Exception e) {
					}
					mDropdown.dismiss();
					break;
				case 2:
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(goToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
					}
					mDropdown.dismiss();
					break;
				}

			}
		});
	}

	/**
	 * Configures the shared ImageLoader with priority NORM_PRIORITY - 2 = 3, one cached size per
	 * image in memory, MD5-named disk cache files, and LIFO order so the newest request loads
	 * first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Shows a dialog with camera and gallery choices; each choice dismisses the dialog and starts
	 * an intent whose result comes back to onActivityResult with its own request code.
	 */
	private void selectPhoto() {
		LayoutInflater hmInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = hmInflater.inflate(R.layout.bg_dialog, null);
		final Dialog dialog = new Dialog(act, R.style.Theme_Transparent);
		dialog.setContentView(view);
		ImageView ivCamera, ivGallery;
		ivCamera = (ImageView) view.findViewById(R.id.ivcamera);
		ivGallery = (ImageView) view.findViewById(R.id.ivgallery);
		LinearLayout ls = (LinearLayout) view.findViewById(R.id.linearbg);
		// Dialog box is 799/1080 of the width, e.g. 532 px on a 720-wide screen (575280/1080 =
		// 532.67 truncated).
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(width * 799 / 1080, height * 502 / 1920);
		ls.setLayoutParams(params2);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width * 200 / 1080, height * 250 / 1920);
		ivCamera.setLayoutParams(params);
		ivGallery.setLayoutParams(params);

		ivCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Replacing the VM policy with one built before any detection is added turns off
				// file-Uri-exposure checks, so the file Uri below can be handed to the camera app.
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					builder.detectFileUriExposure();
				}

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full image into mFileTemp, so the camera
				// result branch reads that file rather than the returned intent.
				intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
				startActivityForResult(intent, RESULT_FROM_PIP_CAMERA);
			}
		});

		ivGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(i, RESULT_FROM_PIP_GALLERY);
			}
		});
		dialog.show();

	}

	/**
	 * Camera and gallery results are normalised into mFileTemp and then the crop screen opens with
	 * code 7; an OK result for code 7 shows the confirmation toast.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any cancelled or failed result stops here, so the crop screen opens only after a
		// successful capture or pick.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case RESULT_FROM_PIP_CAMERA:
			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				// The bounds-only pass reads the size without allocating pixels, so the sample
				// size can be picked before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(mFileTemp.getAbsolutePath(), options);
				// The target height leaves 100 px off the screen height.
				options.inSampleSize = SantaliUtils.calculateInSampleSize(options, SantaliUtils.w, SantaliUtils.h - 100);

				options.inJustDecodeBounds = false;
				Bitmap bm = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath(), options);
				// EXIF orientation is applied before re-saving, since the re-encoded JPEG keeps
				// none of the original EXIF data.
				bm = adjustImageOrientation(mFileTemp, bm);
				FileOutputStream fOut = new FileOutputStream(mFileTemp);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

				fOut.flush();
				fOut.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The crop screen starts even when processing threw, in which case mFileTemp holds
			// whatever the camera wrote.
			startActivityForResult(new Intent(this, SantaliPhotoCropActivity.class), 7);

			break;

		case RESULT_FROM_PIP_GALLERY:
			// The picked image's content Uri is turned into a file path by SantaliUtils so it can
			// be decoded with decodeFile.
			Uri selectedImageUri = data.getData();
			String filemanagerstring = SantaliUtils.getRealPathFromURI(getApplicationContext(), selectedImageUri);
			try {
				FileOutputStream fOut;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;

				BitmapFactory.decodeFile(filemanagerstring, options);
				options.inSampleSize = SantaliUtils.calculateInSampleSize(options, SantaliUtils.w, SantaliUtils.h - 100);

				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filemanagerstring, options);
				// The picked image is copied into mFileTemp, so the crop screen gets the same
				// input as with the camera.
				fOut = new FileOutputStream(mFileTemp);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivityForResult(new Intent(this, SantaliPhotoCropActivity.class), 7);
			break;
		case 7:
			Toast.makeText(this, "Keyboard Background Set", 5000).show();
			break;

		}

	}

	/**
	 * Maps the EXIF orientation to 90, 180 or 270 degrees; any other value, such as normal,
	 * undefined or a flip, keeps angle 0 and no rotation. Returns a mutable ARGB_8888 copy, or
	 * null when the EXIF data cannot be read.
	 */
	public static Bitmap adjustImageOrientation(File f, Bitmap bitmap) {

		try {
			int angle = 0;
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;
			}
			if (angle != 0) {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				Matrix mtx = new Matrix();
				mtx.preRotate(angle);
				// Rotating a 4000x3000 bitmap by 90 degrees gives a 3000x4000 result, since
				// createBitmap applies the matrix to the whole source area.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
			}
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Runs on both gaining and losing focus, so returning from the settings or picker refreshes
	 * the buttons. Not enabled: only enableKeyboard is active. Enabled and default: both are off.
	 * Enabled only: only setKeyboard is active.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		isKeyboardEnabled = KeyboardIsEnabled();
		isKeyboardSet = KeyboardIsSet();
		if (!isKeyboardEnabled) {
			enableKeyboard.setEnabled(true);
			setKeyboard.setEnabled(false);
		} else if (isKeyboardEnabled && isKeyboardSet) {
			enableKeyboard.setEnabled(false);
			setKeyboard.setEnabled(false);
		} else if (isKeyboardEnabled) {
			enableKeyboard.setEnabled(false);
			setKeyboard.setEnabled(true);
		}
	}

	/**
	 * Counts the keyboard as enabled when the text of any enabled input method contains this app's
	 * package name; an empty list gives false.
	 */
	private boolean KeyboardIsEnabled() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> ims = imm.getEnabledInputMethodList();

		for (int i = 0; i < ims.size(); i++) {
			InputMethodInfo method = ims.get(i);
			if (method.toString().contains(getApplicationContext().getPackageName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares the system default input method's component with SantaliKeypad in this package; any
	 * other keyboard as default gives false.
	 */
	private boolean KeyboardIsSet() {
		String defaultInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName cn = ComponentName.unflattenFromString(defaultInputMethod);
		ComponentName myService = new ComponentName(getApplicationContext(), SantaliKeypad.class);
		if (myService.equals(cn)) return true;
		return false;
	}

	/**
	 * Starts the package-list task and sets the shared display options for banner images; offline,
	 * a toast is shown instead. Exceptions from starting the task are caught and ignored.
	 */
	@SuppressLint("NewApi")
	private void getInter() {
		try {
			if (AppStatus.getInstance(this).isOnline(this)) {
				try {
					if (SantaliUtils.isUpHoneycomb) new GetImagebenner().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else new GetImagebenner().execute();
				} catch (Exception e) {

				}
				// RGB_565 uses 2 bytes per pixel instead of 4, halving memory for cached banner
				// bitmaps.
				ConstantsBanner.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
			} else Toast.makeText(this, "Please Connect to Internet!!!!", Toast.LENGTH_LONG).show();
		} catch (Exception e) {
		}
	}

	/**
	 * A package counts as installed only when getPackageInfo succeeds; any exception, such as the
	 * name not being found, gives false.
	 */
	private boolean checkPackageExist(String packagename) {
		PackageManager packageManager = getPackageManager();
		boolean exists = true;
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_META_DATA);
		} catch (Exception e) {
			exists = false;
		}

		return exists;

	}

	private void Animation_slide() {
		// Runs only with at least one package name, and creates the Timer that onBackPressed and
		// onDestroy cancel.
		if (packArr.size() >= 1) {
			Handler handler = new Handler();
			final Runnable update = new Runnable() {
				public void run() {
					AnimateandSlideShow();
				}
			};
			timer = new Timer();
		}
	}

	private void AnimateandSlideShow() {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Picks the next name round-robin: with 3 names and currentimageindex at 4, it uses entry
		// 4 % 3 = 1, then the index becomes 5.
		String image_url = this.getResources().getString(R.string.addUrl) + packArr.get(currentimageindex % packArr.size()) + ".jpg";
		currentimageindex++;
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.jellyanim);

	}

	/**
	 * Fetches a package-name list in the background, keeps names not installed here in packArr,
	 * and reports whether any remain.
	 */
	public class GetImagebenner extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {

			// onPreExecute runs on the main thread before doInBackground, so the package name is
			// set before the fetch reads ConstantsBanner.
			ConstantsBanner.PACKAGE_NAME = getApplicationContext().getPackageName();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			URLsearchBanner jParser = new URLsearchBanner();
			ConstantsBanner.apppackagtenamelistbenner = jParser.get_app_packagename_listbanner();
			packArr = new ArrayList<String>();
			if (ConstantsBanner.apppackagtenamelistbenner != null) {
				// Installed packages are skipped, so packArr holds only names of apps missing from
				// this device.
				for (int pos = 0; pos < ConstantsBanner.apppackagtenamelistbenner.length; pos++)
					if (!checkPackageExist(ConstantsBanner.apppackagtenamelistbenner[pos])) packArr.add(ConstantsBanner.apppackagtenamelistbenner[pos]);
				if (packArr.size() > 0) return true;
				else return false;

			} else return false;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Boolean result) {
			// The result is stored in SantaliUtils and under pkgload in preferences; a false
			// result, whether from a null list or from every package being installed, skips the
			// slide setup.
			SantaliUtils.packageisLoad = result;
			edit.putBoolean("pkgload", SantaliUtils.packageisLoad);
			if (result) try {
				Animation_slide();
			} catch (Exception e) {
			}
			if (SantaliUtils.isUpHoneycomb) edit.apply();
			else edit.commit();
		}

	}

	// Getting Ads Initial Parameters
	private void initConsentSDK(Context context) {
		// Builds the consent helper with a test device id, log tag, privacy policy address and
		// publisher id, all needed before checkConsent or getAdRequest is called.
		consentSDK = new ConsentSDK.Builder(this)
				.addTestDeviceId("46A43E77848BA4654A5ECD61BB020E62") // Test Device ID
				.addCustomLogTag("CUSTOM_TAG") // Optional log tag
				.addPrivacyPolicy(getString(R.string.privacy_link)) // Privacy policy url
				.addPublisherId(getString(R.string.admob_publisher_id))
				.build();
	}

	// Loading Interstitial Ad
	private void loadInterstitial() {
		// A new InterstitialAd is made each time, and the load runs in the background; isLoaded
		// stays false until it finishes, so taps before then navigate without an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
	}

	// Loads the interstitial and banner ads
	private void goToMain() {
		// Called either from the consent callback or directly from onCreate, so ads load only
		// after the consent step is settled.
		loadInterstitial(); loadBanner();
	}

	// Setting if User's consent is done
	void setPref() {
		// Uses a separate preferences file, consentpreff, not the default preferences used
		// elsewhere in this activity.
		SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
		editor.putBoolean("isDone", true);
		editor.apply();
	}

	// Check if user's consent is Done
	boolean isConsentDone() {
		// Defaults to false, so a fresh install, or one whose app data was cleared, asks for
		// consent again when online.
		return getSharedPreferences("consentpreff", MODE_PRIVATE).getBoolean("isDone", false);
	}

	/**
	 * Returns false when there is no active network or it is not connected, which makes onCreate
	 * skip the consent check.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * The banner view comes from the layout set in onCreate, so this must run after
	 * setContentView.
	 */
	private void loadBanner() {
		adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(ConsentSDK.getAdRequest(this));
	}
}

/*
 * Runs a fullscreen voice-typing screen that sends speech to a recognizer in the language the user
 * picked, shows the recognized text, and lets the user copy or share it. onCreate inflates the
 * layout, loads a banner ad, finds the views, scales them to the screen and picks Hindi as the
 * default language. The record handler passes selected_lang, which only selectRadio sets, to
 * startRecording. That method launches the system recognition activity, and the first returned
 * phrase reaches the text view through onActivityResult. The copy and share handlers then read
 * that text view, so they act on whatever was last recognized.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VoiceTyping extends AppCompatActivity
{
	AdView adView;
	String LANG_HINDI="hi-IN";
	String LANG_ENGLISH="en_US";
	/**
	 * Rebuilt on each startRecording call, so each call carries the language chosen at that
	 * moment.
	 */
	Intent mRecognizerIntent;
	/**
	 * Gets callbacks only from the in-process recognizer started in startRecording's fallback
	 * path; no callback here touches the views, so text on screen comes only from
	 * onActivityResult.
	 */
	public class RecognitionClass implements RecognitionListener {
		
		RecognitionClass() {}
		
		@Override
		public void onResults(Bundle results) {
			results.size();
		}
		
		@Override
		public void onRmsChanged(float rmsdB) {
			
		}
		
		@Override
		public void onReadyForSpeech(Bundle params) {
			
		}
		
		@Override
		public void onPartialResults(Bundle partialResults) {
			
		}
		
		@Override
		public void onError(int error) {
			
		}
		
		@Override
		public void onEvent(int eventType, Bundle params) {
			
		}
		
		@Override
		public void onEndOfSpeech() {
			
		}
		
		@Override
		public void onBufferReceived(byte[] buffer) {
			
		}
		
		@Override
		public void onBeginningOfSpeech() {
			
		}
	}
	SpeechRecognizer mSpeechRecognizer;
	RecognitionClass recognitionListener = new RecognitionClass();
	/**
	 * Request code that onActivityResult matches to tell recognition results apart from other
	 * activity results.
	 */
	int RECORD_REQUEST=100;
	LinearLayout lmain,ltext,linearlang;
	TextView title,tvr;
	ImageView ivrecord,ivcopy,ivshare,iveng,ivhin;
	int width,height;
	Context context;
	/**
	 * Holds one of the two language tags above and is passed as EXTRA_LANGUAGE; init sets it
	 * before any record click can read it.
	 */
	String selected_lang;
	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wrapping the base context lets the Calligraphy library apply its fonts to views inflated
		// by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voicetyping);
		// Must follow setContentView, because loadBanner looks up the ad view in the inflated
		// layout.
		loadBanner();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context=VoiceTyping.this;
		lmain = findViewById(R.id.linearmain);
		title = findViewById(R.id.textView1);
		ivrecord= findViewById(R.id.ivrecord);
		ivcopy= findViewById(R.id.ivcopy);
		ivshare= findViewById(R.id.ivshare);
		iveng= findViewById(R.id.radioeng);
		ivhin= findViewById(R.id.radiohin);
		tvr= findViewById(R.id.tvresult);
		ltext= findViewById(R.id.lineartext);
		linearlang= findViewById(R.id.linearlang);
		// forUI needs the views found above; calling it before the lookups would fail on null
		// references.
		forUI();
		init();
	}
	private void init()
	{
		tvr.setMovementMethod(new ScrollingMovementMethod());
		// Index 1 selects Hindi, so a fresh screen records in Hindi until the English option is
		// tapped.
		selectRadio(1);
	}
	// Scales the layout against a 1080x1920 reference screen
	private void forUI()
	{
		Typeface tf= Typeface.createFromAsset(getAssets(),"Raleway.ttf");
		title.setTypeface(tf);
		width=getResources().getDisplayMetrics().widthPixels;
		height=getResources().getDisplayMetrics().heightPixels;
		LinearLayout.LayoutParams paramsm = (LinearLayout.LayoutParams) lmain.getLayoutParams();
		// Multiplying before dividing keeps integer precision, e.g. on a 720x1280 screen the side
		// margins are 37*720/1080 = 24 px and the top margin is 60*1280/1920 = 40 px.
		paramsm.setMargins(((37*width)/1080),((60*height)/1920),((37*width)/1080),0);
		lmain.setLayoutParams(paramsm);
		// Both sides use width, so the record button stays square, e.g. 315*720/1080 = 210 px on a
		// 720-wide screen.
		LinearLayout.LayoutParams paramsi = new LinearLayout.LayoutParams((315*width)/1080,((315*width)/1080));
		ivrecord.setLayoutParams(paramsi);
		LinearLayout.LayoutParams paramst = new LinearLayout.LayoutParams((924*width)/1080,((534*height)/1920));
		paramst.setMargins(0,((40*height)/1920),0,((40*height)/1920));
		ltext.setLayoutParams(paramst);
		ltext.setPadding(((15*width)/1080),((15*height)/1920),((15*width)/1080),((20*height)/1920));
		tvr.setPadding(((50*width)/1080),((50*height)/1920),((50*width)/1080),((50*height)/1920));
		LinearLayout.LayoutParams paramso = new LinearLayout.LayoutParams(((335*width)/1080),((160*height)/1920));
		paramso.setMargins(0,((20*height)/1920),0,((20*height)/1920));
		ivcopy.setLayoutParams(paramso);
		ivshare.setLayoutParams(paramso);
		linearlang.setPadding(0,((40*height)/1920),0,0);
		LinearLayout.LayoutParams paramsl = new LinearLayout.LayoutParams(((50*width)/1080),((50*width)/1080));
		paramsl.setMargins(0,0,((20*width)/1080),0);
		iveng.setLayoutParams(paramsl);
		ivhin.setLayoutParams(paramsl);
	}
	public void record(View view)
	{
		startRecording(selected_lang);
	}
	public void copy(View view)
	{
		String text=tvr.getText().toString();
		copyToClipboard(context,text);
	}
	public void share(View view)
	{
		String text=tvr.getText().toString();
		if (!TextUtils.isEmpty(text))
		{
			shareText(context,text);
		}
		else
		{
			Toast.makeText(context, "Nothing to Share", Toast.LENGTH_SHORT).show();
		}
	}
	public void startRecording(String language)
	{
		// Releases any recognizer left from an earlier call, so repeated taps keep only one live
		// instance.
		if (mSpeechRecognizer != null)
		{
			mSpeechRecognizer.destroy();
		}
		// Created from the application context, so the recognizer does not hold a reference to
		// this activity.
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(getApplicationContext());
		mSpeechRecognizer.setRecognitionListener(recognitionListener);
		mRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
		mRecognizerIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
				this.getClass().getPackage().getName());
		try{
			// If no activity can handle the recognition intent, the in-process recognizer listens
			// instead, so the two never hold the microphone at once, and the user gets a toast
			// instead of a crash.
			startActivityForResult(mRecognizerIntent, RECORD_REQUEST);
		}catch (Exception e)
		{
			mSpeechRecognizer.startListening(mRecognizerIntent);
			Toast.makeText(context, "Your device doesn't support Speech Recognition", Toast.LENGTH_LONG).show();
		}
	}
	@SuppressLint("InlinedApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed recognition gives a result code other than RESULT_OK, which falls
		// through to the toast branch below.
		if (resultCode == RESULT_OK && data != null)
		{
			if (requestCode == RECORD_REQUEST)
			{
				ArrayList< String > voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Takes the first entry of the returned alternatives and replaces any earlier text
				// instead of appending to it.
				String textdisplay = voiceResults.get(0);
				tvr.setText(textdisplay);
			}

		}
		else
		{
			// Result codes for other request codes are ignored here, so only failed recognitions
			// produce this toast.
			if (requestCode == RECORD_REQUEST)
				Toast.makeText(context, "Result not found", Toast.LENGTH_SHORT).show();
		}
	}
	public void english(View view)
	{
		selectRadio(0);
	}
	public void hindi(View view)
	{
		selectRadio(1);
	}
	private void selectRadio(int selection)
	{
		// Selection 0 means English and 1 means Hindi; any other value leaves both the language
		// and the icons unchanged.
		switch(selection)
		{
			case 0:
				selected_lang=LANG_ENGLISH;
				iveng.setImageResource(R.drawable.re_on);
				ivhin.setImageResource(R.drawable.rh_off);
				break;
			case 1:
				selected_lang=LANG_HINDI;
				iveng.setImageResource(R.drawable.re_off);
				ivhin.setImageResource(R.drawable.rh_on);
				break;
		}
	}
	public void shareText(Context c, String text)
	{
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		c.startActivity(Intent.createChooser(sharingIntent, "Share Result"));
	}
	/**
	 * Static, so it needs the caller's context for both the system service and the toasts.
	 */
	public static void copyToClipboard(Context c, String text)
	{
		ClipboardManager clipboard = (ClipboardManager) c.getSystemService(CLIPBOARD_SERVICE);
		// A null clipboard service and empty text each show their own toast, and the clip is set
		// only when both checks pass.
		if(clipboard!=null)
		{
			if(!text.equals(""))
			{
				ClipData clip = ClipData.newPlainText("label", text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(c, "Text Copied", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(c, "No text to copy", Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			Toast.makeText(c, "Error while text copy", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy()
	{
		// The recognizer is released before super.onDestroy, so it does not outlive the activity.
		if (mSpeechRecognizer != null)
		{
			mSpeechRecognizer.destroy();
		}
		super.onDestroy();
	}
	@Override
	public void onBackPressed()
	{
		// The default back handling is followed by an explicit finish, so this screen closes even
		// if the default behavior changes.
		super.onBackPressed();
		finish();
	}
	public void back(View view)
	{
		onBackPressed();
	}
	private void loadBanner()
	{
		adView=findViewById(R.id.adView);
		adView.loadAd(ConsentSDK.getAdRequest( this));
	}
}

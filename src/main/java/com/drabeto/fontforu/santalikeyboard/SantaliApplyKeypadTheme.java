/*
 * Shows the keyboard themes as a scrolling list of thumbnails, saves the tapped theme, and writes
 * its matching background to a PNG file. onCreate lists the "themes" asset folder into gridArray,
 * and CustomAdapter renders one row per entry through Universal Image Loader. It highlights the
 * row whose position equals SantaliUtils.themeNo. onItemClick stores the text colours and the
 * theme number in the shared preferences editor, updates the SantaliUtils statics, and may ask
 * whether to replace a saved photo. It then either reopens SantaliStartingActivity or returns the
 * position to the caller.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The list position is the theme number, and setDefaultPhoto also uses it as an index into the
 * "background" asset folder, so both folders must list their files in matching order.
 */
public class SantaliApplyKeypadTheme extends Activity implements AdapterView.OnItemClickListener{
	ListView lv;
	/**
	 * Static reference to the running instance; the adapter uses it to get an inflater and
	 * onItemClick uses it to build the dialog.
	 */
	public static SantaliApplyKeypadTheme act;//create activity context
	SharedPreferences prefs;//SharedPreferences
	TextView title;//textview
	LinearLayout lmain;
	
	int padding;//variable to handle linearlayout padding
	int pad;//handle padding
	int h;
	DisplayImageOptions options;//LazyLoading image apply through optins
	/**
	 * Thumbnail URIs, one per file in the "themes" asset folder; its size sets the list length.
	 */
	ArrayList<String> gridArray = new ArrayList<String>();
	/**
	 * URIs for the "background" asset folder, filled in onCreate in the same way as gridArray.
	 */
	ArrayList<String> themeArray =new ArrayList<String>();
	String[] names;//string to get all file name from inside assets folder
	String[] themenames;//string to get all file name from inside assets folder
	int width;	//screen width
	int height;	//screen height
	ImageView  backButton,themes;
	boolean returnHome;//flag passed with the intent as "flgbool"
	//popup menu items
	String[] arr={"Preview","Tell your friend","Rate Us"};
	
	SharedPreferences.Editor edit;//Editor
	AdView adView;//admod banner
	   @Override// attach font calligraphy custom font to android application
	    protected void attachBaseContext(Context newBase) {
	        // Wrapping the base context lets Calligraphy apply its custom font to the views this
	        // activity inflates.
	        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	   }
	    @Override//call when activity initially call
	   	public void onStart() {
	   		super.onStart();
	   	}

	    @Override// Called when the user is not interacting with the task anymore
	   	public void onStop() {
	   		super.onStop();

	   	}

	    @Override//Called when the system is about to start resuming a task.
	   	protected void onResume() {
	   		super.onResume();

	   	}
	   	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override//Called when the activity is starting.
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.armenian_applytheme_activity);
		
		// Must run after setContentView, because loadBanner looks up the AdView in the inflated
		// layout.
		loadBanner();
		
		//set full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Typeface font = Typeface.createFromAsset(getAssets(), "Raleway.ttf");
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();//enableing strictmode
		// Installs a VM policy built from a fresh builder, so it carries no detections and
		// replaces any policy set earlier.
		StrictMode.setVmPolicy(builder.build());
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			builder.detectFileUriExposure();//File Uri Exposure
		
		//find layout
		title=(TextView) findViewById(R.id.textView1);
		lmain=(LinearLayout) findViewById(R.id.linearmain);
		lv=(ListView)findViewById(R.id.listView1);
		backButton=(ImageView) findViewById(R.id.backpressbtn);
			
		forUI();
		title.setTypeface(font);
		
		act=this;
		//get data passed with the intent
		Bundle b=getIntent().getExtras();
		// When true, both back and a theme selection go to SantaliStartingActivity instead of
		// simply returning to the caller.
		returnHome=b.getBoolean("flgbool", false);
		
		//calculate padding according to sreen width
		if(SantaliUtils.w<480)
		{
			// Tiers by SantaliUtils.w: below 480 gives 5/5/197, from 480 to 699 gives 7/5/290, and
			// 700 or more gives 12/6/430.
			padding=5;
			pad=5;
			h=197;
		}else if(SantaliUtils.w<700)
		{
			padding=7;
			pad=5;
			h=290;
		}
		else
		{
			padding=12;
			pad=6;
			h=430;
		}
		
		//get sharedprefrences
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// A single editor is shared by onItemClick and its dialog callbacks, so every put waits
		// until the next apply or commit.
		edit = prefs.edit();
		
		
		// The ImageLoader singleton must be configured before the adapter calls displayImage.
		initImageLoader(getApplicationContext());//image loader object	
		
		//display options of image
				options = new DisplayImageOptions.Builder()
				.showImageOnLoading(0)		
				.showImageForEmptyUri(new ColorDrawable(Color.GREEN))	
				.showImageOnFail(new ColorDrawable(Color.BLACK))			
				.cacheInMemory(true)						
				.cacheOnDisc(true)		 
				.bitmapConfig(Bitmap.Config.RGB_565)		
				.build();
				

				//list image files from the assets folders
				try {
					names = getImage("themes");
				} catch (IOException e) {e.printStackTrace();}
				for(int i=0;i<names.length;i++)
				{
					gridArray.add("assets://themes/"+names[i]);
					
					
				}
				
				try {
					themenames = getImage("background");
				} catch (IOException e) {e.printStackTrace();}

				for(int i=0;i<themenames.length;i++)
				{
					themeArray.add("assets://background/"+themenames[i]);
				}
				
				
		//attach adapter to list view
		CustomAdapter ca=new CustomAdapter();
		// Taps go to this activity's own onItemClick, which applies the theme.
		lv.setAdapter(ca);
		lv.setOnItemClickListener(this);//item click listener
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
			
	}
	
/*	+++	
 *For making UI for different Device
 *	*/
	
	private void forUI(){
		width=getResources().getDisplayMetrics().widthPixels;
		height=getResources().getDisplayMetrics().heightPixels;
		
		LinearLayout.LayoutParams lllmain=(LinearLayout.LayoutParams) lmain.getLayoutParams();
		// Margins scale from a 1080x1920 reference with integer division; a 720x1280 screen gets
		// 720*37/1080 = 24 px on each side and 1280*60/1920 = 40 px on top.
		lllmain.setMargins(width*37/1080, height*60/1920, width*37/1080, 0);
		lmain.setLayoutParams(lllmain);
	}
	
	/* +++++++++++++++++
	 *Create popup menu with preview, share and rate options 
	 ***/ 
	@SuppressLint("NewApi")
	public void openPopupMenu(final Context context, ImageButton button) {

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.armenian_popup, null, false);
		ListView list=(ListView) popupView.findViewById(R.id.listView1);
		// The menu rows come from arr, so the position handled in the click switch below matches
		// its order: Preview, share, rate.
		ArrayAdapter<String> adapter =new ArrayAdapter<String>(getApplicationContext(),R.layout.armenian_menu_list_items,R.id.textdata,arr);
		list.setAdapter(adapter);
		
		//get object of mDropDown
		final PopupWindow mDropdown = new PopupWindow(popupView, 
				ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mDropdown.setBackgroundDrawable(new BitmapDrawable());
		mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
		
		mDropdown.showAsDropDown(button, 
					(int)getResources().getDimension(R.dimen.popup_x), 
					(int)getResources().getDimension(R.dimen.popup_y));	
		
		// perform on click listener for menu list item
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				
				// Each case dismisses the popup after acting.
				switch(i)
				{
				case 0:
					Intent intent=new Intent(SantaliApplyKeypadTheme.this,SantaliPreviewActivity.class);
					// The previewflg extra is set to true when the preview is opened from this
					// popup.
					intent.putExtra("previewflg", true);
					startActivity(intent);//start new preview activity
					mDropdown.dismiss();
					break;
					
				case 1:
					
					try {  
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				        sharingIntent.setType("text/plain");
				        String sharebody=getResources().getString(R.string.app_name);
				        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharebody);
				        sharingIntent.putExtra(Intent.EXTRA_TEXT,"\nLet me recommend you this application\n\n"+"https://play.google.com/store/apps/details?id="+context.getPackageName()+" \n\n");
				        // Any failure while sharing is swallowed, and the popup is still
				        // dismissed.
				        startActivity(Intent.createChooser(sharingIntent, "Choose one"));
			        } catch(Exception e) {}
					mDropdown.dismiss();
					break;
				case 2:
					// Tries the store app first and falls back to the web store page if no
					// activity can handle the market URI.
					Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
					Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(myAppLinkToMarket);
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));}
					mDropdown.dismiss();
					break;
				}
			}
		});
	}
	
	
	@Override
	public void onBackPressed() {
		
		//check the which activity call this activity and according to that finish this activity
		if(returnHome)
		{
			Intent inlauncer=new Intent(getApplicationContext(),SantaliStartingActivity.class);
			// Opens the start screen first; super.onBackPressed then finishes this activity in
			// both cases.
			startActivity(inlauncer);
		}
			super.onBackPressed();
	}
	
	
	//method to send to app in play store application
	@SuppressWarnings("unused")
	private void startImagePagerActivity(String packagename) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the store page for the given package with no fallback, so it throws
		// ActivityNotFoundException if nothing handles market URIs.
		intent.setData(Uri.parse("market://details?id=" + packagename));
		startActivity(intent);
	}
	
	
	
	//method to get all the name of file from assets
	private String[] getImage(String folder) throws IOException {
		AssetManager am = getAssets();
		// Returns the entry names inside the asset folder, which is an empty array when the folder
		// has no files.
		String[] files = am.list(folder);
		return files;
	}
	
	
	//ImageLoader library To handle Memory and CPU
	public static void initImageLoader(Context context) {
		// LIFO order loads the most recently requested images first, such as rows just scrolled
		// into view. The memory cache keeps only one size per URI, and disk cache files are named
		// by MD5.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		
		// The configuration is global to the singleton and takes effect for all later displayImage
		// calls.
		ImageLoader.getInstance().init(config);
	}
	
	//===========Custom adapter =========================
	class CustomAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count comes from gridArray only.
			return  gridArray.size();
					
		}

		@Override
		public Object getItem(int pos) {
			return  gridArray.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.theme_item, parent, false);
			RelativeLayout rl=(RelativeLayout) rowView.findViewById(R.id.relthemeitem);
			RoundedImageView iv=(RoundedImageView) rowView.findViewById(R.id.ivthemeitem);
			LinearLayout llback=(LinearLayout) rowView.findViewById(R.id.linearselection);
			// Row size scales with the screen; a 1080x1920 display gives a 925x516 px box with a
			// 15 px bottom margin.
			LinearLayout.LayoutParams lll=new LinearLayout.LayoutParams(width*925/1080, height*516/1920);
			lll.setMargins(0, 0, 0, height*15/1920);
			rl.setLayoutParams(lll);
			rl.setPadding(width*8/1080, height*2/1920, width*8/1080, height*15/1920);
			
			RelativeLayout.LayoutParams ll=new RelativeLayout.LayoutParams(width*190/1080, height*165/1920);
			ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			llback.setLayoutParams(ll);
			
			// Empty URIs show green and failures show black, per the options built in onCreate;
			// only a successful load triggers the fade-in.
			ImageLoader.getInstance().displayImage(gridArray.get(position), iv, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

					// The fade-in runs on the image view as soon as its bitmap is loaded.
					Animation anim = AnimationUtils.loadAnimation(SantaliApplyKeypadTheme.this, android.R.anim.fade_in);
					view.setAnimation(anim);
					anim.start();
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			// The selection overlay appears only on the row for the currently applied theme.
			if(position==SantaliUtils.themeNo)
			{
				llback.setVisibility(View.VISIBLE);
			}else
			{
				llback.setVisibility(View.GONE);
			}
			
			return rowView;
		}
		
	}
	
	/***
	 * List item click listener where we apply theme.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long pos) {
		
		// Setting this to false marks the text colour as not yet set for the newly chosen theme.
		SantaliUtils.isTextColorSet=false;
		//store textcolor
		String colorcode="";
				
				// Each value is joined with a trailing comma; for example, two entries 1 and 2 are
				// stored as "1,2,". These puts are written by the apply or commit below.
				for(int i=0;i<SantaliUtils.themeTextColor.length;i++)
					colorcode+=SantaliUtils.themeTextColor[i]+",";
				edit.putString("textcolor", colorcode);
				
				
				colorcode="";
				for(int i=0;i<SantaliUtils.themepreviewTextColor.length;i++)
					colorcode+=SantaliUtils.themepreviewTextColor[i]+",";
				edit.putString("previewtextcolor", colorcode);
				
				edit.putBoolean("isTextColorSet",false);
		
		// When a user photo is saved, the user chooses between replacing it with the theme
		// background or keeping it.
		if(SantaliUtils.savephoto)
		{
			AlertDialog.Builder alrt=new AlertDialog.Builder(act);
			// The dialog cannot be cancelled, so exactly one of the two buttons runs.
			alrt.setCancelable(false);
			alrt.setMessage(R.string.Alert_string).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Yes clears the saved-photo flag both in prefs and in memory, then overwrites
					// keyboard_image.png with this theme's background.
					edit.putInt("theme_no", position);
					edit.putBoolean("savephoto", false);
					SantaliUtils.savephoto=false;
					setDefaultPhoto(position);
					// apply writes in the background, while commit blocks until the data is on
					// disk.
					if(SantaliUtils.isUpHoneycomb)
						edit.apply();
					else edit.commit();
					
					if(returnHome)
					{
						finish();
						Intent inl=new Intent(getApplicationContext(),SantaliStartingActivity.class);
						// A start from the application context needs FLAG_ACTIVITY_NEW_TASK.
						inl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(inl);
					}
					else
					{   Intent returnIntent = new Intent();
		                // The caller receives the chosen list position under "selected".
		                returnIntent.putExtra("selected",position);
		                setResult(RESULT_OK,returnIntent);
		                finish();
					}
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No stores only the theme number and leaves the saved photo and
					// keyboard_image.png untouched.
					edit.putInt("theme_no", position);
					if(SantaliUtils.isUpHoneycomb)
						edit.apply();
					else edit.commit();
					
					if(returnHome)
					{
						finish();
						Intent inl=new Intent(getApplicationContext(),SantaliStartingActivity.class);
						inl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(inl);
					}
					else
					{   Intent returnIntent = new Intent();
		                returnIntent.putExtra("selected",position);
		                setResult(RESULT_OK,returnIntent);
		                finish();
					}
					
				}
			}).show();
				
		}
		else
		{
			// With no saved photo, the theme background is always written to the file.
			edit.putInt("theme_no", position);
			setDefaultPhoto(position);
			if(SantaliUtils.isUpHoneycomb)
				edit.apply();
			else edit.commit();
			
			if(returnHome)
			{
				finish();
				Intent inl=new Intent(getApplicationContext(),SantaliStartingActivity.class);
				inl.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(inl);
			}
			else {
				Intent returnIntent = new Intent();
                returnIntent.putExtra("selected",position);
                setResult(RESULT_OK,returnIntent);
                finish();
          }
		}
	
		// show() does not block, so this code runs right after the dialog appears, before either
		// button. It must read themeNo before the assignment below overwrites it.
		SantaliUtils.previousSelectedThemeno=SantaliUtils.themeNo;
		edit.putInt("previousSelectedThemeno", SantaliUtils.previousSelectedThemeno);
	
		// Writes previousSelectedThemeno together with any earlier puts that are still pending.
		if(SantaliUtils.isUpHoneycomb)
			edit.apply();
		else edit.commit();
		
		// Keeping the static in step lets the adapter highlight this row on its next render.
		SantaliUtils.themeNo=position;
		
	}
	
	/**
	 * To set background of default theme 
	 * @param position position of item
	 */
	private void setDefaultPhoto(int position) {
		// The single file inside the app's files directory is overwritten on each call.
		File backgroundFile=new File(getFilesDir()+"/keyboard_image.png");
		try {
			getAssets().open("background/"+getAssets().list("background")[position]);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// First pass reads only the image dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(getAssets().open("background/"+getAssets().list("background")[position]), new Rect(0, 0 , 0, 0), options);
			// The sample size is computed against the screen width and the keyboard_height
			// dimension, so the second decode stays near the target size.
			options.inSampleSize = SantaliUtils.calculateInSampleSize(options,SantaliUtils.w, (int)getResources().getDimension(R.dimen.keyboard_height));
			options.inJustDecodeBounds = false;
			Bitmap bmp1 = BitmapFactory.decodeStream(getAssets().open("background/"+getAssets().list("background")[position]), new Rect(0, 0 , 0, 0), options);
			// Stretches to exactly SantaliUtils.w by the keyboard height, so the file always
			// matches the keyboard area whatever the source aspect ratio.
			bmp1 =Bitmap.createScaledBitmap(bmp1, SantaliUtils.w, (int)getResources().getDimension(R.dimen.keyboard_height), false);
			FileOutputStream out = new FileOutputStream(backgroundFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			bmp1.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Any read or write failure only shows a toast and leaves the file as it was.
			Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_LONG).show();
		}
		 
	}

	private void loadBanner() {
		// The ad request comes from ConsentSDK.
		adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(ConsentSDK.getAdRequest(this));	
	}
	}

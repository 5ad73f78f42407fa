package com.drabeto.fontforu.santalikeyboard;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the picked photo (SantaliStartingActivity.mFileTemp) cut to the keyboard's shape. The done
 * button writes it as the keyboard background, files/keyboard_image.png, and returns RESULT_OK.
 */
public class SantaliPhotoCropActivity extends Activity {
	ImageView ivCrop;
	Button btnCropDone;
	Bitmap cropped;
	int targetWidth, targetHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_crop);
		ivCrop = (ImageView) findViewById(R.id.ivCrop);
		btnCropDone = (Button) findViewById(R.id.btnCropDone);

		// The same size setDefaultPhoto writes for the themes: screen width by keyboard_height.
		targetWidth = SantaliUtils.w > 0 ? SantaliUtils.w : getResources().getDisplayMetrics().widthPixels;
		targetHeight = (int) getResources().getDimension(R.dimen.keyboard_height);
		cropped = cropPhoto(SantaliStartingActivity.mFileTemp);
		if (cropped == null) {
			Toast.makeText(getApplicationContext(), "Image not found", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		ivCrop.setImageBitmap(cropped);

		btnCropDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBackground();
			}
		});
	}

	/**
	 * Decodes the photo near the target size, cuts the centre to the target aspect ratio and
	 * scales it to exactly targetWidth x targetHeight. Null when the photo cannot be read.
	 */
	private Bitmap cropPhoto(File photo) {
		if (photo == null || !photo.exists())
			return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
		options.inSampleSize = SantaliUtils.calculateInSampleSize(options, targetWidth, targetHeight);
		options.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(photo.getAbsolutePath(), options);
		if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0)
			return null;

		// Keep the full width when the photo is taller than the keyboard shape, else the full
		// height; the other side is cut evenly from both ends.
		int cropWidth = bmp.getWidth();
		int cropHeight = (int) ((long) cropWidth * targetHeight / targetWidth);
		if (cropHeight > bmp.getHeight()) {
			cropHeight = bmp.getHeight();
			cropWidth = (int) ((long) cropHeight * targetWidth / targetHeight);
		}
		cropWidth = Math.max(cropWidth, 1);
		cropHeight = Math.max(cropHeight, 1);
		Bitmap center = Bitmap.createBitmap(bmp, (bmp.getWidth() - cropWidth) / 2, (bmp.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
		return Bitmap.createScaledBitmap(center, targetWidth, targetHeight, true);
	}

	private void saveBackground() {
		File background = new File(getFilesDir() + "/keyboard_image.png");
		try {
			FileOutputStream out = new FileOutputStream(background);
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			Toast.makeText(getApplicationContext(), "Exception", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		SantaliUtils.savephoto = true;
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putBoolean("savephoto", true);
		if (SantaliUtils.isUpHoneycomb)
			edit.apply();
		else
			edit.commit();
		setResult(RESULT_OK);
		finish();
	}
}

package com.drabeto.fontforu.santalikeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A photo from the gallery or the camera, cropped, becomes the keyboard background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBackgroundTest {

    /**
     * The photo's single colour; JPEG compression can shift it slightly, hence the tolerance of 8
     * in the pixel check.
     */
    private static final int PHOTO = Color.rgb(200, 40, 120);

    /**
     * The device's media store: the system asks it to scan a file:// EXTRA_OUTPUT (for apps that
     * target below R) and swaps in the content:// Uri it gives; the gallery answers with such Uris.
     */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Shared by every provider instance and cleared before each test; a Uri's last segment is
         * the 1-based index into this list.
         */
        static final List<File> files = new ArrayList<>();

        static Uri add(File file) {
            files.add(file);
            // The first file added gives .../media/1, the second .../media/2, and so on.
            return Uri.parse("content://media/external/images/media/" + files.size());
        }

        static File file(Uri uri) {
            // Parses the last path segment and subtracts 1, so media/1 maps to files.get(0).
            return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers a query on any registered Uri with one row whose DATA column holds the
            // file's path; projection, selection and order are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {file(uri).getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void mediaStore() {
        MediaStandIn.files.clear();
        // Puts the provider under MediaStore.AUTHORITY so media store requests made during the
        // test reach it.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void aGalleryPhotoIsCroppedAndSet() throws Exception {
        SantaliStartingActivity home = Taps.home();
        File picked = new File(home.getCacheDir(), "picked.jpg");
        writePhoto(picked);

        Intent pick = choose(home, R.id.ivgallery, SantaliStartingActivity.RESULT_FROM_PIP_GALLERY);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(MediaStandIn.add(picked)));

        cropAndCheckBackground(home);
    }

    @Test
    public void aCameraPhotoIsCroppedAndSet() throws Exception {
        SantaliStartingActivity home = Taps.home();

        Intent capture = choose(home, R.id.ivcamera, SantaliStartingActivity.RESULT_FROM_PIP_CAMERA);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture's EXTRA_OUTPUT resolves through MediaStandIn to a registered file, which
        // must be mFileTemp; the photo is written there before the result arrives with no data.
        File output = MediaStandIn.file(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertEquals(SantaliStartingActivity.mFileTemp, output);
        writePhoto(output);
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);

        cropAndCheckBackground(home);
    }

    /** Taps "choose image", then the dialog's camera or gallery button. */
    private static Intent choose(SantaliStartingActivity home, int button, int requestCode) {
        Taps.click(home, R.id.choose_image);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Tapping a source button must close the dialog before the start it made is read.
        dialog.findViewById(button).performClick();
        assertFalse(dialog.isShowing());
        return Taps.forResult(home, requestCode).intent;
    }

    private static void cropAndCheckBackground(SantaliStartingActivity home) throws Exception {
        ShadowActivity.IntentForResult started = Taps.forResult(home, 7);
        SantaliPhotoCropActivity crop = Taps.open(started.intent, SantaliPhotoCropActivity.class);
        Taps.click(crop, R.id.btnCropDone);
        assertTrue(crop.isFinishing());
        // Home receives the crop screen's own result code and intent, as the reply to request 7.
        shadowOf(home).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Keyboard Background Set", ShadowToast.getTextOfLatestToast());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("savephoto", false));
        Bitmap background = BitmapFactory.decodeFile(home.getFilesDir() + "/keyboard_image.png");
        assertEquals(SantaliUtils.w, background.getWidth());
        assertEquals((int) home.getResources().getDimension(R.dimen.keyboard_height), background.getHeight());
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        // Each channel of the centre pixel must be within 8 of 200, 40 and 120; on failure the
        // message gives the pixel in hex.
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 200) < 8
                && Math.abs(Color.green(pixel) - 40) < 8 && Math.abs(Color.blue(pixel) - 120) < 8);
    }

    /** A 640x480 photo in one colour, as a JPEG. */
    private static void writePhoto(File file) throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }
}

/*
 * Copies bundled sticker assets to device storage and then extracts them. On the background
 * thread, it copies each file in the asset folders category and sticker into the folders of the
 * same name under SantaliUtils.storePath. On the UI thread, onPostExecute starts one UnZipTask per
 * sticker file. The field stickername carries the names from doInBackground to onPostExecute, so
 * the sticker listing has to stay the last assignment. storePath is read here, not set, so it must
 * hold the folder before execute.
 */
package com.drabeto.fontforu.santalikeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StickerStoreTask extends AsyncTask<Void, String, Void> {
    Context c;
    String stickername[];

    public StickerStoreTask(Context context) {
        c = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            stickername = getImage("category");
            File dir = new File(SantaliUtils.storePath + "/category");
            if (!dir.exists())
                dir.mkdirs();
            // A listing failure skips every later step in the try, including the sticker copy.
            copyAssetsSticker(stickername, "category", "category");

            stickername = getImage("sticker");
            dir = new File(SantaliUtils.storePath + "/sticker");
            if (!dir.exists())
                dir.mkdirs();
            copyAssetsSticker(stickername, "sticker", "sticker");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // Runs on the UI thread and only starts tasks; each archive is extracted by its own
            // UnZipTask.
            unzip(stickername, SantaliUtils.storePath + "/sticker/");
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onPostExecute(result);
    }

    /**
     * @param imageFiles   name of the sticker to be copied from asset folder
     * @param destFolder   name of folder in to which sticker will be stored on device memory
     * @param sourceFolder name of folder from which sticker will be copied from assets i.e in apk
     */
    private void copyAssetsSticker(String[] imageFiles, String destFolder, String sourceFolder) {
        // A failed file is logged, its open streams are closed, and the loop goes on, so one bad
        // asset does not stop the rest.
        AssetManager assetManager = c.getAssets();
        for (String filename : imageFiles) {
            InputStream in = null;
            OutputStream out = null;
            try {
                in = assetManager.open(sourceFolder + "/" + filename);
                out = new FileOutputStream(SantaliUtils.storePath + "/" + destFolder + "/" + filename);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                try {
                    if (in != null)
                        in.close();
                    if (out != null)
                        out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * @param path the path of the folder from which sticker names to be fetched
     * @return a string array containing names of the files in assets
     * @throws IOException
     */
    private String[] getImage(String path) throws IOException {
        AssetManager assetManager = c.getAssets();
        return assetManager.list(path);
    }

    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Only the count actually read is written, because the last read may fill part of the
        // buffer. A 2500-byte file is written as 1024, 1024 and then 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @SuppressLint("NewApi")
    public void unzip(String unzipLocation[], String location) throws IOException {
        if (unzipLocation.length >= 1) {
            for (int i = 0; i < unzipLocation.length; i++) {
                // On newer systems, THREAD_POOL_EXECUTOR lets the archives extract in parallel;
                // otherwise plain execute is used.
                if (SantaliUtils.isUpHoneycomb) {
                    UnZipTask task = new UnZipTask(location + "/" + unzipLocation[i], location);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new UnZipTask(location + "/" + unzipLocation[i], location).execute();
                }
            }
        }
    }
}

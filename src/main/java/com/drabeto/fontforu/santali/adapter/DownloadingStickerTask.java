/*
 * Downloads a sticker pack on a background thread. It first fetches <name>.zip from
 * R.string.downloadPath plus the package name into the sticker folder under
 * SantaliUtils.storePath. It then fetches the pack's .png icon into the category folder and starts
 * an UnZipTask on the zip. onPostExecute uses the boolean from doInBackground to pick which
 * DownloadStickerListener callback runs on the UI thread. A non-200 reply for the zip, any I/O
 * error or a cancelled copy all produce false.
 */
package com.drabeto.fontforu.santali.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.drabeto.fontforu.santalikeyboard.R;
import com.drabeto.fontforu.santalikeyboard.SantaliUtils;
import com.drabeto.fontforu.santalikeyboard.UnZipTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadingStickerTask extends AsyncTask<Void, Integer,Boolean> {
	Context mContext;
	/**
	 * Read from SantaliUtils.storePath when the task is created; the zip goes into its sticker
	 * subfolder and the icon into its category subfolder.
	 */
	String targetParent=SantaliUtils.storePath;
	String fileName;
	DownloadStickerListener mListener;
	/**
	 * fileName is the pack name without extension and forms both URLs and both local file names,
	 * e.g. "love" gives love.zip and love/love.png on the server.
	 */
	public DownloadingStickerTask(Context context,String name,DownloadStickerListener listener) {
		this.mContext=context;
		this.fileName=name;
		this.mListener=listener;
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		// Download the sticker zip, then its category icon
		URL url;
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
        OutputStream output = null;
        boolean flag = false;
        try {
            url = new URL(mContext.getResources().getString(R.string.downloadPath) + mContext.getPackageName() + "/" + fileName + ".zip");
            urlConnection = (HttpURLConnection) url.openConnection();
            // Asks the server not to compress the body, so getContentLength matches the bytes
            // actually read and the percentage stays correct.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.connect();
            // Only a 200 reply is accepted; any other status returns false before a local file is
            // created.
            if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK){
            	return false;
            }
            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = urlConnection.getContentLength();
            
            // download the file
            inputStream = urlConnection.getInputStream();
            // FileOutputStream does not create parent folders, so if the sticker folder is missing
            // the IOException handler returns false.
            output = new FileOutputStream(new File(targetParent+"/sticker/"+fileName+".zip"));
            
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            while ((count = inputStream.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                	flag = false;
                	inputStream.close();
                	return flag;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            // Closes the zip stream and connection before the same variables are reused for the
            // icon request.
            output.close();
            inputStream.close();
            urlConnection.disconnect();
            // The icon sits in a folder named after the pack:
            // <downloadPath><package>/<name>/<name>.png.
            url = new URL(mContext.getResources().getString(R.string.downloadPath) + mContext.getPackageName() + "/" + fileName +"/"+ fileName + ".png");
            urlConnection = (HttpURLConnection) url.openConnection();
            fileLength = urlConnection.getContentLength();
            
            // getInputStream connects implicitly and throws an IOException for an error status,
            // which returns false.
            inputStream = urlConnection.getInputStream();
            output = new FileOutputStream(new File(targetParent+"/category/"+fileName+".png"));
            
            while ((count = inputStream.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                	flag = false;
                	inputStream.close();
                	return flag;
                }
                output.write(data, 0, count);
            }
        } catch (MalformedURLException e) {
        	e.printStackTrace();
        	return false;
        } catch (IOException e) {
        	e.printStackTrace();
        	return false;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException ignored) {
                return false;
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        // unzip only launches an UnZipTask, so true means both files were written, not that
        // extraction has finished.
        try {
			unzip(fileName, SantaliUtils.storePath+"/sticker/");
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	@Override
	 protected void onPostExecute(Boolean result) {
		// Not reached for a cancelled task, since AsyncTask calls onCancelled instead.
		if(result)
			mListener.onDownloadCompleted();
		else
			mListener.onErrorDownloading();
		super.onPostExecute(result);
	}
	@SuppressLint("NewApi")
	public void unzip(String fileName, String location)
			throws IOException {
		// Names of zero or one character are skipped and nothing is extracted.
		if (fileName.length() > 1) {
			// THREAD_POOL_EXECUTOR lets extraction run alongside other AsyncTasks instead of
			// queuing on the default serial executor.
			if (SantaliUtils.isUpHoneycomb) {
				new UnZipTask(location + fileName + ".zip", location).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				new UnZipTask(location + fileName + ".zip", location).execute(new String[0]);
			}
		}
	}//unzip

	/**
	 * Exactly one of these runs for each task that reaches onPostExecute.
	 */
	public interface DownloadStickerListener{
		void onErrorDownloading();
		void onDownloadCompleted();
	}
}

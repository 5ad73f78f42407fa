package com.drabeto.fontforu.santali.adapter;

import android.content.Context;
import android.os.AsyncTask;

import com.online.AppStatus;

/**
 * Fetches the sticker pack names for a package and each pack's sticker count off the UI thread.
 * The listener gets them on the UI thread, or onConnectionError when no list came back.
 */
public class PrefetchGifData extends AsyncTask<Void, Void, Boolean> {
	Context mContext;
	String packageName;
	GifListListener mListener;
	String[] names;
	String[] counts;

	public PrefetchGifData(Context context, String packageName, GifListListener listener) {
		this.mContext = context;
		this.packageName = packageName;
		this.mListener = listener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		if (!AppStatus.getInstance(mContext).isOnline(mContext))
			return false;
		URLsearch search = new URLsearch();
		names = search.get_category_list_by_packagename(packageName);
		// URLsearch answers a fault or a failed call with an empty array.
		if (names.length == 0)
			return false;
		counts = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			String[] count = search.get_no_of_stickers_by_category(names[i]);
			counts[i] = count.length > 0 ? count[0] : "0";
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result)
			mListener.onlistLoaded(names, counts);
		else
			mListener.onConnectionError();
	}

	public interface GifListListener {
		/**
		 * names are the pack names; counts[i] is the sticker count of names[i].
		 */
		void onlistLoaded(String[] names, String[] counts);

		void onConnectionError();
	}
}

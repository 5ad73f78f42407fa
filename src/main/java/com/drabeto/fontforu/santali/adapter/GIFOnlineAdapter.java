/*
 * Binds a list of online sticker packs (StickerModel) to rows that show the pack icon, a numbered
 * name with a capital first letter, the sticker count and a download button. Each row loads its
 * icon asynchronously with Ion from downloadPath/<package>/<path>/<path>.png. The button passes
 * the row position to StickerDownloadActivity.act.onItemClick. The constructor also computes tile
 * sizes from the screen metrics.
 */
package com.drabeto.fontforu.santali.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.fontforu.santalikeyboard.R;
import com.drabeto.fontforu.santalikeyboard.SantaliUtils;
import com.drabeto.fontforu.santalikeyboard.StickerDownloadActivity;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class GIFOnlineAdapter extends BaseAdapter {

	Context mContext = null;
	ArrayList<StickerModel> iconarr =null;
	RelativeLayout bg;
	int items=0;
	String parent=SantaliUtils.appDataPath;
	ImageView icon;
	private LayoutInflater infalter;

	@SuppressWarnings("deprecation")
	public GIFOnlineAdapter(Context c, ArrayList<StickerModel> icon,int limit) {

		this.mContext = c;
		this.iconarr = icon;
		this.items=limit;

		infalter=(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// The square tile is a third of the screen width minus a margin that grows with width:
		// 1080 px gives 1080/3-20 = 340, and 1440 px gives 1440/3-25 = 455.
		if (metrics.widthPixels > 720) {
			if(metrics.widthPixels > 1080)
				paramsPortrait=new LinearLayout.LayoutParams(metrics.widthPixels/3-25,metrics.widthPixels/3-25);
			else
				paramsPortrait=new LinearLayout.LayoutParams(metrics.widthPixels/3-20,metrics.widthPixels/3-20);
		}else if (metrics.widthPixels > 320)
			paramsPortrait=new LinearLayout.LayoutParams(metrics.widthPixels/3-15,metrics.widthPixels/3-15);
		else
			paramsPortrait=new LinearLayout.LayoutParams(metrics.widthPixels/3-5,metrics.widthPixels/3-5);
		// Width is half the keyboard_height dimension and height is a quarter of the display
		// width.
		paramsLand=new LinearLayout.LayoutParams((int)(this.mContext.getResources().getDimension(R.dimen.keyboard_height)/2),display.getWidth()/4);
	}
	Display display;
	LinearLayout.LayoutParams paramsPortrait,paramsLand;
	public int getCount() {
		return iconarr.size();
	}

	/**
	 * The path string serves as the pack's display name and as its remote folder name.
	 */
	public String getItem(int position) {
		return iconarr.get(position).path;
	}

	
	class ViewHolder{
		TextView categoryName;
		TextView noOfSticker;
		ImageButton downloadbtn;
		ImageView icon;
	}
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convert, ViewGroup parent) {
		ViewHolder holder;
		// New rows cache their text and button views in a holder; the icon view is looked up again
		// on each bind.
		if (convert == null) {
			holder=new ViewHolder();
			convert = infalter.inflate(R.layout.gif_item_online, null);
			holder.categoryName = ( TextView)convert.findViewById(R.id.categoryName);
			holder.noOfSticker=(TextView)convert.findViewById(R.id.totalSticker);
			holder.downloadbtn= (ImageButton)convert.findViewById(R.id.download);
			convert.setTag(holder);

		}else
			holder=(ViewHolder) convert.getTag();

		icon = (ImageView) convert.findViewById(R.id.imageView1);
		
		StickerModel sObj = iconarr.get(position);
		
		// Ion loads the image off the UI thread and sets it into the view when done; each bind
		// issues a fresh request for the current position.
		Ion.with(mContext)
		.load(mContext.getResources().getString(
				R.string.downloadPath)
				+ "/" + 
				mContext.getPackageName() + "/" 
				+ sObj.path + "/" + sObj.path + ".png").intoImageView(
				icon);
		// Capitalises the first letter, e.g. "love" becomes "Love"; path must be non-empty or
		// substring throws.
		String cName = sObj.path.substring(0,1).toUpperCase()+sObj.path.substring(1, sObj.path.length());
		// Numbering starts at 1, so position 0 shows "1.Love".
		holder.categoryName.setText(position+1+"."+cName);
		holder.noOfSticker.setText(sObj.total+" Sticker");
		// The listener is set again on every bind so a recycled button reports the current
		// position.
		holder.downloadbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StickerDownloadActivity.act.onItemClick(position);
			}
		});

		// Even positions get the stripe background and odd ones are transparent, giving
		// alternating rows.
		if (position % 2 == 0)
			convert.setBackgroundResource(R.drawable.list_patti);
		else
			convert.setBackgroundColor(Color.TRANSPARENT);
		return convert;
	}

	/**
	 * Looks up a drawable by name in this package; getIdentifier returns 0 when none matches.
	 */
	public int getResId(String str, Class<?> class1) {
		return mContext.getResources().getIdentifier(str, "drawable",
				mContext.getPackageName());
	}

	/**
	 * Changes the model's flag, then refreshes the list so getView runs again for the visible
	 * rows.
	 */
	public void setSelected(int position, boolean b) {
		iconarr.get(position).isSelected = b;
		notifyDataSetChanged();

	}

}

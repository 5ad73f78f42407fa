/*
 * Shows a list of font names, each drawn in its own bundled typeface, with a checkbox marking the
 * font whose index is held in SantaliUtils.CurrentFontStyle. Tapping a checkbox, or a row that is
 * not checked, writes the new index to that static field and to default SharedPreferences under
 * "CurrentFontStyle". It then refreshes the list so only that row shows as filled. Row sizes are
 * scaled from a 1080×1920 reference to the screen's pixel size.
 */
package com.drabeto.fontforu.santali.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabeto.fontforu.santalikeyboard.R;
import com.drabeto.fontforu.santalikeyboard.SantaliUtils;

import java.util.ArrayList;

// Font list adapter
public class FontAdapter extends BaseAdapter{

	/**
	 * List order must match the asset fonts: item i is drawn with font/style(i+1).ttf.
	 */
	public FontAdapter(Context c, ArrayList<String> list) {
		this.c=c;
		this.list=list;
		prefs=PreferenceManager.getDefaultSharedPreferences(this.c);
		edit=prefs.edit();
		infalter=(LayoutInflater) this.c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Screen size in pixels is read once here and used for every row.
		width = this.c.getResources().getDisplayMetrics().widthPixels;
		height = this.c.getResources().getDisplayMetrics().heightPixels;
	}
	Context c;
	ArrayList<String> list;
	Typeface typeface;
	SharedPreferences prefs;
	SharedPreferences.Editor edit;
	
	public int getCount() {
		return this.list.size();
	}

	public String getItem(int position) {
		return this.list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater infalter;
	int width;
	int height;
	/**
	 * Cached per row view; checked mirrors whether this row is the current font so the row click
	 * handler can ignore repeat taps.
	 */
	static class ViewHolder
	{
		protected TextView Mediumtext;
		protected ImageView checkbox,ivbullet;
		protected LinearLayout patti;
		boolean checked;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public View getView(final int position, View view, ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed; a recycled view carries its
			// holder in the tag.
			if(view==null)
			{
				ViewHolder holder=new ViewHolder();
				view=infalter.inflate(R.layout.font_item, null);
				holder.Mediumtext=(TextView)view.findViewById(R.id.textView1);
				holder.Mediumtext.setTypeface(this.typeface);
				holder.checkbox=(ImageView)view.findViewById(R.id.checkBox1);
				holder.patti=(LinearLayout)view.findViewById(R.id.patti);
				holder.ivbullet=(ImageView)view.findViewById(R.id.ivbullet);
				view.setTag(holder);
			}
			final ViewHolder holder=(ViewHolder) view.getTag();
			// Position 0 loads font/style1.ttf; a new Typeface is created from assets on every
			// bind.
			typeface=Typeface.createFromAsset(c.getAssets(), "font/style"+(position+1)+".ttf");
			holder.Mediumtext.setTypeface(typeface);
			holder.Mediumtext.setText(list.get(position));
			
				// Sizes scale from a 1080×1920 design with integer division: on a 720×1280 screen
				// the row is 720*942/1080 = 628 px wide and 1280*130/1920 = 86 px tall.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width*942)/1080,(height*130)/1920);
				params.setMargins(0, (height*20)/1920, 0, (height*5)/1920);
				holder.patti.setLayoutParams(params);
				holder.patti.setPadding((width*41)/1080, (height*2)/1920, (width*41)/1080,(height*10)/1920);
				
				LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams((width*16)/1080, (height*23)/1920);
				holder.ivbullet.setLayoutParams(params1);
				holder.Mediumtext.setPadding((width*40)/1080, 0, (width*40)/1080, 0);

				// Changes the existing layout params in place, so the new size applies at the next
				// layout pass.
				holder.checkbox.getLayoutParams().width=(width*65)/1080;
				holder.checkbox.getLayoutParams().height=(height*65)/1920;
				// Only the row at the stored index is filled and every other row is reset, which
				// matters because recycled views carry the previous row's state.
				if(SantaliUtils.CurrentFontStyle==position){
						holder.checkbox.setImageResource(R.drawable.checkbox_fill);
						holder.checked = true;
				}else{
					holder.checkbox.setImageResource(R.drawable.checkbox_unfill);
					holder.checked = false;
				}
				holder.checkbox.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(View v) {
						// Checkbox taps always save, even when this row is already the current
						// font.
						SantaliUtils.CurrentFontStyle = position;
						edit.putInt("CurrentFontStyle", SantaliUtils.CurrentFontStyle);
						// apply() writes to disk asynchronously; commit() blocks until written and
						// is used when isUpHoneycomb is false.
						if(SantaliUtils.isUpHoneycomb){
							edit.apply();
						}else{
							edit.commit();
						}
						// Rebinding every visible row clears the previously filled checkbox.
						notifyDataSetChanged();
					}
				});
				view.setOnClickListener(new View.OnClickListener() {
					@SuppressLint("NewApi")
					public void onClick(View v) {
						// Row taps act only on an unchecked row: the image changes at once and
						// notifyDataSetChanged redraws the rest.
						if(!holder.checked){
							holder.checkbox.setImageResource(R.drawable.checkbox_fill);
							holder.checked = true;
							SantaliUtils.CurrentFontStyle = position;
							edit.putInt("CurrentFontStyle", SantaliUtils.CurrentFontStyle);
							if(SantaliUtils.isUpHoneycomb){
								edit.apply();
							}else{
								edit.commit();
							}
							notifyDataSetChanged();
						}
					}
				});
		return view;
	}//end of getView method
	}

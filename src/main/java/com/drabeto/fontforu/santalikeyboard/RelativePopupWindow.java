package com.drabeto.fontforu.santalikeyboard;

import android.view.View;
import android.widget.PopupWindow;

/**
 * A PopupWindow shown at a position relative to an anchor view. Vertical: 0 centred on the anchor,
 * 1 above it, 2 below it. Horizontal: 0 centred on the anchor, 1 left edges aligned, 2 right edges
 * aligned. The system still shifts the popup to keep it on the screen.
 */
public class RelativePopupWindow extends PopupWindow {
	public static final int VERTICAL_CENTER = 0;
	public static final int VERTICAL_ABOVE = 1;
	public static final int VERTICAL_BELOW = 2;
	public static final int HORIZONTAL_CENTER = 0;
	public static final int HORIZONTAL_ALIGN_LEFT = 1;
	public static final int HORIZONTAL_ALIGN_RIGHT = 2;

	public RelativePopupWindow() {
		super();
	}

	/**
	 * Measures the content view and shows the popup at the given position against anchor.
	 */
	public void showOnAnchor(View anchor, int vertical, int horizontal) {
		View contentView = getContentView();
		contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = getWidth() > 0 ? getWidth() : contentView.getMeasuredWidth();
		int popupHeight = getHeight() > 0 ? getHeight() : contentView.getMeasuredHeight();

		// Offsets are from the anchor's bottom-left corner, where showAsDropDown puts the popup.
		int yoff;
		switch (vertical) {
		case VERTICAL_ABOVE:
			yoff = -(anchor.getHeight() + popupHeight);
			break;
		case VERTICAL_BELOW:
			yoff = 0;
			break;
		default:
			yoff = -(anchor.getHeight() + popupHeight) / 2;
			break;
		}
		int xoff;
		switch (horizontal) {
		case HORIZONTAL_ALIGN_LEFT:
			xoff = 0;
			break;
		case HORIZONTAL_ALIGN_RIGHT:
			xoff = anchor.getWidth() - popupWidth;
			break;
		default:
			xoff = (anchor.getWidth() - popupWidth) / 2;
			break;
		}
		showAsDropDown(anchor, xoff, yoff);
	}
}

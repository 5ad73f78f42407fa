package com.drabeto.fontforu.santali.adapter;

/**
 * One sticker pack in the store list: its name (path), the sticker count to show (total), type 2
 * while offered for download and 1 once downloaded.
 */
public class StickerModel {
	public String path;
	public boolean isSelected;
	public boolean isAvailable;
	public int type;
	public String total;

	public StickerModel(String path, boolean isSelected, int type, String total) {
		this.path = path;
		this.isSelected = isSelected;
		this.type = type;
		this.total = total;
	}
}

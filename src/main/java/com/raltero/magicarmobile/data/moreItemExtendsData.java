package com.raltero.magicarmobile.data;

import android.graphics.drawable.Drawable;

/**
 * Holds an item's name, its Drawable icon and an on/off value kept as a String; all three read
 * null until set.
 */
public class moreItemExtendsData {
	private String itemName;	
	private Drawable resource;
	private String onoff;
	
	public void setName(String name) {
		itemName = name;
	}
	
	public void setIcon(Drawable image) {
		resource = image;
	}	
	
	public void setOnOff(String onOff) {
		onoff = onOff;
	}
	
	
	/**
	 * Sets only the name and icon, so any on/off value set earlier stays as it was.
	 */
	public void setItem(Drawable image, String name) {
		itemName = name;
		resource = image;
	}
	
	public String getName() {
		return itemName;
	}
	
	public Drawable getIcon() {
		return resource;
	}
	
	public String getOnOff() {
		return onoff;
	}
}

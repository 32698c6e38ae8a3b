package com.raltero.magicarmobile.data;

import android.graphics.drawable.Drawable;

/**
 * Holds one item's name and Drawable icon. setItem writes both in one call, the single setters
 * write one at a time, and either reads null until set.
 */
public class moreItemData {
	private String itemName;	
	private Drawable resource;
	
	public void setName(String name) {
		itemName = name;
	}
	
	public void setIcon(Drawable image) {
		resource = image;
	}
	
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
}

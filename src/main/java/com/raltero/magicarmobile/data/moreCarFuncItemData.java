package com.raltero.magicarmobile.data;

import android.graphics.drawable.Drawable;

/**
 * Pairs a display name with a Drawable icon for one item. setItem sets both at once, the other
 * setters set one each, and unset values read null.
 */
public class moreCarFuncItemData {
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

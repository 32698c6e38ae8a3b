package com.raltero.magicarmobile.popup;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.tab.more.myCarSetting;

/**
 * The photo picker of setPhotoDark on the light layout, for myCarSetting.
 */
public class setPhoto extends setPhotoDark {

	@Override
	protected int getLayout() {
		return R.layout.set_photo;
	}

	@Override
	protected void setChanged() {
		myCarSetting.checkImg = 1;
	}

	@Override
	protected void setReturn() {
		myCarSetting.resumeInt = 1;
	}
}

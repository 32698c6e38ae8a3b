/*
 * Shows the remotesync layout as a title-less panel that closes itself almost at once. onCreate
 * calls initTimer, whose handler calls finish() about 1 ms later, and onDestroy recycles the decor
 * view tree before the superclass teardown runs.
 */
package com.raltero.magicarmobile.tab;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.util.RecycleUtil;

public class remoteSync extends fontActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remotesync);
		initTimer();
	}
	
	@Override
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
		super.onApplyThemeResource(theme, resid, first);
		// Passing force true makes the Theme_Panel attributes override the values already set by
		// the activity's own theme.
		theme.applyStyle(android.R.style.Theme_Panel, true);
	}

	private void initTimer() {
		Handler handler = new Handler() {	
            @Override
            public void handleMessage(Message msg) { 
    			finish();
            }
        };
	    handler.sendEmptyMessageDelayed(0, 1);
	}
	
	@Override
	public void onDestroy()
	{
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}	

}

/*
 * Shows a title-less popup with three tappable views, reports which one was tapped to the
 * launching activity as a result code, and then closes itself. onCreate inflates the dark layout
 * and routes clicks from all three views to this activity's onClick. onDestroy hands the view tree
 * to RecycleUtil before the base class is torn down.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.util.RecycleUtil;

public class findIdPwPopupDark extends Activity implements OnClickListener
{
	private ViewGroup mfindCloseBtn;
	private Button mfindIdBtn;
	private Button mfindPwBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d("devlog","notificationAlert  onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findidpwpopup_dark);
		
		// The close target is cast to ViewGroup, not Button, so in the layout it can be a
		// container view.
		mfindCloseBtn = (ViewGroup)findViewById(R.id.findCloseBtn);
		mfindIdBtn = (Button)findViewById(R.id.findIdBtn);
		mfindPwBtn = (Button)findViewById(R.id.findPwBtn);
		
		mfindCloseBtn.setOnClickListener(this);
		mfindIdBtn.setOnClickListener(this);
		mfindPwBtn.setOnClickListener(this);
		
	}
	
	public void onClick(View v) {
		if(v.equals(mfindCloseBtn))
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
		else if(v.equals(mfindIdBtn))
		{
			// Result codes 1 (findIdBtn) and 2 (findPwBtn) sit beside RESULT_CANCELED (0), so the
			// caller can tell the three choices apart in onActivityResult.
			setResult(1);
			finish();
		}
		else if(v.equals(mfindPwBtn))
		{
			setResult(2);
			finish();
		}
	
	}

	@Override
	public void onDestroy() {
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}
}

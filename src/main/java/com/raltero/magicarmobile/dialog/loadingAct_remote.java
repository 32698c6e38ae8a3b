/*
 * Shows a transparent, untitled progress overlay that other screens open with startActivity and
 * close through the static finishAct, which finishes whichever instance was last stored in
 * AActivity. A static instance counter, a 30-second delayed handler message, a back press and any
 * pause each lead to finish, so the overlay closes even when no caller stops it.
 */
package com.raltero.magicarmobile.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.raltero.magicarmobile.R;

public class loadingAct_remote extends Activity{


	static private int mActivateCnt = 0;
	public static Activity AActivity;
	private ProgressBar m_pgBar;
	private BroadcastReceiver m_clIntentReceiver;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A second overlay while one is already counted is finished at once, and so is any overlay
		// opened while the device is not interactive.
		if(mActivateCnt > 0){
			finish();
		}		
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		
		if( !pm.isInteractive())
		{
			finish();
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Lets touches outside the overlay's window pass to the windows behind it.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

		
		this.setContentView(R.layout.loadingact_remote);
		Log.d("ljh", "mActivateCnt  "+mActivateCnt);
		AActivity = this;

		m_pgBar = (ProgressBar)findViewById(R.id.widgetProgressBar);
		m_pgBar.setVisibility(View.VISIBLE);

		autoFinish();
		setFinishOnTouchOutside(true);
		
		mActivateCnt++;
	}
	

	
	public static void finishAct()
	{
		loadingAct_remote activity = (loadingAct_remote)AActivity;
		if(activity != null){
			activity.finish();
		}		
	}
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				finishAct();
				break;
			default:
				finishAct();
				break;
			}
		}
	};
	

	
	@Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
	
	@Override
	public void onBackPressed() {
		Log.i("loadingAct: ", "백키입력");
		finishAct();
	}
	
	@Override
	public void onDestroy() {
		mHandler.removeMessages(0);	
		m_pgBar.setVisibility(View.INVISIBLE);
		// Clamped at zero so unbalanced destroys cannot push the count below zero and offset later
		// increments.
		if(--mActivateCnt < 0)mActivateCnt = 0;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();	
		finishAct();
	}
	

	private void autoFinish(){
		// Message 0 arrives after 30000 ms on the main thread and finishes the overlay if nothing
		// closed it earlier.
		mHandler.sendEmptyMessageDelayed(0, 30000);
	}
	
}

/*
 * Follows the same flow as returnAlert but inflates returnalert_dark, and its setAppTheme is
 * empty, so colors come only from that layout. The msg extra is shown in the dialog, and confirm
 * and Back both set the shared static tabRemote.i to 1 before finishing.
 */
package com.raltero.magicarmobile.popup;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.tabRemote;
import com.raltero.magicarmobile.util.RecycleUtil;

public class returnAlertDark extends fontActivity {	

	private TextView returnAlert_Msg;
	private Button returnAlert_Confirm;
	private ViewGroup m_background;	

	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.returnalert_dark);
		
		returnAlert_Msg = (TextView) findViewById(R.id.returnAlert_Msg);
		returnAlert_Confirm = (Button) findViewById(R.id.returnAlert_Confirm);
		
		returnAlert_Msg.setText(getIntent().getStringExtra("msg"));		
		returnAlert_Confirm.setOnClickListener(mClickListener);

		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		m_background = (ViewGroup)findViewById(R.id.background);
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both exits write the same value to tabRemote.i, so the remote tab cannot tell them
			// apart.
			tabRemote.i = 1;
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		// Back is handled exactly like confirm rather than simply closing.
		tabRemote.i = 1;
		finish();
	}

	@Override
	public void onDestroy() {
		// The whole view tree goes to RecycleUtil before super.onDestroy runs.
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		super.onDestroy();
	}

	@Override
	public void onResume(){
		super.onResume();

		setAppTheme();
	}	

	private void setAppTheme(){
		
	}	
}

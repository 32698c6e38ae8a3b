/*
 * Dark-layout twin of the premium settings menu. It inflates premiumsetting_dark, wires an image
 * back button and four rows to onClick, and opens the Dark variants of the same four screens in
 * place inside tabMore.FirstTabHGroup under ids "premium1" to "premium4". Fonts use a bold face
 * for the title and a light face for the row labels; the image button gets none. The OBD row uses
 * the same device-version check as the light menu, and Back is passed to the parent tabMore.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.tabMore;

public class premiumSettingDark extends fontActivity implements OnClickListener {

    private TextView m_titleTxt;
    private ImageButton m_backTxt;
	private SharedPreferences prefs;
	/**
	 * A separate static from premiumSetting.resumeInt: it is shared only among instances of this
	 * class, and nothing here sets it back to 0.
	 */
	public static int resumeInt = 0;
	private ViewGroup m_background;
	private TextView m_gsensorTitle, m_driveTitle, m_obdTitle, m_bleTitle;
	private RelativeLayout m_gsensorBtn, m_driveBtn, m_obdBtn, m_bleBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premiumsetting_dark);
        
        prefs = getSharedPreferences("profile", MODE_PRIVATE);

        m_background = (ViewGroup)findViewById(R.id.background);

        // In this layout cancelBtn is cast to an ImageButton; if the view under that id were a
        // TextView, the cast would throw ClassCastException.
        m_backTxt = (ImageButton) findViewById(R.id.cancelBtn);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);

        m_gsensorBtn = (RelativeLayout) findViewById(R.id.gsensorBtn);
        m_driveBtn = (RelativeLayout) findViewById(R.id.driveBtn);
        m_obdBtn = (RelativeLayout) findViewById(R.id.obdBtn);
        m_bleBtn = (RelativeLayout) findViewById(R.id.bleBtn);

        m_gsensorTitle = (TextView) findViewById(R.id.gsensorTitle);
        m_driveTitle = (TextView) findViewById(R.id.driveTitle);
        m_obdTitle = (TextView) findViewById(R.id.obdTitle);
        m_bleTitle = (TextView) findViewById(R.id.bleTitle);

        m_backTxt.setOnClickListener(this);

        m_gsensorBtn.setOnClickListener(this);
        m_driveBtn.setOnClickListener(this);
        m_obdBtn.setOnClickListener(this);
        m_bleBtn.setOnClickListener(this);
        
        setFont();
    }
    
    private void setFont(){
 	   Typeface tf2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
 	   Typeface tf3 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(tf3);
        
        m_gsensorTitle.setTypeface(tf2);
        m_driveTitle.setTypeface(tf2);
        m_obdTitle.setTypeface(tf2);
        m_bleTitle.setTypeface(tf2);
 	}


	@Override
    public void onResume() {
    	super.onResume();
    	
    	Log.i("moreNum1: ", Integer.toString(resumeInt));
    	
		// Same gating as the light menu: with the flag at 0, it is raised only when "demos" is 1
		// or missing; otherwise it stays 0 and is checked again on the next resume.
		if(resumeInt == 0){
			int pos = prefs.getInt("demos", 1);

			if(pos == 1){
				resumeInt = 1;
				setUI();
			}
		}
		else{
			resumeInt = 1;
			setUI();
		}

        setAppTheme();
    }
    
    /**
     * Back is handled by the hosting tabMore; if getParent() is not a tabMore, the cast throws.
     */
    @Override
    public void onBackPressed() {
    	((tabMore) getParent()).onBackPressed();
    }

    public void setUI(){
    	
    }

    
	private void setAppTheme(){
	}
	
	
    public void onClick(View v) {
    	
    	// Only the image button and the four rows have this listener, and each is matched against
    	// its stored field.
    	if (v.equals(m_backTxt)) {
        	((tabMore) getParent()).onBackPressed();
        }
    	else if (v.equals(m_gsensorBtn)) {
            Intent i = new Intent(this, gsensorSettingDark.class);
			// Uses the same id as the light menu, so a light and a dark screen started under
			// "premium1" take the same slot in the group's LocalActivityManager; CLEAR_TOP makes
			// the newest one replace whatever ran there.
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium1",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium1");
        }
    	else if (v.equals(m_driveBtn)) {
            Intent i = new Intent(this, trackingSettingDark.class);
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium2",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium2");
        }
    	else if (v.equals(m_obdBtn)) {
    		// Devices that fail the check get the not-supported toast and no navigation.
    		if(checkDevice()){
    			Intent i = new Intent(this, obdFunctionDark.class);
					View view = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("premium3",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					tabMore.FirstTabHGroup.replaceView(view, "premium3");
    		}else
    			Toast.makeText(premiumSettingDark.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
        }
    	else if (v.equals(m_bleBtn)) {
            Intent i = new Intent(this, bleSettingDark.class);
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium4",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium4");
        }
        
    }


    // OBD functions need a "CM4S" device whose version has 'A' at index 8
    private boolean checkDevice(){
        // A missing key gives "", which fails the prefix test, so the method returns false.
        String device = prefs.getString("device_version", "");
        if(device.startsWith("CM4S")) {
            // Index 8 must exist; a value that starts with "CM4S" but is shorter than nine
            // characters makes substring throw.
            String device_ver = device.substring(8, 9);
            return device_ver.equals("A");
		}else
			return false;
    }
}

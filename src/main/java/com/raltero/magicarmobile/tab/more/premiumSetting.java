/*
 * Shows a menu of four premium settings inside the More tab and opens the chosen one in place.
 * onCreate inflates the layout, binds the back text and the four rows to this activity's onClick,
 * and sets fonts. onResume reapplies the colour theme from the "profile" preferences each time the
 * screen returns. onClick starts the chosen screen through the LocalActivityManager of
 * tabMore.FirstTabHGroup and passes its decor view to replaceView under the same id, so the new
 * page takes this one's place in the tab group rather than opening as its own window. Back, from
 * the key or the back text, goes to the parent tabMore.
 */
package com.raltero.magicarmobile.tab.more;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.tabMore;

public class premiumSetting extends fontActivity implements OnClickListener {

    private TextView m_backTxt;
    private TextView m_titleTxt;
    
	private SharedPreferences prefs;
	/**
	 * Static, so it is shared by every instance of this class in the process; nothing in this
	 * class sets it back to 0 once onResume has set it to 1.
	 */
	public static int resumeInt = 0;
	private ViewGroup m_background;
	private TextView m_gsensorTitle, m_driveTitle, m_obdTitle, m_bleTitle;
	private RelativeLayout m_gsensorBtn, m_driveBtn, m_obdBtn, m_bleBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Window features must be requested before setContentView adds content, or Android throws
    	// an AndroidRuntimeException.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premiumsetting);
        
        // The same "profile" file is read again by onResume, setAppTheme and checkDevice.
        prefs = getSharedPreferences("profile", MODE_PRIVATE);

        m_background = (ViewGroup)findViewById(R.id.background);

        m_backTxt = (TextView) findViewById(R.id.cancelBtn);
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
        
        // Runs last because it uses the views found above; before the findViewById calls those
        // fields are still null.
        setFont();
    }
    
    private void setFont(){
 	   Typeface font = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
 	   Typeface font2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
 	   Typeface font3 = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Medium.otf");

        m_titleTxt.setTypeface(font);
        m_backTxt.setTypeface(font);
        
        m_gsensorTitle.setTypeface(font2);
        m_driveTitle.setTypeface(font2);
        m_obdTitle.setTypeface(font2);
        m_bleTitle.setTypeface(font2);
 	}


	@Override
    public void onResume() {
    	super.onResume();
    	
    	Log.i("moreNum1: ", Integer.toString(resumeInt));
    	
		// While the flag is still 0, it is raised only if "demos" is 1, which is also the default
		// when the key is missing; any other value leaves it at 0, so the check repeats on the
		// next resume.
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

        // Runs on every resume, so a theme changed on another screen shows as soon as the user
        // comes back here.
        setAppTheme();
    }
    
    /**
     * Hands Back to the hosting tabMore so the tab group decides what happens; getParent() must be
     * a tabMore, or the cast throws ClassCastException.
     */
    @Override
    public void onBackPressed() {
    	((tabMore) getParent()).onBackPressed();
    }

    public void setUI(){
    	
    }

    
	private void setAppTheme(){
		int theme = prefs.getInt("apptheme", 0);
		
		// Only 1 selects the dark palette; 0, the default for a missing key, and any other value
		// fall to the light branch.
		if(theme ==1){
			m_background.setBackgroundColor(Color.BLACK);
			
			m_titleTxt.setTextColor(Color.WHITE);
			

		}
		else{
			m_background.setBackgroundColor(Color.WHITE);
			
			m_titleTxt.setTextColor(Color.BLACK);
		}
	}
	
	
    public void onClick(View v) {
    	
    	// Views are matched against the stored fields, and only these five have this listener; a
    	// click from any other view does nothing.
    	if (v.equals(m_backTxt)) {
        	((tabMore) getParent()).onBackPressed();
        }
    	else if (v.equals(m_gsensorBtn)) {
            Intent i = new Intent(this, gsensorSetting.class);
			// With CLEAR_TOP, LocalActivityManager starts a new instance under "premium1" instead
			// of reusing one already running under that id; the returned Window supplies the decor
			// view that replaceView shows.
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium1",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium1");
        }
    	else if (v.equals(m_driveBtn)) {
            Intent i = new Intent(this, trackingSetting.class);
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium2",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium2");
        }
    	else if (v.equals(m_obdBtn)) {
    		// On a device that fails the check, a short toast appears and no screen is opened.
    		if(checkDevice()){
    			Intent i = new Intent(this, obdFunction.class);
					View view = tabMore.FirstTabHGroup.getLocalActivityManager()
							.startActivity("premium3",
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
							.getDecorView();
					tabMore.FirstTabHGroup.replaceView(view, "premium3");
    		}else
    			Toast.makeText(premiumSetting.this, getResources().getString(R.string.not_suooirt_txt), Toast.LENGTH_SHORT).show();
        }
    	else if (v.equals(m_bleBtn)) {
            Intent i = new Intent(this, bleSetting.class);
			View view = tabMore.FirstTabHGroup.getLocalActivityManager()
					.startActivity("premium4",
							i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			tabMore.FirstTabHGroup.replaceView(view, "premium4");
        }
        
    }


    // OBD functions need a "CM4S" device whose version has 'A' at index 8
    private boolean checkDevice(){
        // A missing key gives "", which fails startsWith, so the method returns false.
        String device = prefs.getString("device_version", "");
        if(device.startsWith("CM4S")) {
            // The string needs at least nine characters: "CM4S-123A" has 'A' at index 8 and
            // passes, but a shorter value that starts with "CM4S" makes substring throw
            // StringIndexOutOfBoundsException.
            String device_ver = device.substring(8, 9);
            if (device_ver.equals("A")) {
                return true;
            }else
                return false;
		}else
			return false;
    }
}

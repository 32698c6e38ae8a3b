/*
 * A dark-layout screen for registering a device number, typed in or filled from a 1D barcode scan;
 * registering opens the join URL in the browser. Unlike the light screen, the register button
 * checks the text with checkNum before showing noticePopupDark, so the warning appears only for a
 * 15-digit number. A RESULT_OK from the popup calls startRegist, which checks the length again and
 * otherwise does nothing. setAppTheme is an empty hook, so the colors come from the layout alone.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltero.magicarmobile.popup.noticePopupDark;

/**
 * 서비스 등록 화면 (다크 테마, 단말기 번호 입력/바코드 스캔)
 */
public class ServiceAddActivityDark extends Activity implements View.OnClickListener{


	private Button m_regiBtn;
	/**
	 * An ImageButton here, so setFont gives it no typeface.
	 */
	private ImageButton m_cancelBtn;
	private TextView  m_titleTxt, m_scanTxt;
	private EditText m_deviceEdit;
	private ViewGroup m_background;
	
	// shared
	private SharedPreferences prefs;
	
	// values
	private String mImei; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_add_dark);
		
		// Kept for parity with the light screen; nothing in this class reads it yet, since
		// setAppTheme is empty.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		
		initLayout();
		setFont();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setAppTheme();
	}
	
	private void initLayout(){
		m_regiBtn = (Button) findViewById(R.id.regiBtn);
        m_cancelBtn = (ImageButton) findViewById(R.id.cancelBtn);
        m_deviceEdit = (EditText) findViewById(R.id.deviceEdit);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
        m_scanTxt = (TextView) findViewById(R.id.scanTxt);
        
        m_regiBtn.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);
        m_scanTxt.setOnClickListener(this);
        
        m_background = (ViewGroup) findViewById(R.id.background);
	}
	
	private void setFont(){
		Typeface nsr = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Regular.otf");
		Typeface nsl = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Light.otf");
		Typeface nsb = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Bold.otf");
		
		// The title uses the bold face here, where the light screen uses the regular one.
		m_titleTxt.setTypeface(nsb);
		m_deviceEdit.setTypeface(nsr);
		m_regiBtn.setTypeface(nsl);
		m_scanTxt.setTypeface(nsr);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_cancelBtn)){
			finish();
		} else if(v.equals(m_regiBtn)){
			mImei = m_deviceEdit.getText().toString();
			// Invalid text shows the notregist message instead of the popup, so the popup only
			// ever confirms a valid number.
			if(checkNum(mImei)){
				popupWarning();
			}else{
				Toast.makeText(this, getString(R.string.notregist).toString(), Toast.LENGTH_SHORT).show();
			}
		} else if(v.equals(m_scanTxt)){
			startScan();
		}
	} 
	
	/**
	 * Same scanner setup as the light screen: 1D formats, camera 0, no beep, image kept, rotation
	 * allowed.
	 */
	private void startScan() {
    	IntentIntegrator scanIntegrator = new IntentIntegrator(this);
    	scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
    	scanIntegrator.setCameraId(0);
    	scanIntegrator.setBeepEnabled(false);
    	scanIntegrator.setBarcodeImageEnabled(true);
    	scanIntegrator.setOrientationLocked(false);
    	scanIntegrator.initiateScan();
    }
	
	private void setAppTheme(){
		
	}
	
	private void startRegist(){
		// checkNum and this both allow exactly 15 characters.
		if(m_deviceEdit.getText().toString().trim().length() == 15){
		    	String url = getString(R.string.service_join_url)+Uri.encode(m_deviceEdit.getText().toString());
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		}
	}
	
	private void popupWarning(){
		Intent intent = new Intent(getApplicationContext(), noticePopupDark.class);
		
		Bundle b = new Bundle();
		b.putString("msg", getResources().getString(R.string.service_warning));
		b.putInt("mode", 0);
		
		intent.putExtras(b);
		
		// onActivityResult does not check request code 2000; any non-scanner RESULT_OK leads to
		// startRegist.
		startActivityForResult(intent, 2000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Null here means the result is not the scanner's, so it is handled as the popup's answer.
    	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    	if (scanResult != null) {
    		if(scanResult.getContents() == null){
    			Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
    		} else {
    			mImei = scanResult.getContents();
    			// A scanned value only fills the field; it is checked by checkNum when the
    			// register button is pressed.
    			m_deviceEdit.setText(mImei);
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, intent);
    		if(resultCode == RESULT_OK){
    			startRegist();
    		}
    	}
    }
	
	// 15자리이고 각 문자가 '0'~'9' 범위인지 검사
	private boolean checkNum(String num){
		// The length is measured after trimming, but every raw character is checked below, so
		// padding fails: " 123456789012345" trims to 15, yet its leading space (0x20) is below
		// 0x30 and gives false; only exactly 15 digits pass.
		if(num.trim().length() != 15)
			return false;
		
		for(int i = 0; i < num.length(); i++){
			char d = num.charAt(i);
			
			// 0x30 to 0x39 is '0' through '9', so only digits are accepted.
			if(d < 0x30 || d > 0x39){
				return false;
			}
		}
		return true;
	}
	
}

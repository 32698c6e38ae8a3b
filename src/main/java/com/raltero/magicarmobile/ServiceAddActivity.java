/*
 * Lets the user type a device number, or fill it from a 1D barcode scan, and then register it by
 * opening a join URL in the browser. The register button first shows noticePopup with a warning,
 * and only when that popup returns RESULT_OK does startRegist check the length and build the URL.
 * onActivityResult gets both the scanner's and the popup's results and tells them apart by whether
 * the scan parser recognises the result. Colors follow the "apptheme" profile value, applied on
 * every resume.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltero.magicarmobile.popup.noticePopup;

/**
 * 서비스 등록 화면 (단말기 번호 입력/바코드 스캔)
 */
public class ServiceAddActivity extends Activity implements View.OnClickListener{


	private Button m_regiBtn;
	private TextView m_cancelBtn, m_titleTxt, m_scanTxt;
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
		setContentView(R.layout.service_add);
		
		// Read in onResume by setAppTheme, so it must be set here first.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		
		// initLayout must run before setFont, which styles the views it finds.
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
        m_cancelBtn = (TextView) findViewById(R.id.cancelBtn);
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
		
		m_titleTxt.setTypeface(nsr);
		m_cancelBtn.setTypeface(nsr);
		m_deviceEdit.setTypeface(nsr);
		m_regiBtn.setTypeface(nsl);
		m_scanTxt.setTypeface(nsr);
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(m_cancelBtn)){
			finish();
		} else if(v.equals(m_regiBtn)){
			// No length check here: the warning popup is shown for any text, and the check happens
			// only after it returns.
			mImei = m_deviceEdit.getText().toString();
			popupWarning();
		} else if(v.equals(m_scanTxt)){
			startScan();
		}
	} 
	
	/**
	 * Scans 1D barcode formats only, on camera 0, without a beep, keeping the barcode image and
	 * allowing rotation; the result comes back in onActivityResult.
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
		// A value of 1 gives white text on black; any other value, including a missing one, gives
		// the light colors.
		if(prefs.getInt("apptheme", 0) == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_deviceEdit.setTextColor(Color.WHITE);
		} else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_deviceEdit.setTextColor(Color.BLACK);
		}
	}
	
	private void startRegist(){
		// Only exactly 15 characters after trimming are sent; any other length shows a message
		// instead. The URL uses the untrimmed text.
		if(m_deviceEdit.getText().toString().trim().length() == 15){
		    	String url = getString(R.string.service_join_url)+Uri.encode(m_deviceEdit.getText().toString());
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			startActivity(i);
		} else {
			Toast.makeText(this, getString(R.string.notregist), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void popupWarning(){
		Intent intent = new Intent(getApplicationContext(), noticePopup.class);
		
		Bundle b = new Bundle();
		b.putString("msg", getResources().getString(R.string.service_warning));
		b.putInt("mode", 0);
		
		intent.putExtras(b);
		
		// onActivityResult does not check request code 2000: any non-scanner result with RESULT_OK
		// starts registration.
		startActivityForResult(intent, 2000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Returns null for results that did not come from the scanner's request, which sends popup
    	// results to the else branch.
    	IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
    	if (scanResult != null) {
    		// Null contents means the scan was cancelled; the field is left as it was.
    		if(scanResult.getContents() == null){
    			Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
    		} else {
    			mImei = scanResult.getContents();
    			// Only fills the field; registering still needs the register button and the popup.
    			m_deviceEdit.setText(mImei);
    		}
    	} else {
    		super.onActivityResult(requestCode, resultCode, intent);
    		if(resultCode == RESULT_OK){
    			startRegist();
    		}
    	}
    }
	
}

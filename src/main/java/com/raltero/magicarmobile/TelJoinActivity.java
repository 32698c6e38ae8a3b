/*
 * Lets the user type or barcode-scan a device number, then opens a registration web address built
 * from it in another app. onCreate loads the layout, reads the "profile" preferences, wires the
 * three clickable views to onClick and sets fonts. onResume reapplies the saved colour theme each
 * time the screen comes back. A scan goes out to the ZXing scanner, and its answer returns through
 * onActivityResult into the text field. Pressing register copies the field into mImei, and
 * startRegist encrypts it into the query string.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.raltero.magicarmobile.util.AES256Util;

public class TelJoinActivity extends Activity implements View.OnClickListener{

    private Button m_regiBtn;
    private TextView m_cancelBtn;
    private EditText m_deviceEdit;

    private TextView m_titleTxt;
    private TextView m_scanTxt;

    private SharedPreferences prefs;
    private ViewGroup m_background;

    /**
     * Holds the number last scanned or typed; onClick overwrites it from the text field just
     * before startRegist, so edits made after a scan take effect.
     */
    private String mImei;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tel_sk);
        // setAppTheme reads this in onResume, which the framework calls after onCreate, so it is
        // already set by then.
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
        m_regiBtn = (Button)findViewById(R.id.regiBtn);
        m_cancelBtn = (TextView) findViewById(R.id.cancelBtn);
        m_deviceEdit = (EditText)findViewById(R.id.deviceEdit);

        m_titleTxt = (TextView)findViewById(R.id.titleTxt);
        m_scanTxt = (TextView)findViewById(R.id.scanTxt);

        m_regiBtn.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);
        m_scanTxt.setOnClickListener(this);

        m_background = (ViewGroup) findViewById(R.id.background);
    }

    private void setFont()
    {
        Typeface commonType = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface btnType = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_titleTxt.setTypeface(commonType);
        m_cancelBtn.setTypeface(commonType);
        m_deviceEdit.setTypeface(commonType);
        m_regiBtn.setTypeface(btnType);
        m_scanTxt.setTypeface(commonType);
    }


    /**
     * Picks the action by comparing the clicked view with each stored control; any other view does
     * nothing.
     */
    public void onClick(View v) {
        if(v.equals(m_cancelBtn)){
            finish();
        }else if(v.equals(m_regiBtn)){
            mImei = m_deviceEdit.getText().toString();
            startRegist();
        }else if(v.equals(m_scanTxt)){
            startScan();
        }
    }

    /**
     * Limits the scanner to one-dimensional barcode formats on camera 0, without a beep and with
     * rotation allowed; the result arrives later in onActivityResult, not here.
     */
    private void startScan(){
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setCameraId(0);
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(true);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }
    private void setAppTheme(){
        // A value of 1 selects a black background with white text; 0 (the default when the key was
        // never stored) and every other value select the light scheme.
        int theme = prefs.getInt("apptheme",0);

        if(theme==1){
            m_background.setBackgroundColor(Color.BLACK);
            m_titleTxt.setTextColor(Color.WHITE);
            m_deviceEdit.setTextColor(Color.WHITE);
        }else{
            m_background.setBackgroundColor(Color.WHITE);
            m_titleTxt.setTextColor(Color.BLACK);
            m_deviceEdit.setTextColor(Color.BLACK);
        }
    }

    private void startRegist(){
        String imei = mImei;
        String bp_cd ="YOUR_BP_CODE";
        String url = "https://m.catm1.sktelecom.com/index.do?";

        // If encrypt throws, imei_key is left out of the query, but bp_cd is still appended and
        // the address is still opened.
        try {
            AES256Util aes = new AES256Util();
            String encStr = aes.encrypt(imei);

            url = url+"imei_key=" + encStr ;
        }catch(Exception e){
            e.printStackTrace();
        }

        url += "&bp_cd=" +bp_cd;

        Log.d("dev","sk url  " + url);

        // ACTION_VIEW hands the address to whichever installed app handles it, such as a browser;
        // this activity stays open underneath.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // parseActivityResult gives null for results that do not belong to the scan request, and
        // those go to the superclass instead.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();

            // Null contents mean the scanner closed without reading a code; the field keeps its
            // earlier text.
            if(scanContent == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                mImei = scanContent;
                m_deviceEdit.setText(mImei);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

}

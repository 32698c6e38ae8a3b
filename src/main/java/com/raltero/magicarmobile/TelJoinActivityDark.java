/*
 * Gives a dark-layout version of the device-number screen, where the number is checked before the
 * registration address is opened. onCreate loads tel_sk_dark, binds the clickable views to onClick
 * and sets fonts. The scanner's answer returns through onActivityResult into the text field. On
 * register, checkNum must accept the number before startRegist encrypts it and hands the address
 * to another app; otherwise a short toast appears and nothing is opened.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.raltero.magicarmobile.util.AES256Util;

public class TelJoinActivityDark extends Activity implements View.OnClickListener{

    private Button m_regiBtn;
    /**
     * The cancel control here is an ImageButton rather than a TextView, so setFont gives it no
     * typeface.
     */
    private ImageButton m_cancelBtn;
    private EditText m_deviceEdit;

    private TextView m_titleTxt;
    private TextView m_scanTxt;

    private SharedPreferences prefs;
    private ViewGroup m_background;

    private String mImei;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tel_sk_dark);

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
        m_cancelBtn = (ImageButton)findViewById(R.id.cancelBtn);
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
        Typeface boldType = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        // Only the title uses the bold face in this layout; the button uses the light face and the
        // other text uses regular.
        m_titleTxt.setTypeface(boldType);
        m_deviceEdit.setTypeface(commonType);
        m_regiBtn.setTypeface(btnType);
        m_scanTxt.setTypeface(commonType);
    }


    public void onClick(View v) {
        if(v.equals(m_cancelBtn)){
            finish();
        }else if(v.equals(m_regiBtn)){
            mImei = m_deviceEdit.getText().toString();
            // Only text of at least 15 characters made entirely of digits reaches startRegist;
            // anything else shows the not-registered message instead.
            if(checkNum(mImei))
                startRegist();
            else
            {
                Toast.makeText(this,getString(R.string.notregist).toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(v.equals(m_scanTxt)){
            startScan();
        }
    }

    /**
     * Same scanner setup as the light screen: one-dimensional formats, camera 0, no beep, rotation
     * allowed, with the answer delivered to onActivityResult.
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

    }

    private void startRegist() {
        String imei = mImei;
        String bp_cd = "YOUR_BP_CODE";
        String url = "https://m.catm1.sktelecom.com/index.do?";

        // If encryption throws, the imei_key parameter is missing from the address, yet the
        // address is still built with bp_cd and opened.
        try {
            AES256Util aes = new AES256Util();
            String encStr = aes.encrypt(imei);

            url = url + "imei_key=" + encStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        url += "&bp_cd=" + bp_cd;

        Log.d("dev", "sk url  " + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null parse result means the activity result did not come from the scanner, so it goes
        // to the superclass.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            String scanContent = scanningResult.getContents();

            // Null contents mean the scan ended without a code; mImei and the field stay as they
            // were.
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


    /**
     * Checks the trimmed length first, then every character of the untrimmed string. For example,
     * "123456789012345" passes, and so does a 16-digit string, since there is no upper bound.
     * "12345" and an empty string fail the length test. " 123456789012345" passes the length test
     * after trimming but fails on its leading space.
     */
    private boolean checkNum( String toCheck ) {
        if(toCheck.trim().length()<15)
            return false;

        for(int i = 0; i < toCheck.length(); i++)
        {
            char ch = toCheck.charAt(i);
            if (ch < '0' || ch > '9') {
                return false;
            }
        }
        return true;
    }

}

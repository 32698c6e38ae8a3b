/*
 * Runs a password-change screen that checks three input fields locally, then sends the old and new
 * password to a server and acts on the reply. The confirm listener requires each field to be at
 * least 6 characters and the current entry to equal the stored web_pass, read through DescryptDES
 * keyed by the macaddress preference. It also requires the new and confirm fields to match and
 * checkPass to pass. If all checks pass, it opens the loadingAct_remote screen and starts a
 * BackThread that runs setData, which posts a form and parses the JSON result code. That code is
 * passed as a message to mHandler, which closes the loading screen, shows a toast, and on success
 * stores the new password and finishes.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.dialog.loadingAct_remote;
import com.raltero.magicarmobile.loginDark;
import com.raltero.magicarmobile.util.DescryptDES;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as TextWatcher for all three password fields (only afterTextChanged does anything) and as
 * the click listener for the back button; the confirm button uses mClickListener instead.
 */
public class changePassDark extends Activity implements TextWatcher, View.OnClickListener {

    private EditText m_currentPassEdit, m_newPassEdit, m_confirmPassEdit;
    private ImageButton m_backBtn;
    private TextView m_titleTxt;
    private Button m_confirmBtn;
    private SharedPreferences prefs;

    /**
     * Digits that checkPass looks for in the new password.
     */
    private String validNumber="0123456789";
    InputMethodManager inputManager;

    private ViewGroup m_background;

    public void onCreate(Bundle b) {
        super.onCreate(b);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.changepass_dark);
        // The profile preferences supply macaddress, web_pass, authcode, mem_seq and regID for the
        // checks and the request below.
        prefs = getSharedPreferences("profile", Context.MODE_PRIVATE);
        m_currentPassEdit = (EditText) findViewById(R.id.currentPassEdit);
        m_newPassEdit = (EditText) findViewById(R.id.newPassEdit);
        m_confirmPassEdit = (EditText) findViewById(R.id.confirmPassEdit);

        m_backBtn = (ImageButton) findViewById(R.id.backBtn);

        m_titleTxt = (TextView) findViewById(R.id.titleTxt);

        m_currentPassEdit.addTextChangedListener(this);
        m_newPassEdit.addTextChangedListener(this);
        m_confirmPassEdit.addTextChangedListener(this);

        m_confirmBtn = (Button) findViewById(R.id.confirmBtn);
        // The confirm button gets its own listener, so this activity's onClick only has to handle
        // the back button.
        m_confirmBtn.setOnClickListener(mClickListener);
        m_backBtn.setOnClickListener(this);

        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        m_background=(ViewGroup)findViewById(R.id.background);
        // Must run after the views are bound, since it sets typefaces on those fields.
        setFont();
    }

    private void setFont() {
        Typeface m_fontRegular= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
        Typeface m_fontLight= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        Typeface m_fontBold= Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");

        m_titleTxt.setTypeface(m_fontBold);
        m_confirmBtn.setTypeface(m_fontLight);

        m_currentPassEdit.setTypeface(m_fontRegular);
        m_newPassEdit.setTypeface(m_fontRegular);
        m_confirmPassEdit.setTypeface(m_fontRegular);
    }

    /**
     * Finishes the loading screen through its static AActivity reference; mHandler calls this for
     * every result it handles, after mClickListener has started that screen.
     */
    public void finishLoadAct2() {
        loadingAct_remote a2 = (loadingAct_remote) loadingAct_remote.AActivity;
        a2.finish();
    }

    View.OnClickListener mClickListener = new Button.OnClickListener() {
        public void onClick(View v) {
            // Hides the soft keyboard before any toast or the loading screen appears.
            inputManager.hideSoftInputFromWindow(m_confirmBtn.getWindowToken(), 0);
            String temp = prefs.getString("macaddress", "");
            DescryptDES descryptDES = new DescryptDES(temp);

            // Any field shorter than 6 characters rejects the whole attempt: for example "abc12"
            // (length 5) clears all three fields and shows tooShortPass.
            if(m_currentPassEdit.length()<6 ||m_newPassEdit.length()<6 ||m_confirmPassEdit.length()<6){
                m_currentPassEdit.setText("");
                m_newPassEdit.setText("");
                m_confirmPassEdit.setText("");
                Toast.makeText(changePassDark.this, getResources().getString(R.string.tooShortPass), Toast.LENGTH_SHORT).show();
            }else{
                // compareTo returning 0 means the entered current password equals the stored one
                // after decryption; a mismatch clears the fields without a toast.
                if(descryptDES.decrypt(prefs.getString("web_pass", "")).compareTo(m_currentPassEdit.getText().toString()) == 0) {
                    // New and confirm entries must be identical strings before the format check
                    // runs.
                    if(m_newPassEdit.getText().toString().compareTo(m_confirmPassEdit.getText().toString())==0)
                    {
                        if(checkPass()) {
                            Log.d("ljh", "changepass loadingStart");
                            // The loading screen is started before the thread so that
                            // finishLoadAct2 has an activity to close when the reply arrives.
                            Intent t = new Intent(changePassDark.this, loadingAct_remote.class);
                            startActivity(t);
                            BackThread backThread = new BackThread();
                            // As a daemon the request thread does not keep the process alive on
                            // its own.
                            backThread.setDaemon(true);
                            backThread.start();
                        }else{
                            m_currentPassEdit.setText("");
                            m_newPassEdit.setText("");
                            m_confirmPassEdit.setText("");
                            Toast.makeText(changePassDark.this, getResources().getString(R.string.pass_validity), Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        m_currentPassEdit.setText("");
                        m_newPassEdit.setText("");
                        m_confirmPassEdit.setText("");
                        Toast.makeText(changePassDark.this, getResources().getString(R.string.pass2), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    m_currentPassEdit.setText("");
                    m_newPassEdit.setText("");
                    m_confirmPassEdit.setText("");
                }
            }
        }
    };

    /**
     * Moves setData off the main thread, since Android does not allow network calls on the UI
     * thread.
     */
    class BackThread extends Thread {
        public void run() {
            setData();
        }
    }

    /**
     * Builds the form fields, posts them, reads the reply body into one string and turns its
     * result code into a handler message.
     */
    public void setData() {
        String temp2 = prefs.getString("macaddress", "");
        DescryptDES descryptDES2 = new DescryptDES(temp2);

        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();// 보내야될 값들
        // authcode is kept encrypted in preferences and is decrypted with the same macaddress key
        // before sending.
        nameValuePair.add(new BasicNameValuePair("authcode", descryptDES2.decrypt(prefs.getString("authcode",""))));
        nameValuePair.add(new BasicNameValuePair("mem_seq", prefs.getString("mem_seq", "")));
        nameValuePair.add(new BasicNameValuePair("old_pw", m_currentPassEdit.getText().toString()));
        // new_pw is read from the confirm field, which already equals the new field after the
        // click checks.
        nameValuePair.add(new BasicNameValuePair("new_pw", m_confirmPassEdit.getText().toString()));
        nameValuePair.add(new BasicNameValuePair("device_type", "A"));
        nameValuePair.add(new BasicNameValuePair("device_token", prefs.getString("regID", "")));

        InputStream is = null;
        HttpClient httpclient = null;
        // If the request or the read fails, result stays "11"; new JSONObject("11") throws
        // JSONException because it is not an object, so the handler receives -3.
        String result = "11"; //기본값
        try {
            HttpParams httpParams = new BasicHttpParams();
            // The httpTimeOut resource is parsed as milliseconds and used for both the connect and
            // the read timeout.
            int timeoutConnection = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
            int timeoutSocket = Integer.parseInt(getApplicationContext().getString(R.string.httpTimeOut));
            HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
            httpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            httpclient = new DefaultHttpClient(httpParams);

            HttpPost httppost = new HttpPost(getResources().getString(R.string.morenum7_2url));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("log_tag", "Error in http connection " + e.toString());
        }
        // convert response to string
        try {
            // Lines are joined with no separator, which is enough for a single JSON object.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            is.close();
            result = sb.toString();
        } catch (Exception e) {
            Log.e("log_tag", "Error converting result " + e.toString());
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                Log.e("log_tag", "Error closing stream " + e.toString());
            }
            // Shutting down the connection manager releases the client's connections once the body
            // has been read or the request failed.
            if (httpclient != null) httpclient.getConnectionManager().shutdown();
        }

        //result를 JSON객체로 변환
        try {
            JSONObject json_data = new JSONObject(result);
            // A reply without a result key also throws JSONException and ends in -3; a code other
            // than -2, -1 or 1 sends no message.
            int resultCount = json_data.getInt("result");

            switch(resultCount) {
                case -2: // 로그인 화면으로 이동
                    mHandler.sendEmptyMessage(-2);
                    break;
                case -1:
                    mHandler.sendEmptyMessage(-1);
                    break;
                case 1: //비밀번호 번경완료
                    mHandler.sendEmptyMessage(1);
                    break;
            }
        } catch (JSONException e1) {
            mHandler.sendEmptyMessage(-3); //서버 불안정
            e1.printStackTrace();
        }
    }//setData

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the UI thread where toasts and activity changes are allowed.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            String temp = "";
            DescryptDES descryptDES;
            SharedPreferences.Editor editor;
            switch (msg.what) {
                case -3:
                    finishLoadAct2();
                    Toast.makeText(changePassDark.this, getResources().getString( R.string.server1 ), Toast.LENGTH_SHORT).show();
                    break;
                // -2 sends the user back to the login screen and closes this one.
                case -2:
                    finishLoadAct2();
                    Toast.makeText(changePassDark.this, getResources().getString(R.string.pass1), Toast.LENGTH_LONG).show();
                    Intent intent = new Intent( changePassDark.this, loginDark.class );
                    startActivity( intent );
                    finish();
                    break;
                case -1:
                    finishLoadAct2();
                    Toast.makeText(changePassDark.this, getResources().getString(R.string.pass4), Toast.LENGTH_SHORT).show();
                    break;
                // On success the new password is encrypted with the same macaddress key and saved
                // as web_pass, so a later current-password check compares against it; changedPass
                // is set for other screens to read.
                case 1:
                    finishLoadAct2();
                    temp =prefs.getString("macaddress", "");
                    descryptDES = new DescryptDES(temp);
                    editor = prefs.edit();
                    editor.putString("web_pass", descryptDES.Encrypt(m_confirmPassEdit.getText().toString()));
                    editor.putBoolean("changedPass", true);
                    editor.apply();
                    finish();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        setAppTheme();
    }
    private void setAppTheme() {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit in any of the three fields and warns at 10 or more characters
        // without trimming the text.
        if(s.length() >= 10){

            Toast.makeText(changePassDark.this, getResources().getString(R.string.tooLongPass), Toast.LENGTH_SHORT).show();

        }
    }
    /**
     * Returns true only when the lowercased new password has at least one digit and one letter
     * a-z; for example "abcdef1" gives true and "abcdefg" gives false, while other characters are
     * ignored.
     */
    private boolean checkPass(){
        String temp=m_newPassEdit.getText().toString().toLowerCase();
        int len=m_newPassEdit.getText().toString().length();
        char nowchar;
        int i,j;
        boolean flag1=false, flag2=false;
        for(i=0;i<len;i++){
            nowchar=temp.charAt(i);
            // The continue inside this loop only skips to the next j; once a flag is set it stays
            // true for the rest of the scan.
            for(j=0;j<validNumber.length();j++) {
                if (validNumber.charAt(j) == nowchar) {
                    if (flag1 == false) {
                        flag1 = true;
                        continue;
                    }
                }
            }

            if(nowchar>='a' && nowchar<='z'){
                if(flag2==false){
                    flag2=true;
                    continue;
                }
            }
        }
        if(flag1&&flag2) return true;
        else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // The back button behaves the same as the system back key.
        if(v.equals(m_backBtn)) onBackPressed();
    }
}

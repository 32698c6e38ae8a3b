/*
 * Four one-digit boxes form a four-character PIN screen that works in one of four modes, chosen by
 * boolean intent extras. Each box's text watcher moves focus forward, and filling the fourth box
 * runs passWordProcess. passWordProcess either checks the entry against the "password" stored in
 * the "profile" preferences or, in setup mode, asks for the PIN twice before saving it. A wrong
 * entry shows an error and clears the boxes after a short delay. The result code tells the caller
 * whether the PIN was accepted, and onDestroy resets the "rock" preference.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.raltero.magicarmobile.util.RecycleUtil;

public class inputPass extends Activity{

	private TextView m_titleTxt, m_passTxt;
	private ViewGroup m_background;
	private EditText m_firstPassEdit,m_seconPassEdit, 
	m_thirdPassEdit, m_fourthPassEdit;
	/**
	 * Set by the "passwordoff" extra: a correct PIN turns the lock off by setting config4 to
	 * false.
	 */
	private boolean m_passWordOfFlag = false;
	private String m_passWordOff = "passwordoff";
	/**
	 * Static, so it outlives this instance; it is set to true only after setup mode saves a
	 * confirmed PIN, and nothing here sets it back.
	 */
	public static boolean saveSuccessFlag = false;

	private SharedPreferences prefs;
	/**
	 * Setup-mode state: false means the next full entry is the first try; true means it must match
	 * prevPass to be saved.
	 */
	private boolean savePassFlag = false;
	private String prevPass = "";
	
	private String m_senderIntro = "intro";
	/**
	 * When several mode extras are set, passWordProcess checks intro first, then noti, then
	 * passwordoff, and falls back to setup mode.
	 */
	private boolean m_introFlag = false;
	
	private String m_FirstLaunch = "firstlaunch";
	/**
	 * Only affects onNextAct: after a correct intro PIN, the main menu is started before this
	 * screen finishes.
	 */
	private boolean m_launchFlag = false;	
	
	private String m_senderNoti = "noti";
	private boolean m_notiFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputpass);
		
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		
		m_passWordOfFlag = getIntent().getBooleanExtra(m_passWordOff, false);
		m_introFlag = getIntent().getBooleanExtra(m_senderIntro, false);
		m_launchFlag = getIntent().getBooleanExtra(m_FirstLaunch, false);
		m_notiFlag = getIntent().getBooleanExtra(m_senderNoti, false);
		
		
		m_firstPassEdit = (EditText) findViewById(R.id.firstPassEdit);
		m_seconPassEdit = (EditText) findViewById(R.id.secondPassEdit);
		m_thirdPassEdit = (EditText) findViewById(R.id.thirdPassEdit);
		m_fourthPassEdit = (EditText) findViewById(R.id.fourthPassEdit);

		Typeface roman = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_passTxt = (TextView) findViewById(R.id.passTxt);
		
		m_titleTxt.setTypeface(roman);
		m_passTxt.setTypeface(roman);

		// Enter Next Edit Text
		m_firstPassEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every change. Advancing only when the box holds exactly one character
				// means that clearing it (length 0) does not move focus.
				if(m_firstPassEdit.length() == 1){
					m_firstPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_seconPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Enter Next Edit Text
		m_seconPassEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(m_seconPassEdit.length() == 1){
					m_seconPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_thirdPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Enter Next Edit Text
		m_thirdPassEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(m_thirdPassEdit.length() == 1){
					m_thirdPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_fourthPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Enter inputPass
		m_fourthPassEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The fourth digit triggers processing at once, with no confirm button; clearing
				// this box later does not trigger it again.
				if(m_fourthPassEdit.length() == 1){
					m_fourthPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					passWordProcess();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		// Delete in the second, third or fourth box wipes all four boxes and returns to the first,
		// so a PIN is re-entered from the start and never edited one digit at a time.
		m_seconPassEdit.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_DEL:
					m_firstPassEdit.requestFocus();
					m_firstPassEdit.setText("");
					m_seconPassEdit.setText("");
					m_thirdPassEdit.setText("");
					m_fourthPassEdit.setText("");
					
					m_firstPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_seconPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_thirdPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_fourthPassEdit.setBackgroundResource(R.drawable.pass_circle);
					break;
				}
				// Returning false leaves the key event unconsumed, so the box's default delete
				// handling still runs after the reset.
				return false;
			}});

		m_thirdPassEdit.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_DEL:
					m_firstPassEdit.requestFocus();
					m_firstPassEdit.setText("");
					m_seconPassEdit.setText("");
					m_thirdPassEdit.setText("");
					m_fourthPassEdit.setText("");
					
					m_firstPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_seconPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_thirdPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_fourthPassEdit.setBackgroundResource(R.drawable.pass_circle);
					break;
				}
				return false;
			}});

		m_fourthPassEdit.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_DEL:
					m_firstPassEdit.requestFocus();
					m_firstPassEdit.setText("");
					m_seconPassEdit.setText("");
					m_thirdPassEdit.setText("");
					m_fourthPassEdit.setText("");
					
					m_firstPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_seconPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_thirdPassEdit.setBackgroundResource(R.drawable.pass_circle);
					m_fourthPassEdit.setBackgroundResource(R.drawable.pass_circle);
					break;
				}
				return false;
			}});
		
		m_background = (ViewGroup) findViewById(R.id.background);
	}

	private void initialize(){
		// The 500 ms delay leaves the full entry and the new prompt on screen briefly before reSet
		// clears the boxes.
		new Handler(){
			public void handleMessage(Message msg){
				reSet();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Stores the four digits in order, for example 1, 2, 3, 4 becomes "1234", and sets config4 to
	 * true to mark the lock as on.
	 */
	public void savePasswd(){
		String pString = "";
		SharedPreferences.Editor editor = prefs.edit();

		pString += m_firstPassEdit.getText().toString();
		pString += m_seconPassEdit.getText().toString();
		pString += m_thirdPassEdit.getText().toString();
		pString += m_fourthPassEdit.getText().toString();

		editor.putString("password", pString);
		editor.putBoolean("config4", true);
		editor.apply();
	}
	
	/**
	 * Clearing the boxes fires their watchers with length 0, so focus stays on the first box and
	 * passWordProcess is not called.
	 */
	public void reSet(){
		m_firstPassEdit.requestFocus();
		m_firstPassEdit.setText("");
		m_seconPassEdit.setText("");
		m_thirdPassEdit.setText("");
		m_fourthPassEdit.setText("");
		
		m_firstPassEdit.setBackgroundResource(R.drawable.pass_circle);
		m_seconPassEdit.setBackgroundResource(R.drawable.pass_circle);
		m_thirdPassEdit.setBackgroundResource(R.drawable.pass_circle);
		m_fourthPassEdit.setBackgroundResource(R.drawable.pass_circle);
	}
	
	@Override
	public void onResume(){
		super.onResume();

		m_passTxt.setText(getString(R.string.inputpasswd));
		m_firstPassEdit.requestFocus();

		setAppTheme();
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED tells the caller that no PIN was accepted.
		setResult(RESULT_CANCELED);
		finish();
		super.onBackPressed();
	};

	public void onNextAct(){
		
		if(m_launchFlag == true){
			startActivity(new Intent(this, mainMenu.class));
			setResult(RESULT_OK);			
			finish();
		}else{
			setResult(RESULT_OK);			
			finish();
		}
	}
	
	@Override
	public void onDestroy(){
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		
		// Every time this screen is destroyed, "rock" is set to false, however the screen was
		// left.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rock", false);
		editor.apply();
		
		super.onDestroy();
	}
	
	/**
	 * Joins the four boxes into nPass and compares it with the stored "password". If no PIN has
	 * been stored, the comparison is against an empty string, so a four-digit entry never matches.
	 */
	private void passWordProcess(){

		String pass = prefs.getString("password", "");
		String nPass = "";

		nPass += m_firstPassEdit.getText().toString();
		nPass += m_seconPassEdit.getText().toString();
		nPass += m_thirdPassEdit.getText().toString();
		nPass += m_fourthPassEdit.getText().toString();

		SharedPreferences.Editor editor = prefs.edit();
		
		if(m_introFlag == true){
			if(pass.equals(nPass)){
				onNextAct();
			}
			else{
				m_passTxt.setText(getString(R.string.incorrectpasswd));
				initialize();
			}
		}else if(m_notiFlag== true){
			if(pass.equals(nPass)){
				
			}
			else{
				m_passTxt.setText(getString(R.string.incorrectpasswd));
				initialize();
			}
		}else if(m_passWordOfFlag == true){ // 패스워드 해제로 불린 경우
			if(pass.equals(nPass)){
				editor.putBoolean("config4", false);
				editor.apply();
				setResult(RESULT_OK);			
				finish();
			}else{
				
				m_passTxt.setText(getString(R.string.incorrectpasswd));
				initialize();
			}			
		}else{ // 패스워드 설정인 경우
			// Setup trace: the first entry "1234" sets prevPass to "1234" and asks again; a second
			// "1234" saves it and returns RESULT_OK. A second "1243" shows the error and resets
			// both fields, so the next entry counts as a first try again.
			if(savePassFlag == true){ 
				// 중복 입력을 확인하는 상태
				if(prevPass.equals(nPass)){
					savePasswd();
					savePassFlag = false;
					saveSuccessFlag = true;
					
					setResult(RESULT_OK);			
					finish();
				}else{ // 두번째 패스워드가 첫번째 입력과 같지 않은 경우..
					m_passTxt.setText(getString(R.string.incorrectpasswd));
					initialize();
					prevPass = "";
					savePassFlag = false;
				}
			}else{ // 패스워드 등록이 처음 시작되는 단계
				m_passTxt.setText(getString(R.string.reinsertpasswd));
				initialize();
				savePassFlag = true;
				prevPass = nPass;
			}
		}
	}

	private void setAppTheme(){
		// An apptheme value of 1 gives white text on black; any other value, including a missing
		// key that defaults to 0, gives black text on white.
		if(prefs.getInt("apptheme", 0) == 1){
			m_background.setBackgroundColor(Color.BLACK);
			m_titleTxt.setTextColor(Color.WHITE);
			m_passTxt.setTextColor(Color.WHITE);
		}else {
			m_background.setBackgroundColor(Color.WHITE);
			m_titleTxt.setTextColor(Color.BLACK);
			m_passTxt.setTextColor(Color.BLACK);
		}
	}
}

/*
 * Collects a four-digit passcode through four one-character fields and, depending on boolean
 * intent extras, checks it against the "password" stored in the "profile" preferences, turns the
 * lock off by clearing "config4", or sets a new passcode that must be typed twice. Text watchers
 * move focus from field to field, and filling the fourth field runs passWordProcess. The delete
 * key and reSet return all fields to empty. A wrong entry shows an error text, and initialize then
 * schedules reSet half a second later. The mode extras are read once in onCreate, while
 * savePassFlag and prevPass carry the first entry between the two rounds of setting a passcode.
 */
package com.raltero.magicarmobile;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class inputPassDark extends Activity
{

	private EditText m_firstPassEdit;
	private EditText m_seconPassEdit;
	private EditText m_thirdPassEdit;
	private EditText m_fourthPassEdit;
	private SharedPreferences prefs;
	/**
	 * Set from the "passwordoff" extra; in this mode a correct passcode clears config4 and
	 * finishes the screen.
	 */
	private boolean m_passWordOfFlag = false;
	private String m_passWordOff = "passwordoff";
	/**
	 * True between the first and second round of setting a new passcode, while prevPass holds the
	 * first round's digits.
	 */
	private boolean savePassFlag = false;
	private String prevPass = "";
	private String m_senderIntro = "intro";

	/**
	 * Set from the "intro" extra; passWordProcess checks it first, so it takes priority over the
	 * other modes.
	 */
	private boolean m_introFlag = false;
	private String m_FirstLaunch = "firstlaunch";
	/**
	 * When true, a correct passcode in intro mode also starts mainMenu before this screen
	 * finishes.
	 */
	private boolean m_launchFlag = false;
	private String m_senderNoti = "noti";
	private boolean m_notiFlag = false;
	private TextView m_titleTxt;
	private TextView m_passTxt;
	private ViewGroup m_background;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inputpass_dark);
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE);
		m_passWordOfFlag = getIntent().getBooleanExtra(m_passWordOff, false);
		m_introFlag = getIntent().getBooleanExtra(m_senderIntro, false);
		m_launchFlag = getIntent().getBooleanExtra(m_FirstLaunch, false);
		m_notiFlag = getIntent().getBooleanExtra(m_senderNoti, false);
		m_firstPassEdit = (EditText) findViewById(R.id.firstPassEdit);
		m_seconPassEdit = (EditText) findViewById(R.id.secondPassEdit);
		m_thirdPassEdit = (EditText) findViewById(R.id.thirdPassEdit);
		m_fourthPassEdit = (EditText) findViewById(R.id.fourthPassEdit);
		Typeface textFont1 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		Typeface textFont2 = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_passTxt = (TextView) findViewById(R.id.passTxt);
		m_titleTxt.setTypeface(textFont2);
		m_passTxt.setTypeface(textFont1);
		// Each digit field moves focus to the next one once filled
		m_firstPassEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Acts only when the field holds exactly one character: its background marks it
				// filled and focus moves to the second field.
				if (m_firstPassEdit.length() == 1)
				{
					m_firstPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_seconPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		m_seconPassEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (m_seconPassEdit.length() == 1)
				{
					m_seconPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_thirdPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		m_thirdPassEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if (m_thirdPassEdit.length() == 1)
				{
					m_thirdPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					m_fourthPassEdit.requestFocus();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		m_fourthPassEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// The fourth digit completes the code, so this field starts the check instead of
				// moving focus on.
				if (m_fourthPassEdit.length() == 1)
				{
					m_fourthPassEdit.setBackgroundResource(R.drawable.gradi_horizon_circle);
					passWordProcess();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		// Pressing delete in any later field clears the whole entry
		m_seconPassEdit.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// The check ignores the event action, so both the press and the release of delete
				// clear all fields; returning false leaves the event to the field's default
				// handling.
				if (keyCode == KeyEvent.KEYCODE_DEL)
				{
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
				return false;
			}
		});
		m_thirdPassEdit.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_DEL)
				{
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
				return false;
			}
		});
		m_fourthPassEdit.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_DEL)
				{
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
				return false;
			}
		});
		m_background = (ViewGroup) findViewById(R.id.background);
	}

	private void initialize()
	{
		// The handler runs on the thread that creates it, here the UI thread, and posts reSet
		// after 500 ms so the error text and filled circles stay visible briefly.
		new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				reSet();
			}
		}.sendEmptyMessageDelayed(0, 500);
	}

	public void savePasswd()
	{
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		// Joins the four fields in order, so 1, 2, 3, 4 is stored as "1234"; config4 = true makes
		// intro send the next launch to this screen.
		prefsPrivateEditor.putString("password", m_firstPassEdit.getText().toString() + m_seconPassEdit.getText().toString() + m_thirdPassEdit.getText().toString() + m_fourthPassEdit.getText().toString());
		prefsPrivateEditor.putBoolean("config4", true);
		prefsPrivateEditor.apply();
	}

	public void reSet()
	{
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
	public void onResume()
	{
		super.onResume();
		// Puts the normal prompt back on every resume, replacing any error or re-enter text left
		// from before.
		m_passTxt.setText(getString(R.string.inputpasswd));
		m_firstPassEdit.requestFocus();
		setAppTheme();
	}

	@Override
	public void onBackPressed()
	{
		// RESULT_CANCELED tells the calling screen that no passcode step was completed.
		setResult(RESULT_CANCELED);
		this.finish();
		super.onBackPressed();
	}

	public void onNextAct()
	{
		if (m_launchFlag == true)
		{
			Intent myIntent = new Intent(inputPassDark.this, mainMenu.class);
			startActivity(myIntent);
			// The result is set before finish so that the caller receives RESULT_OK.
			setResult(RESULT_OK);
			this.finish();
		}
		else
		{
			setResult(RESULT_OK);
			this.finish();
		}
	}

	/**
	 * Static, so it outlives this instance; it is set true only after a confirmed new passcode has
	 * been saved.
	 */
	public static boolean saveSuccessFlag = false;

	@Override
	public void onDestroy()
	{
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		SharedPreferences.Editor prefsEditor = prefs.edit();
		// Each time this screen is destroyed, "rock" is written as false to the shared
		// preferences.
		prefsEditor.putBoolean("rock", false);
		prefsEditor.apply();
		super.onDestroy();
	}

	private void setAppTheme()
	{
	}

	private void passWordProcess()
	{
		// Falls back to an empty string when no passcode has been saved.
		String m_realPasswd = prefs.getString("password", "");
		String m_inputPasswd = m_firstPassEdit.getText().toString() + m_seconPassEdit.getText().toString() + m_thirdPassEdit.getText().toString() + m_fourthPassEdit.getText().toString();
		SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
		// Modes are checked in a fixed order: intro, then notification, then turning the lock off,
		// then setting a new passcode.
		if (m_introFlag == true)
		{
			if (m_realPasswd.equals(m_inputPasswd))
			{

				onNextAct();
			}
			else
			{
				m_passTxt.setText(getString(R.string.incorrectpasswd));
				initialize();
			}
		}
		else
		{
			if (m_notiFlag == true)
			{
				if (!m_realPasswd.equals(m_inputPasswd))
				{
					m_passTxt.setText(getString(R.string.incorrectpasswd));
					initialize();
				}
			}
			else
			{
				if (m_passWordOfFlag == true)
				{
					if (m_realPasswd.equals(m_inputPasswd))
					{
						// With config4 cleared, intro opens mainMenu directly on the next launch
						// instead of this screen.
						prefsPrivateEditor.putBoolean("config4", false);
						prefsPrivateEditor.apply();
						setResult(RESULT_OK);
						finish();
					}
					else
					{
						m_passTxt.setText(getString(R.string.incorrectpasswd));
						initialize();
					}
				}
				else
				{
					// New password: first entry is stored, second entry must confirm it
					if (savePassFlag == true)
					{
						// Second round: if the first round stored "1234", typing "1234" again
						// saves it and finishes, while "1243" shows the error and clears both
						// values, so the next entry counts as a new first round.
						if (prevPass.equals(m_inputPasswd))
						{
							savePasswd();
							savePassFlag = false;
							saveSuccessFlag = true;
							setResult(RESULT_OK);
							finish();
						}
						else
						{
							m_passTxt.setText(getString(R.string.incorrectpasswd));
							initialize();
							prevPass = "";
							savePassFlag = false;
						}
					}
					else
					{
						// First round: the entry is only remembered and the user is asked to type
						// it again; nothing is saved yet.
						m_passTxt.setText(getString(R.string.reinsertpasswd));
						initialize();
						savePassFlag = true;
						prevPass = m_inputPasswd;
					}
				}
			}
		}
	}
}

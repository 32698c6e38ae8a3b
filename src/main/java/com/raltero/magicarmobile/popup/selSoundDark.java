/*
 * Picks a notification sound from five rows (none, alert, badge, two car chirps) on the
 * selsound_dark layout, previewing each tone as it is tapped. The intent supplies the starting
 * index in "select" and a "prevNum" that is handed back as is. setCheck plays the tone, marks one
 * button and records the index in result. Confirm stops playback, stores prevNum and result in
 * static fields of soundVibeSettingDark and finishes with RESULT_OK.
 */
package com.raltero.magicarmobile.popup;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.fontActivity;
import com.raltero.magicarmobile.tab.more.soundVibeSettingDark;
import com.raltero.magicarmobile.util.RecycleUtil;

public class selSoundDark extends fontActivity
		implements View.OnClickListener {

	/**
	 * Created in onCreate and released in onDestroy, so previews only work between those two
	 * calls.
	 */
	private SoundPool pool;
	/**
	 * IDs from SoundPool.load for the alert, badge, first chirp and second chirp tones. setCheck
	 * plays them for indices 1, 2, 3 and 4.
	 */
	int ddok1;
	int ddok2;
	int ddok3;
	int ddok4;

	private ImageButton m_noneBtn;
	private ImageButton m_alertBtn;
	private ImageButton m_badgeBtn;
	private ImageButton m_carchirp1Btn;
	private ImageButton m_carchirp2Btn;
	private ViewGroup m_noneGroup;
	private ViewGroup m_alertGroup;
	private ViewGroup m_badgeGroup;
	private ViewGroup m_carchirp1Group;
	private ViewGroup m_carchirp2Group;
	private Button m_confirmBtn;

	private SharedPreferences prefs;

	private ViewGroup m_background;
	private TextView m_noneTxt;
	private TextView m_alertTxt;
	private TextView m_badgeTxt;
	private TextView m_carchirp1Txt;
	private TextView m_carchirp2Txt;

	/**
	 * prevNum goes back untouched, and select is the index the popup opens on. result is the index
	 * confirm returns and always matches the last index setCheck settled on.
	 */
	private int prevNum;
	private int select;
	private int result;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		setContentView(R.layout.selsound_dark);
		prevNum = getIntent().getIntExtra("prevNum", 0);
		select = getIntent().getIntExtra("select", 0);
		// Gives result a value before setCheck replaces it; for example, a select of -1 hits the
		// default case and leaves result at 0.
		result = select;

		// With a single stream, a new preview stops the one already playing.
		pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        ddok1 = pool.load(this, R.raw.alert_tone, 1);
        ddok2 = pool.load(this, R.raw.badge_tone, 1);
        ddok3 = pool.load(this, R.raw.carchirp_one, 1);
        ddok4 = pool.load(this, R.raw.carchirp_two, 1);

		m_noneBtn = (ImageButton)findViewById(R.id.noneBtn);
		m_alertBtn = (ImageButton)findViewById(R.id.alertBtn);
		m_badgeBtn = (ImageButton)findViewById(R.id.badgeBtn);
		m_carchirp1Btn = (ImageButton)findViewById(R.id.carchirp1Btn);
		m_carchirp2Btn = (ImageButton)findViewById(R.id.carchirp2Btn);

		m_noneGroup = (ViewGroup)findViewById(R.id.noneGroup);
		m_alertGroup = (ViewGroup)findViewById(R.id.alertGroup);
		m_badgeGroup = (ViewGroup)findViewById(R.id.badgeGroup);
		m_carchirp1Group = (ViewGroup)findViewById(R.id.carchirp1Group);
		m_carchirp2Group = (ViewGroup)findViewById(R.id.carchirp2Group);

		m_confirmBtn = (Button)findViewById(R.id.confirmBtn);

		m_noneBtn.setOnClickListener(this);
		m_alertBtn.setOnClickListener(this);
		m_badgeBtn.setOnClickListener(this);
		m_carchirp1Btn.setOnClickListener(this);
		m_carchirp2Btn.setOnClickListener(this);

		// A row's container and its button share one index, so a tap anywhere on the row picks it.
		m_noneGroup.setOnClickListener(this);
		m_alertGroup.setOnClickListener(this);
		m_badgeGroup.setOnClickListener(this);
		m_carchirp1Group.setOnClickListener(this);
		m_carchirp2Group.setOnClickListener(this);

		m_confirmBtn.setOnClickListener(this);

		prefs = getSharedPreferences("profile", 0);

		m_background = (ViewGroup)findViewById(R.id.background);
		m_noneTxt = (TextView)findViewById(R.id.noneTxt);
		m_alertTxt = (TextView)findViewById(R.id.alertTxt);
		m_badgeTxt = (TextView)findViewById(R.id.badgeTxt);
		m_carchirp1Txt = (TextView)findViewById(R.id.carchip1Txt);
		m_carchirp2Txt = (TextView)findViewById(R.id.carchip2Txt);

		// Comes after every findViewById, since setCheck updates all five buttons. A starting
		// index of 1 to 4 also plays that tone on open.
		setCheck(select);
	}

	/**
	 * The pick travels through static fields of soundVibeSettingDark, not through an intent.
	 */
	public void backResult(int data) {
		soundVibeSettingDark.prevNum = prevNum;
		soundVibeSettingDark.data = data;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Runs on every pause: confirm, back, or the popup being covered.
		soundVibeSettingDark.i = 1;
	}

	@Override
	public void onDestroy() {
		RecycleUtil.recursiveRecycle(getWindow().getDecorView());
		pool.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.equals(m_noneBtn)){
			setCheck(0);
		}else if(v.equals(m_alertBtn)){
			setCheck(1);
		}else if(v.equals(m_badgeBtn)){
			setCheck(2);
		}else if(v.equals(m_carchirp1Btn)){
			setCheck(3);
		}else if(v.equals(m_carchirp2Btn)){
			setCheck(4);
		}else if(v.equals(m_noneGroup)){
			setCheck(0);
		}else if(v.equals(m_alertGroup)){
			setCheck(1);
		}else if(v.equals(m_badgeGroup)){
			setCheck(2);
		}else if(v.equals(m_carchirp1Group)){
			setCheck(3);
		}else if(v.equals(m_carchirp2Group)){
			setCheck(4);
		}else if(v.equals(m_confirmBtn)){
			// Pauses a preview still sounding before the popup closes.
			pool.autoPause();
			backResult(result);
		}
	}

	// 0: none, 1: alert, 2: badge, 3: car chirp 1, 4: car chirp 2
	private void setCheck(int num) {
		Log.d("ljh", "num  "+num);
		switch (num) {
		case 0:
			pool.autoPause();
			result = 0;
			m_noneBtn.setSelected(true);
			m_alertBtn.setSelected(false);
			m_badgeBtn.setSelected(false);
			m_carchirp1Btn.setSelected(false);
			m_carchirp2Btn.setSelected(false);
			break;

		case 1:
            // A 300 ms wait on the calling thread precedes the tone. If interrupted, the tone
            // still plays.
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            // Full left and right volume, priority 0, no loop, rate 1.
            pool.play(ddok1, 1, 1, 0, 0, 1);
			result = 1;
			m_noneBtn.setSelected(false);
			m_alertBtn.setSelected(true);
			m_badgeBtn.setSelected(false);
			m_carchirp1Btn.setSelected(false);
			m_carchirp2Btn.setSelected(false);
			break;
		case 2:
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            pool.play(ddok2, 1, 1, 0, 0, 1);
			result = 2;
			m_noneBtn.setSelected(false);
			m_alertBtn.setSelected(false);
			m_badgeBtn.setSelected(true);
			m_carchirp1Btn.setSelected(false);
			m_carchirp2Btn.setSelected(false);
			break;
		case 3:
            try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            pool.play(ddok3, 1, 1, 0, 0, 1);
			result = 3;
			m_noneBtn.setSelected(false);
			m_alertBtn.setSelected(false);
			m_badgeBtn.setSelected(false);
			m_carchirp1Btn.setSelected(true);
			m_carchirp2Btn.setSelected(false);
			break;
		case 4:
			try {
                Thread.sleep(300);
            } catch (Exception e) {
            }
            pool.play(ddok4, 1, 1, 0, 0, 1);
			result = 4;
			m_noneBtn.setSelected(false);
			m_alertBtn.setSelected(false);
			m_badgeBtn.setSelected(false);
			m_carchirp1Btn.setSelected(false);
			m_carchirp2Btn.setSelected(true);
			break;
		default:
            // Indices outside 0 to 4 fall back to none, giving result 0.
            setCheck(0);
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		setAppTheme();
	}

	private void setAppTheme() {
	}
}

/*
 * Dark-layout variant of the FAQ screen that always loads faq_url into a WebView hosted by a
 * tabMore parent. onCreate binds the views, loads the page once through ReCall and sets the bold
 * title font. onResume calls an empty setAppTheme, so the page is not reloaded on resume. Links
 * followed in the page stay in the same WebView through webViewCS, and the back key or back button
 * forwards to the parent tab activity.
 */
package com.raltero.magicarmobile.tab.more;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.tab.tabMore;

public class faqDark extends Activity implements OnClickListener {
	private SharedPreferences prefs;
	
	private ViewGroup m_titleGroup;
	private TextView m_titleTxt;
	private ImageButton m_backBtn;
	WebView mWebView;
	private String url1;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
        setContentView(R.layout.faq_dark);
        
        prefs = getSharedPreferences("profile", 0);
        
        url1 = getResources().getString(R.string.faq_url);
        
        m_titleGroup = (ViewGroup) findViewById(R.id.titleGroup);
        m_titleTxt = (TextView) findViewById(R.id.titleTxt);
		m_backBtn = (ImageButton) findViewById(R.id.backBtn);
		m_backBtn.setOnClickListener(this);
		
		ReCall();
		
		setFont();
	}
	
	private void setFont() {
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Bold.otf");
		
		m_titleTxt.setTypeface(tf);
	}
	
	/**
	 * Loads every followed link in this WebView and returns true, so navigation stays in the app.
	 * The title bar is reset to black each time.
	 */
	private class webViewCS extends WebViewClient
	{
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url)
	    {
	        view.loadUrl(url);
	        
	        m_titleGroup.setBackgroundColor(Color.parseColor("#000000"));
	         
	        return true;
	    }
	}
	
	public void ReCall() {
	
		mWebView = (WebView) findViewById(R.id.webview2);
		mWebView.setInitialScale(1);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
	    mWebView.getSettings().setSupportZoom(true);
	    mWebView.getSettings().setBuiltInZoomControls(true);
	    mWebView.getSettings().setSaveFormData(true);
	    mWebView.getSettings().setSavePassword(true);
	    mWebView.getSettings().setUseWideViewPort(true);
	    
	    mWebView.loadUrl(url1);
	
	    mWebView.setWebViewClient(new webViewCS());
	}
	
	@Override
    public void onBackPressed(){
    	// Requires a tabMore parent; the cast fails if the activity is started on its own.
    	tabMore tabActivity = (tabMore)this.getParent();
		tabActivity.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		if (v.equals(m_backBtn)) {
			this.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		setAppTheme();
	}
	
	/**
	 * Empty, so this screen ignores the apptheme preference that faq reads.
	 */
	private void setAppTheme() {
	}
}

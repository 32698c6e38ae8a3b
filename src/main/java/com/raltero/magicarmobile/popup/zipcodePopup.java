/*
 * Shows a zipcode search page in a JavaScript-enabled WebView and returns the address the user
 * picks to the calling activity. The page calls setAddress through the "TestApp" bridge, the call
 * is moved to the UI thread with handler, and the address and zipcode are returned as "addr" and
 * "zip" extras with RESULT_OK.
 */
package com.raltero.magicarmobile.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.raltero.magicarmobile.R;

public class zipcodePopup extends Activity {
	private WebView webView = null;
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.zipcode);

		init_webView();

		handler = new Handler();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init_webView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.addJavascriptInterface(new AndroidBridge(), "TestApp");
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl(getString(R.string.new_zipcode));
	}

	private class AndroidBridge {
		@JavascriptInterface
		public void setAddress(final String arg1, final String arg2, final String arg3, final String arg4) {
			// Bridge methods run on a WebView background thread, so the result and finish must be
			// posted to the UI thread.
			handler.post(new Runnable() {
				public void run() {
					// arg1 is ignored. The address joins arg2 and arg3 with a space, so "A" and
					// "B" give "A B", and arg4 is the zipcode.
					setZipcode(String.format("%s %s", arg2, arg3), arg4);
					init_webView();
				}
			});
		}
	}

	private void setZipcode(String addr, String zip) {
		Intent get_code = new Intent();
		get_code.putExtra("addr", addr);
		get_code.putExtra("zip", zip);
		setResult(RESULT_OK, get_code);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Going back returns RESULT_CANCELED with no extras, so the caller gets no address.
		setResult(RESULT_CANCELED);
		finish();
	}
}

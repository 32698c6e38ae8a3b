package com.raltero.magicarmobile.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.raltero.magicarmobile.util.CircularImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the car photo on a background thread and sets it into the view on the main thread. A
 * failed fetch leaves the view as it was, and so does one that ends after something else has set
 * the view's image since the download was asked (an unsaved pick).
 */
public class ImageDownloader
{
	public static void download(Context context, final String url, final CircularImageView view)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		final Drawable held = view.getDrawable();
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				if (bitmap != null) {
					main.post(new Runnable() {
						public void run() {
							if (view.getDrawable() == held) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	private static Bitmap fetch(String url)
	{
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e("ImageDownloader", "download failed " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

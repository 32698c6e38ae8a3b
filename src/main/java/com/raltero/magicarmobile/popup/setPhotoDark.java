package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.tab.more.myCarSettingDark;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Car photo picker opened from myCarSettingDark: a camera shot or a gallery image. The chosen
 * photo is written to a file whose Uri goes to the "ImageUrl" preference, and checkImg marks it
 * as not yet saved; the caller shows it from there on resume and uploads it on save.
 */
public class setPhotoDark extends Activity implements View.OnClickListener {

	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_GALLERY = 2;
	/** Longest side of the stored photo, in pixels. */
	private static final int MAX_SIDE = 1024;

	private Button m_cameraBtn, m_galleryBtn, m_cancelBtn;
	private SharedPreferences prefs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(getLayout());
		prefs = getSharedPreferences("profile", MODE_PRIVATE);

		m_cameraBtn = (Button) findViewById(R.id.cameraBtn);
		m_galleryBtn = (Button) findViewById(R.id.galleryBtn);
		m_cancelBtn = (Button) findViewById(R.id.cancelBtn);
		m_cameraBtn.setOnClickListener(this);
		m_galleryBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
	}

	/** setPhoto shows the same choice on the light layout. */
	protected int getLayout() {
		return R.layout.set_photo_dark;
	}

	/** Tells the caller that a photo is waiting to be saved. */
	protected void setChanged() {
		myCarSettingDark.checkImg = 1;
	}

	/** The caller's return only redraws, as after its other popups. */
	protected void setReturn() {
		myCarSettingDark.resumeInt = 1;
	}

	@Override
	public void finish() {
		setReturn();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.equals(m_cameraBtn)) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			} else if (v.equals(m_galleryBtn)) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
			} else if (v.equals(m_cancelBtn)) {
				finish();
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getString(R.string.photo_no_app), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) return;
		try {
			Bitmap bitmap;
			if (requestCode == REQUEST_CAMERA) {
				// Without EXTRA_OUTPUT the camera hands back its picture in the "data" extra.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else {
				bitmap = decode(data.getData());
			}
			File file = new File(getCacheDir(), "car_" + System.currentTimeMillis() + ".jpeg");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (RuntimeException e) {
				out.close();
				file.delete();
				throw e;
			}
			out.close();

			Uri uri = Uri.fromFile(file);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("ImageUrl", uri.toString());
			editor.apply();
			setChanged();
			setResult(RESULT_OK, new Intent().setData(uri));
			finish();
		} catch (Exception e) {
			Log.e("setPhoto", "photo not read " + e.toString());
			Toast.makeText(this, getString(R.string.photo_no_app), Toast.LENGTH_SHORT).show();
		}
	}

	/** Decodes a gallery image, halved until its longest side is at most MAX_SIDE. */
	private Bitmap decode(Uri uri) throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream is = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, options);
		is.close();
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		is = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		return bitmap;
	}
}

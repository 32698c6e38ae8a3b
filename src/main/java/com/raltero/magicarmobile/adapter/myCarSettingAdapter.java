/*
 * Binds MycarSettingList entries into rows inflated from the layout resource passed to the
 * constructor, showing each car's image and name and an update button. Views are looked up on
 * every getView call instead of through a holder. Both the row and its button are tagged with the
 * position so that a click can be traced back to its item. The row background marks whether the
 * item's car_seq matches the static myCarSetting.car_seq.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.custom.getRoundedBitmap;
import com.raltero.magicarmobile.data.MycarSettingList;
import com.raltero.magicarmobile.tab.more.myCarSetting;

import java.util.ArrayList;

public class myCarSettingAdapter extends ArrayAdapter<MycarSettingList> {
	private Context mContext;
	private int mResource;
	private LayoutInflater mInflater;
	private ArrayList<MycarSettingList> mList;

	private Typeface rTypeface;
	private Typeface mTypeface;

	public myCarSettingAdapter(Context context, int resource, ArrayList<MycarSettingList> objects) {
		super(context, resource, objects);

		mContext = context;
		mResource = resource;
		mList = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		rTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Regular.otf");
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MycarSettingList item = mList.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, null);
		}

		RelativeLayout moreNum3_Lv = (RelativeLayout) convertView.findViewById(R.id.moreNum3_Lv);

		ImageView moreNum3_CarImg = (ImageView) convertView.findViewById(R.id.moreNum3_CarImg);
		TextView moreNum3_CarName = (TextView) convertView.findViewById(R.id.moreNum3_CarName);
		
		// The image path below is the imageurl string, then "/" + car_seq + "/" + car_profile: seq
		// 7 with profile a.png gives imageurl/7/a.png. It is requested for every bound row, with
		// no caching here.
		moreNum3_CarName.setTypeface(mTypeface);

		// Image Download
		Bitmap logoBitmap = getRoundedBitmap.GetImageFromURL(mContext.getResources().getString(R.string.imageurl)
				+ "/" + item.getCar_seq() + "/" + item.getCar_profile());

		Button updateBtn = (Button) convertView.findViewById(R.id.updateBtn);
		// The position tag lets a click handler read which row's button was pressed.
		updateBtn.setTag(position);
		updateBtn.setTypeface(rTypeface);
		
		// A non-null bitmap replaces the image; otherwise the image is cleared.
		if (logoBitmap != null)
			moreNum3_CarImg.setImageBitmap(logoBitmap);
		else
			moreNum3_CarImg.setImageDrawable(null);

		// In the check below, compareTo returning 0 marks the current car (alerts_lv1) and any
		// other result gives alerts_lv22; myCarSetting.car_seq must be non-null when rows are
		// bound.
		moreNum3_CarName.setText(item.getCar_name());

		// 현재 car_seq인 차량과 다른 차량의 배경을 구분
		if (myCarSetting.car_seq.compareTo(item.getCar_seq()) != 0) {
			moreNum3_Lv.setBackgroundResource(R.drawable.alerts_lv22);
		} else {
			moreNum3_Lv.setBackgroundResource(R.drawable.alerts_lv1);
		}

		// Overwrites any earlier tag with the position, so the row view itself carries the index
		// it shows.
		convertView.setTag(position);
		
		return convertView;
	}
}

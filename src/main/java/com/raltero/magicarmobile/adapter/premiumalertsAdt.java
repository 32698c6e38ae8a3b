/*
 * Renders alert rows from alertsData in the alert_premium_list layout, with an optional delete
 * checkbox and an expandable embedded map for located alerts. Two position-indexed boolean arrays
 * hold the row state: m_check for checked rows and m_mapShow for the expanded map. Both arrays
 * start null, so init must run after the list is set and before the first getView. setEditFlag,
 * setallCheck, showMap and the checkbox listener change this state, and getView reads it on each
 * bind. Map views request their map asynchronously, and onMapReady places a marker at the alert
 * whose map flag is set.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.alertsData;

import java.util.ArrayList;

public class premiumalertsAdt extends ArrayAdapter<alertsData> implements CompoundButton.OnCheckedChangeListener, OnMapReadyCallback {
	private Context mContext;
	private LayoutInflater mInflater;
	Typeface lTypeface, mTypeface, rTypeface;
	private boolean[] m_check, m_mapShow;
	private int mSelectedIndex = -1;
	private SharedPreferences prefs;
	private ArrayList<alertsData> mList;
	private boolean m_bDemo = false;
	private boolean m_editFlag = false;
	private int m_deleteCnt = 0;
	Bundle mSavedInstanceState;
	/**
	 * Holds the last map delivered to onMapReady; every row's MapView reports to this same
	 * callback.
	 */
	GoogleMap mMap;

	class ViewHolder {
		ViewGroup m_background;
		ViewGroup mMapgroup;
		MapView mMapView;

		TextView m_alertsLvText1;
		TextView m_alertsLvText2;
		TextView m_alertsLvText3;
		ImageView m_alertImg;
		ImageView m_alertArrow;
		CheckBox m_chBox;
	}

	public premiumalertsAdt(Context context, int textViewResourceId, ArrayList<alertsData> objects, Bundle savedInstanceState) {
		super(context, textViewResourceId, objects);
		mSavedInstanceState = savedInstanceState;

		mContext = context;
		mList = objects;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		prefs = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE);

		// demos defaults to 1, so demo mode is on unless the preference holds another value.
		if (prefs.getInt("demos", 1) == 1)
			m_bDemo = true;
		// Fonts
		lTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		mTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/NotoSansCJKkr-Medium.otf");
		rTypeface = Typeface.createFromAsset(mContext.getAssets(),"fonts/Montserrat-Medium.otf");

		prefs = mContext.getSharedPreferences("profile", Context.MODE_PRIVATE);
	}

	public void init() {
		// The arrays are sized to the list at call time; call init again whenever the list changes
		// size, or positions past the old size will be out of bounds.
		m_check = new boolean[mList.size()];
		m_mapShow = new boolean[mList.size()];

		for (int i = 0; i < m_check.length; i++)
			m_check[i] = false;

		for (int i = 0; i < m_check.length; i++)
			m_mapShow[i] = false;
	}

	public void setSelectedIndex(int ind) {
		mSelectedIndex = ind;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public alertsData getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The alert type doubles as the view type, so it must lie in 0..6 to fit getViewTypeCount;
		// an exception while reading it falls back to 0.
		int nType = 0;

		try {
			if (mList != null) {
				if (mList.size() > 0) {
					nType = mList.get(position).getAlert_type();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			nType = 0;
		}

		return nType;
	}

	@Override
	public int getViewTypeCount() {
		return 7;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int nType;
		alertsData item = null;
		if (mList.size() > 0) {
			item = mList.get(position);
		}

		// This fresh holder is kept only for newly inflated rows; recycled rows replace it with
		// their tagged holder.
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alert_premium_list, parent, false);
			convertView.setTag(holder);

			holder.m_chBox = (CheckBox) convertView.findViewById(R.id.checkbox);

			holder.m_alertImg = (ImageView) convertView.findViewById(R.id.alertsLvImg);
			holder.m_alertsLvText1 = (TextView) convertView.findViewById(R.id.alertsLvText1);
			holder.m_alertsLvText2 = (TextView) convertView.findViewById(R.id.alertsLvText2);
			holder.m_alertsLvText3 = (TextView) convertView.findViewById(R.id.alertsLvDate);
			holder.m_alertArrow = (ImageView) convertView.findViewById(R.id.alertArrow);

			holder.mMapgroup = (ViewGroup) convertView.findViewById(R.id.mapgroup);
			holder.mMapView = (MapView) convertView.findViewById(R.id.fragment_embedded_map_view_mapview);
			// Each new MapView is started with the bundle given to the constructor; recycled rows
			// reuse a MapView that has already been started.
			holder.mMapView.onCreate(mSavedInstanceState);
			holder.mMapView.onStart();
			holder.m_alertsLvText1.setTypeface(mTypeface);
			holder.m_alertsLvText2.setTypeface(lTypeface);
			holder.m_alertsLvText3.setTypeface(rTypeface);

			holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);

		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);
		}

		// Tag and listener are updated before setChecked, so the change callback that setChecked
		// fires writes m_check at this position, not at the row's previous one.
		holder.m_chBox.setTag(position);
		holder.mMapgroup.setTag(position);
		holder.m_chBox.setOnCheckedChangeListener(this);
		

		if (mList != null) {
			if (mList.size() > 0) {
				holder.m_chBox.setChecked(m_check[position]);

			}
		}

		if (m_editFlag == true) {
			holder.m_chBox.setVisibility(View.VISIBLE);
		} else {
			holder.m_chBox.setVisibility(View.GONE);
		}

		nType = getItemViewType(position);

		if (item != null) {
			holder.m_alertsLvText1.setText(item.getCar_name());
			holder.m_alertsLvText2.setText(item.getAlert_msg());

			// Type 1 shows the arrow and sets the same impact drawable in every branch; the map's
			// visibility is left to the m_mapShow check below.
			if (nType == 1) {
				holder.m_alertArrow.setVisibility(View.VISIBLE);

				if (item.getAlert_msg().matches(mContext.getString(R.string.door3))) {
					holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
				} else if (item.getAlert_msg().matches(mContext.getString(R.string.door4))) {
					holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
				} else {
					if (m_bDemo) {
						holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
					} else {
						holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
					}
				}
			} else if (nType == 2 || nType == 4) {
				// acsType 14, 16, 17 and 18 get no image, map or arrow, which matches showMap,
				// since it never expands these.
				if (item.getAcsType() == 16 || item.getAcsType() == 18 || item.getAcsType() == 14 || item.getAcsType() == 17)
				{
					holder.m_alertImg.setVisibility(View.INVISIBLE);
					holder.mMapgroup.setVisibility(View.GONE);
					holder.m_alertArrow.setVisibility(View.GONE);
				}
				else
				{
					holder.m_alertImg.setVisibility(View.VISIBLE);
					holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
					holder.mMapView.getMapAsync(this);
					holder.m_alertArrow.setVisibility(View.VISIBLE);
				}
			} else {
				holder.m_alertImg.setVisibility(View.INVISIBLE);
				holder.mMapgroup.setVisibility(View.GONE);
				holder.m_alertArrow.setVisibility(View.GONE);
			}
			// Runs after the type branch and overrides its map visibility: the expanded row shows
			// the map with the arrow at 90 degrees, and other rows hide it with the arrow at 270.
			if (holder.mMapgroup.getTag().equals(position)) {
				if (m_mapShow[position]) {
					holder.mMapgroup.setVisibility(View.VISIBLE);
					holder.m_alertArrow.setRotation(90);
					holder.mMapView.getMapAsync(this);
				} else {
					holder.m_alertArrow.setRotation(270);
					holder.mMapgroup.setVisibility(View.GONE);
				}
			}

			// regdate must be "date time" with time "HH:mm:ss". For example, time "13:05:09" shows
			// as the date, a line break, then "PM 1:05:09". "12:30:00" shows as "PM 12:30:00" and
			// "00:30:00" as "AM 12:30:00".
			String[] strList = item.getRegdate().split(" ");
			String strTxt = strList[0] + "\n" + strList[1];
			String[] timeStrList = strList[1].split(":");
			String mStrAMPM = "";

			// Hours keep their own digits unless changed: "09:05:00" stays "AM 09:05:00", while
			// "21:05:00" becomes "PM 9:05:00". A regdate with no space, or with fewer than three
			// time parts, throws.
			if (Integer.parseInt(timeStrList[0]) >= 12) {
				mStrAMPM = "PM ";
				if (Integer.parseInt(timeStrList[0]) > 12)
					timeStrList[0] = Integer.toString(Integer.parseInt(timeStrList[0]) - 12);
			} else {
				mStrAMPM = "AM ";
				if (Integer.parseInt(timeStrList[0]) == 0)
					timeStrList[0] = "12";
			}

			strTxt = strList[0] + "\n" + mStrAMPM + timeStrList[0] + ":" + timeStrList[1] + ":" + timeStrList[2];
			holder.m_alertsLvText3.setText(strTxt);
		}

		return convertView;
	}

	public void setEditFlag(boolean flag) {
		m_editFlag = flag;
	}

	public boolean getEditFlag() {
		return m_editFlag;
	}

	public boolean getEditFlagPos(int position) {
		return m_check[position];
	}

	public void setFalgNum(int position, boolean check) {
		// Sets one checkbox flag directly; the checkbox shows it at the next bind.
		m_check[position] = check;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
		m_check[(Integer) buttonView.getTag()] = checked;
	}

	public boolean[] getDeleteList() {
		// Returns the live array, so callers see the flags in place and can change them there.
		return m_check;
	}

	public void setallCheck(boolean flag) {
		if (m_check != null) {
			for (int i = 0; i < m_check.length; i++) {
				m_check[i] = flag;
			}
		}
	}

	public int getdeleteCount() {
		// Recounts from scratch on each call and needs init to have run.
		m_deleteCnt = 0;

		for (int i = 0; i < m_check.length; i++) {
			if (m_check[i] == true)
				m_deleteCnt++;
		}

		return m_deleteCnt;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		mMap = googleMap;

		// 지도 타입 - 일반
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		UiSettings setting = mMap.getUiSettings();
		setting.setAllGesturesEnabled(false);

		// Takes the last index whose flag is set, and showMap leaves at most one flag set. With
		// none set, the map only gets its type and disabled gestures.
		int markerIndex = -1;

		for (int i = 0; i < mList.size(); i++) {
			if (m_mapShow[i] == true) {
				markerIndex = i;
			}
		}

		if (markerIndex != -1) {

			LatLng latLng = new LatLng(mList.get(markerIndex).getLatitude(),  mList.get(markerIndex).getLongitude());

			if (mMap != null) {
				mMap.clear();
				mMap.addMarker(new MarkerOptions().position(latLng));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
				// Returning true consumes the click, so the map skips its default marker
				// behaviour.
				mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						return true;
					}
				});
			}
		}

	}

	public void showMap(int index) {
		// Only alert types 1, 2 and 4 can expand; for any other type the current flags stay as
		// they are. A negative index collapses every map.
		if (index >= 0) {
			if (mList.get(index).getAlert_type() == 1 || mList.get(index).getAlert_type() == 2 || mList.get(index).getAlert_type() == 4) {
				for (int i = 0; i < mList.size(); i++) {
					m_mapShow[i] = false;
				}
				// For example, showMap(3) on a type 2 alert with acsType 5 leaves only
				// m_mapShow[3] true, while with acsType 16 every flag ends up false. Rows change
				// only when redrawn, because getView reads these flags.
				if (mList.get(index).getAcsType() == 16 || mList.get(index).getAcsType() == 18|| mList.get(index).getAcsType() == 14 || mList.get(index).getAcsType() == 17)
				{
					m_mapShow[index] = false;
				}
				else
				{
					m_mapShow[index] = true;
				}
			}
		} else {
			for (int i = 0; i < mList.size(); i++) {
				m_mapShow[i] = false;
			}
		}
	}

	public boolean isShowMap(int index) {
		return m_mapShow[index];
	}
}

/*
 * Shows items in rows of the dark on/off layout, each with an icon, a name and an on/off text. The
 * name uses the light Noto Sans face and the on/off text uses Montserrat Medium; both are loaded
 * once in the constructor. Each row is bound once, at inflation, and returned unchanged
 * afterwards, which holds because each position is its own view type. The shared holder field
 * points only at the last row bound.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.moreItemExtendsData;

import java.util.ArrayList;

public class moreListDarkExtendsAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater mInflater;

	/**
	 * The caller's list is kept by reference, so getCount follows changes to it.
	 */
	ArrayList<moreItemExtendsData> m_listItem;
	Typeface lTypeface;
	Typeface mTypeface;
	private SharedPreferences prefs;

	ViewHolder holder;
	
	class ViewHolder{
		ImageView ico;
		TextView  item;
		TextView  onoff;
		ViewGroup m_background;
	}
	
	public moreListDarkExtendsAdapter(Context context, ArrayList<moreItemExtendsData> data) {
		m_context = context;
		m_listItem = data;
		mInflater = LayoutInflater.from(m_context);
		
		lTypeface = Typeface.createFromAsset(m_context.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		mTypeface = Typeface.createFromAsset(m_context.getAssets(), "fonts/Montserrat-Medium.otf");

		prefs = m_context.getSharedPreferences("profile", m_context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return m_listItem.size();
	}

	// one view type per row, so a recycled view always belongs to the same position
	@Override
	public int getViewTypeCount() {
		return getCount();
	}
	@Override
	public Object getItem(int position) {
		return m_listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Content set here is never refreshed, so a changed on/off value appears only when a row
		// for that position is inflated again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.morelist_onoff_item_dark, null);
			convertView.setTag((moreListDarkExtendsAdapter.ViewHolder) (holder = new moreListDarkExtendsAdapter.ViewHolder()));

			holder.ico = (ImageView) convertView.findViewById(R.id.icon);
			holder.item = (TextView) convertView.findViewById(R.id.moreItemName);
			holder.onoff = (TextView) convertView.findViewById(R.id.onoffTxt);
			holder.item.setTypeface(lTypeface);
			holder.onoff.setTypeface(mTypeface);

			holder.ico.setImageDrawable(m_listItem.get(position).getIcon());
			holder.item.setText(m_listItem.get(position).getName());
			holder.onoff.setText(m_listItem.get(position).getOnOff());
			holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);

		}
		else
		{
			holder = (moreListDarkExtendsAdapter.ViewHolder)convertView.getTag();
		}
		return convertView;
	}
}

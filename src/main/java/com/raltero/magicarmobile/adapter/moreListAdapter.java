/*
 * Shows items as rows of the dark row layout, each with an icon and a name in the light Noto Sans
 * face. Icon, name and font are set only when a position's row is first inflated. Later calls
 * return the cached view, which relies on each position being its own view type. The shared holder
 * field tracks only the last row bound.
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
import com.raltero.magicarmobile.data.moreItemData;

import java.util.ArrayList;

public class moreListAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater mInflater;

	ArrayList<moreItemData> m_listItem;
	private SharedPreferences prefs;
	Typeface lTypeface;
	
	ViewHolder holder;
	
	class ViewHolder{
		ImageView ico;
		TextView  item;
		ViewGroup m_background;
	}
	
	/**
	 * The typeface is loaded from assets once here and reused by every row.
	 */
	public moreListAdapter(Context context, ArrayList<moreItemData> data) {
		m_context = context;
		m_listItem = data;
		mInflater = LayoutInflater.from(m_context);
		
		lTypeface = Typeface.createFromAsset(m_context.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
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

	/**
	 * Returns the name at position directly, without the Object-typed getItem and a cast.
	 */
	public String getItemName(int position){
		return m_listItem.get(position).getName();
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
		// An inflated row is returned as it is, so a later change to an item's name or icon does
		// not reach it.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.morelist_item_dark, null);
			convertView.setTag((moreListAdapter.ViewHolder) (holder = new moreListAdapter.ViewHolder()));
			holder.ico = (ImageView) convertView.findViewById(R.id.icon);
			holder.item = (TextView) convertView.findViewById(R.id.moreItemName);
			holder.item.setTypeface(lTypeface);
			holder.item.setText(m_listItem.get(position).getName());
			holder.ico.setImageDrawable(m_listItem.get(position).getIcon());
			
		}
		else
		{
			holder = (moreListAdapter.ViewHolder)convertView.getTag();
		}
		return convertView;
	}
}

/*
 * Fills list rows from named items, inflating one row per position and setting its name text once,
 * at inflation. The holder field is shared by all getView calls and points only at the row most
 * recently bound.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.moreItemData;

import java.util.ArrayList;

public class moreCarFuncAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater mInflater;

	ArrayList<moreItemData> m_listItem;
	
	ViewHolder holder;
	
	class ViewHolder{
		ImageView ico;
		TextView  item;
	}
	
	public moreCarFuncAdapter(Context context, ArrayList<moreItemData> data) {
		m_context = context;
		m_listItem = data;
		mInflater = LayoutInflater.from(m_context);
		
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
		// The name is set only when a row is first inflated, and later calls return the cached row
		// unchanged; this relies on each position having its own view type.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.morelist_item, null);
			// Creates the holder, stores it in the shared field and tags the row in one
			// expression; the fields below are filled through that same object.
			convertView.setTag((moreCarFuncAdapter.ViewHolder) (holder = new moreCarFuncAdapter.ViewHolder()));

			holder.ico = (ImageView) convertView.findViewById(R.id.icon);
			holder.item = (TextView) convertView.findViewById(R.id.moreItemName);
			holder.item.setText(m_listItem.get(position).getName());
		}
		else
		{
			holder = (moreCarFuncAdapter.ViewHolder)convertView.getTag();
		}
		return convertView;
	}
}

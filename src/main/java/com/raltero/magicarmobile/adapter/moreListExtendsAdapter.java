/*
 * Binds a list of moreItemExtendsData rows, each an icon, a name and an on/off text, into the
 * morelist_onoff_item layout and colours them from the "apptheme" value in the "profile"
 * preferences. The constructor loads the two asset fonts and the preferences once, while getView
 * reads the theme on every call, so a theme change shows as soon as rows are redrawn. Every
 * position is its own view type, so a recycled row comes back only for the position it was built
 * for; that is why reuse refreshes only the colours.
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

public class moreListExtendsAdapter extends BaseAdapter {

    Typeface lTypeface;
    Typeface mTypeface;

    ArrayList<moreItemExtendsData> m_listItem;
    private Context m_context;
    private LayoutInflater mInflater;
    /**
     * Shared holder that is reassigned on every getView call; it only refers to the row being
     * bound during that call.
     */
    ViewHolder holder;
    private SharedPreferences prefs;


    class ViewHolder {
        TextView item;
        TextView onoff;
        ImageView ico;
        ViewGroup m_background;
    }


    public moreListExtendsAdapter(Context context, ArrayList<moreItemExtendsData> object) {
        m_context = context;
        m_listItem = object;
        mInflater = LayoutInflater.from(context);

        lTypeface = Typeface.createFromAsset(m_context.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
        mTypeface = Typeface.createFromAsset(m_context.getAssets(), "fonts/Montserrat-Medium.otf");

        prefs = m_context.getSharedPreferences("profile", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return m_listItem.size();
    }

    /**
     * One view type per row: with N items the ListView keeps N separate recycle pools, so a
     * convertView handed in for position p was inflated for p.
     */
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
        // 일반 리스트 화면

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.morelist_onoff_item, null);
            convertView.setTag(holder = new ViewHolder());
            holder.ico = (ImageView) convertView.findViewById(R.id.icon);
            holder.item = (TextView) convertView.findViewById(R.id.moreItemName);
            holder.onoff = (TextView) convertView.findViewById(R.id.onoffTxt);

            holder.item.setTypeface(lTypeface);
            holder.onoff.setTypeface(mTypeface);


            holder.ico.setImageDrawable(m_listItem.get(position).getIcon());
            holder.item.setText(m_listItem.get(position).getName());
            holder.onoff.setText(m_listItem.get(position).getOnOff());


            holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);

            // Theme 0x01 gives a black background with white text; any other value, including the
            // default 0 when the key is missing, gives white with black text.
            if (prefs.getInt("apptheme", 0) == 0x01) {
                holder.m_background.setBackgroundColor(0xff000000);
                holder.item.setTextColor(0xffffffff);
                holder.onoff.setTextColor(0xffffffff);
            } else {
                holder.m_background.setBackgroundColor(0xffffffff);
                holder.item.setTextColor(0xff000000);
                holder.onoff.setTextColor(0xff000000);
            }

        } else {
            // Only the colours are reapplied here; item data changed after the row was built is
            // not rebound into the recycled view.
            holder = (ViewHolder) convertView.getTag();

            if (prefs.getInt("apptheme", 0) == 0x01) {
                holder.m_background.setBackgroundColor(0xff000000);
                holder.item.setTextColor(0xffffffff);
                holder.onoff.setTextColor(0xffffffff);
            } else {
                holder.m_background.setBackgroundColor(0xffffffff);
                holder.item.setTextColor(0xff000000);
                holder.onoff.setTextColor(0xff000000);
            }
        }

        return convertView;
    }
}

/*
 * Turns a list of alert records into list rows. Each row shows a car name, the alert message, a
 * colored marker and image chosen by alert type, and a 12-hour time stamp. A per-position boolean
 * array, sized by init, is shared by the row checkboxes, setallCheck, setFalgNum and
 * getdeleteCount. init must run once the list is filled and before rows are drawn. Row background
 * and text colors follow the "apptheme" value in the "profile" preferences, where 1 gives a dark
 * row.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltero.magicarmobile.R;
import com.raltero.magicarmobile.data.alertsData;

import java.util.ArrayList;

public class alertsAdt extends ArrayAdapter<alertsData> implements CompoundButton.OnCheckedChangeListener{

	private int mSelectedIndex = -1;
	private Context mContext;
	
	Typeface mTypeface;
	Typeface lTypeface;
	Typeface rTypeface;
	
	/**
	 * Set when the "demos" preference is 1, which is also the default when the key is absent.
	 */
	private boolean m_bDemo = false;
	
	class ViewHolder{
		ImageView m_alertColor;
		ImageView m_alertImg;
		TextView  m_alertsLvText1;
		TextView  m_alertsLvText2;
		TextView  m_alertsLvText3;
		CheckBox  m_chBox;
		ViewGroup m_background;
	}
	
	/**
	 * Selection state for each list position. It is null until init runs and keeps that length
	 * afterwards, so init has to run again whenever the list changes size.
	 */
	private boolean[] m_check;
	private boolean   m_editFlag = false;
	private int 	  m_deleteCnt = 0;
	
	private LayoutInflater mInflater;
	
	private ArrayList<alertsData> mList;
	private SharedPreferences prefs; 
	
	public alertsAdt(Context context, int textViewResourceId,ArrayList<alertsData> object) {
		super(context, textViewResourceId, object);
		mContext = context;
		mList = object;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		prefs = mContext.getSharedPreferences("profile", mContext.MODE_PRIVATE);
		
		int value;
		value = prefs.getInt("demos", 1);
		if(value ==1)
		{
			m_bDemo= true;
		}
		
		lTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Light.otf");
		mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
		rTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Montserrat-Medium.otf");
		
		prefs = mContext.getSharedPreferences("profile", mContext.MODE_PRIVATE);
		
	}
	
	/**
	 * Replaces any earlier selection with an all-false array of the current list size; an empty
	 * list gives a zero-length array.
	 */
	public void init()
	{
		m_check = new boolean[mList.size()];
		for(int i=0;i<m_check.length;i++)
		{
			m_check[i] = false;
		}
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
	
	/**
	 * ListView keeps a separate recycle pool for each view type. Every alert type returned by
	 * getItemViewType must therefore lie from 0 to 6, and a recycled row always comes from the
	 * same alert type.
	 */
	@Override
    public int getViewTypeCount() {
        return 7;
    }
    
    /**
     * Uses the record's alert type as the view type; an empty list, or any exception while reading
     * it, gives type 0.
     */
    @Override
    public int getItemViewType(int position) {
    	int type=0;
        try {
        	if(mList != null && mList.size()>0)
        		type = mList.get(position).getAlert_type();
        }catch(Exception e){
        	e.printStackTrace();
        }
        return type;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder =null;
		
		int i_type = 0;
		alertsData _data = null;
		
		// _data stays null for an empty list, which skips all text and image binding below.
		if(mList.size()>0) {
			_data = mList.get(position);
		}
		holder = new ViewHolder();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.alert_list_item, parent,false);
			// The tag is set before the holder's fields are filled, which works because the tag
			// holds that same object.
			convertView.setTag(holder);
			
			holder.m_chBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.m_alertColor=(ImageView)convertView.findViewById(R.id.alertColor);
			holder.m_alertImg=(ImageView)convertView.findViewById(R.id.alertsLvImg);
			holder.m_alertsLvText1 = (TextView)convertView.findViewById(R.id.alertsLvText1);
			holder.m_alertsLvText2 = (TextView)convertView.findViewById(R.id.alertsLvText2);	
			holder.m_alertsLvText3 = (TextView)convertView.findViewById(R.id.alertsLvDate);
			holder.m_alertsLvText1.setTypeface(mTypeface);
			holder.m_alertsLvText2.setTypeface(lTypeface);
			holder.m_alertsLvText3.setTypeface(rTypeface);
			holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);


			if (prefs.getInt("apptheme", 0) == 1) {
				holder.m_background.setBackgroundColor(Color.BLACK);
				holder.m_alertsLvText1.setTextColor(Color.WHITE);
				holder.m_alertsLvText2.setTextColor(Color.WHITE);
			}
			else
			{
				holder.m_background.setBackgroundColor(Color.WHITE);
				holder.m_alertsLvText1.setTextColor(Color.BLACK);
				holder.m_alertsLvText2.setTextColor(Color.BLACK);
			}
		}
		else
		{
			// A recycled row reapplies the theme colors, so a change to "apptheme" also reaches
			// rows inflated earlier.
			holder= (ViewHolder)convertView.getTag();

			holder.m_background = (ViewGroup) convertView.findViewById(R.id.background);


			if (prefs.getInt("apptheme", 0) == 1) {
				holder.m_background.setBackgroundColor(Color.BLACK);
				holder.m_alertsLvText1.setTextColor(Color.WHITE);
				holder.m_alertsLvText2.setTextColor(Color.WHITE);
			}
			else
			{
				holder.m_background.setBackgroundColor(Color.WHITE);
				holder.m_alertsLvText1.setTextColor(Color.BLACK);
				holder.m_alertsLvText2.setTextColor(Color.BLACK);

			}
		}
		
		// The tag must hold the new position before setChecked runs. setChecked on a recycled box
		// fires onCheckedChanged, which uses the tag as its index, so a stale tag would write this
		// row's value into the old row's slot.
		holder.m_chBox.setTag(position); 
		holder.m_chBox.setOnCheckedChangeListener(this); // 체크 박스 이벤트 오버라이드
		
		if(mList != null && mList.size()>0) {
			holder.m_chBox.setChecked(m_check[position]); // 아이템 선택시 체크 여부
		}
			
		// 편집 모드시 체크 버튼 생성
		if(m_editFlag) {
		    holder.m_chBox.setVisibility(View.VISIBLE);
		}
		else {
		    holder.m_chBox.setVisibility(View.GONE);
		}
		
		i_type= getItemViewType(position);
		
		if(_data != null){
			holder.m_alertsLvText1.setText(_data.getCar_name());
			holder.m_alertsLvText2.setText(_data.getAlert_msg());
			// For type 1 the message is matched as a whole-message regular expression: door3 gives
			// a yellow circle, while door4 or anything else gives a red one, always with the
			// impact image.
			if(i_type == 1)	
			{
				if(_data.getAlert_msg().matches(mContext.getString(R.string.door3)))
				{
					holder.m_alertImg.setImageResource(R.drawable.alert_impact);
					holder.m_alertColor.setImageResource(R.drawable.circle_yellow);
				}
				else if(_data.getAlert_msg().matches(mContext.getString(R.string.door4)))
				{
					holder.m_alertImg.setImageResource(R.drawable.alert_impact);
					holder.m_alertColor.setImageResource(R.drawable.circle_red);
				}
				else
				{
					if(m_bDemo) 	// 데모 모드일 때
					{
						holder.m_alertImg.setImageResource(R.drawable.alert_impact);
						holder.m_alertColor.setImageResource(R.drawable.circle_red);
					}
					else
					{
						holder.m_alertImg.setImageResource(R.drawable.alert_impact);
						holder.m_alertColor.setImageResource(R.drawable.circle_red);
					}
				}		
			}
			else if(i_type == 2)
			{
				// Type 2 always shows the impact image on a red circle.
				holder.m_alertImg.setImageResource(R.drawable.alert_impact);
				holder.m_alertColor.setImageResource(R.drawable.circle_red);
			}
			else if(i_type == 4 )
			{
				// Type 4 shows a yellow circle and hides the image but keeps its space.
				holder.m_alertColor.setImageResource(R.drawable.circle_yellow);
				holder.m_alertImg.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Any other type removes the image from the layout and shows a gray circle.
				holder.m_alertImg.setVisibility(View.GONE);;
				holder.m_alertColor.setImageResource(R.drawable.circle_gray);
			}
			
			// regdate is "date time"; the hour is shown in 12-hour form with an AM/PM prefix
			String dateTime[] = _data.getRegdate().split(" ");
			String allTime = dateTime[0] + "\n" + dateTime[1]; 
			String time[] =  dateTime[1].split(":");
			
			// Hours 13 to 23 become PM 1 to 11, so 15:04:09 shows as PM 3:04:09. Hour 12 is PM 12,
			// hour 00 is AM 12, and hours 01 to 11 keep their digits after AM. regdate needs a space
			// and three colon-separated time fields, or the indexing here fails.
			int hour = Integer.parseInt(time[0]);
			if(hour>=12){				
				time[0] = "PM "+ Integer.toString(hour==12 ? 12 : hour-12);
			}else{
				time[0] = "AM "+ (hour==0 ? "12" : time[0]);
			}
			// The date is joined to the AM/PM prefix with a line break between them.
			String dateTime2 =  dateTime[0] + "\n" + time[0] + ":" + time[1] + ":" + time[2];  
			holder.m_alertsLvText3.setText(dateTime2);
		}
		return convertView;
	}
	
	public void setEditFlag(boolean flag)
	{
		m_editFlag = flag;
	}
	
	public boolean getEditFlag()
	{
		return m_editFlag;
	}
	
	public boolean getEditFlagPos(int pos)
	{
		return m_check[pos];
	}
	/**
	 * Sets one position directly, bypassing the checkbox; a visible row shows the change only
	 * after it is redrawn.
	 */
	public void setFalgNum(int pos, boolean flag)
	{
		m_check[pos] = flag;
	}

	/**
	 * The checkbox tag holds the row position set in getView, so the new state lands in that
	 * position's slot.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		m_check[(Integer)buttonView.getTag()] = isChecked;
	}
	
	/**
	 * Returns the live array, not a copy, so caller changes alter the adapter's selection.
	 */
	public boolean [] getDeleteList()
	{
		return m_check;
	}
	
	public void setallCheck(boolean flag)
	{
		if(m_check != null)
		{
			for(int i=0;i<m_check.length;i++)
			{
				m_check[i] = flag; 
			}
		}
	}
	
	/**
	 * Recounts the checked positions on each call and stores the result in m_deleteCnt; for
	 * example true, false, true gives 2. Throws if init has not run.
	 */
	public int getdeleteCount()
	{
		m_deleteCnt = 0;
		
		for(int i= 0;i<m_check.length;i++)
		{
			if(m_check[i] == true)
				m_deleteCnt++;
		}
		return m_deleteCnt;
	}

}

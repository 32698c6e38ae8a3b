/*
 * Turns alert records into rows of the premium layout, each showing car name, message, an impact
 * image for some alert types and a 12-hour time stamp. A per-position selection array, sized by
 * init, is read and written by the row checkboxes, setallCheck, setFalgNum and getdeleteCount.
 * init must run before rows are drawn. This code reads no theme preference and sets no colors.
 */
package com.raltero.magicarmobile.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public class alertsAdtDark extends ArrayAdapter<alertsData> implements CompoundButton.OnCheckedChangeListener{

	private int mSelectedIndex = -1;
	private Context mContext;
	
	Typeface mTypeface;
	Typeface lTypeface;
	Typeface rTypeface;
	
	/**
	 * True when the "demos" preference is 1 or missing.
	 */
	private boolean m_bDemo = false;
	
	class ViewHolder{
		ImageView m_alertImg;
		TextView  m_alertsLvText1;
		TextView  m_alertsLvText2;
		TextView  m_alertsLvText3;
		CheckBox  m_chBox;
	}
	
	/**
	 * Selection state for each position; null until init runs, and its length stays at the list
	 * size that init saw.
	 */
	private boolean[] m_check;
	private boolean   m_editFlag = false;
	private int 	  m_deleteCnt = 0;
	
	private LayoutInflater mInflater;
	
	private ArrayList<alertsData> mList;
	private SharedPreferences prefs; 
	
	public alertsAdtDark(Context context, int textViewResourceId,ArrayList<alertsData> object) {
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
	 * Replaces any earlier selection with an all-false array of the current list size.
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
	 * Alert types double as view types, so each must lie from 0 to 6, and a recycled row comes
	 * only from the same alert type.
	 */
	@Override
    public int getViewTypeCount() {
        return 7;
    }
    
    /**
     * An empty list, or any exception while reading the type, gives 0.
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
		
		if(mList.size()>0) {
			_data = mList.get(position);
		}
		holder = new ViewHolder();
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.alert_premium_list, parent,false);
			// The tag is set before the fields are filled, which works because it is the same
			// holder object.
			convertView.setTag(holder);
			
			holder.m_chBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.m_alertImg=(ImageView)convertView.findViewById(R.id.alertsLvImg);
			holder.m_alertsLvText1 = (TextView)convertView.findViewById(R.id.alertsLvText1);
			holder.m_alertsLvText2 = (TextView)convertView.findViewById(R.id.alertsLvText2);	
			holder.m_alertsLvText3 = (TextView)convertView.findViewById(R.id.alertsLvDate);
			holder.m_alertsLvText1.setTypeface(mTypeface);
			holder.m_alertsLvText2.setTypeface(lTypeface);
			holder.m_alertsLvText3.setTypeface(rTypeface);
			
		}
		else
		{
			// A recycled row already carries its fonts from inflation, so only the per-row content
			// below is rebound.
			holder= (ViewHolder)convertView.getTag();
		}
		
		// The position tag is updated before setChecked, because setChecked on a recycled box
		// calls onCheckedChanged, which writes to the slot that the tag names.
		holder.m_chBox.setTag(position); 
		holder.m_chBox.setOnCheckedChangeListener(this); // 체크 박스 이벤트 오버라이드
		
		// Indexing m_check here needs init to have run for at least the current list size.
		if(mList != null && mList.size()>0) {
			holder.m_chBox.setChecked(m_check[position]); // 아이템 선택시 체크 여부
		}
			
		// 편집 모드시 체크 버튼 생성
		if(m_editFlag) {
		    holder.m_chBox.setVisibility(View.VISIBLE);
		}
		else {
		    // Outside edit mode the box is INVISIBLE, so it keeps its space in the row.
		    holder.m_chBox.setVisibility(View.INVISIBLE);
		}
		
		i_type= getItemViewType(position);
		
		if(_data != null){
			holder.m_alertsLvText1.setText(_data.getCar_name());
			holder.m_alertsLvText2.setText(_data.getAlert_msg());
			// Types 1 and 2 show the dark impact image. For type 1, the door3 match, the door4
			// match and the demo flag all lead to that same image.
			if(i_type == 1)	
			{
				if(_data.getAlert_msg().matches(mContext.getString(R.string.door3)))
				{
					holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
				}
				else if(_data.getAlert_msg().matches(mContext.getString(R.string.door4)))
				{
					holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
				}
				else
				{
					if(m_bDemo) 	// 데모 모드일 때
					{
						holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
					}
					else
					{
						holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
					}
				}		
			}
			else if(i_type == 2)
			{
				holder.m_alertImg.setImageResource(R.drawable.alert_impact_dark);
			}
			else if(i_type == 4 )
			{
				// Type 4 and every other type hide the image but keep its space.
				holder.m_alertImg.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.m_alertImg.setVisibility(View.INVISIBLE);;
			}
			
			// regdate is "date time"; the hour is shown in 12-hour form with an AM/PM prefix
			String dateTime[] = _data.getRegdate().split(" ");
			String allTime = dateTime[0] + "\n" + dateTime[1]; 
			String time[] =  dateTime[1].split(":");
			
			// Hours 13 to 23 become PM 1 to 11, so 15:04:09 shows as PM 3:04:09. Hour 12 shows as
			// PM 12, hour 00 as AM 12, and hours 01 to 11 keep their digits after AM. regdate needs
			// a space and three colon-separated time fields.
			if(Integer.parseInt(time[0])>=12){				
				time[0] = "PM "+ Integer.toString(Integer.parseInt(time[0])==12 ? 12 : Integer.parseInt(time[0])-12);
			}else{
				time[0] = "AM "+ (Integer.parseInt(time[0])==0 ? "12" : time[0]);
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
	
	/**
	 * Reads one position's selection; requires init.
	 */
	public boolean getEditFlagPos(int pos)
	{
		return m_check[pos];
	}
	/**
	 * Sets one position directly; a visible checkbox shows it only after a redraw.
	 */
	public void setFalgNum(int pos, boolean flag)
	{
		m_check[pos] = flag;
	}

	/**
	 * The tag carries the row position, so the new state goes to that position's slot.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		m_check[(Integer)buttonView.getTag()] = isChecked;
	}
	
	/**
	 * Hands out the live array, so the caller sees and can change the adapter's selection.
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
	 * Counts the true slots on each call and stores the count in m_deleteCnt; for example true,
	 * true, false gives 2. Throws before init.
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

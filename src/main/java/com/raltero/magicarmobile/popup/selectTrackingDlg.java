/*
 * Runs a dialog-style screen where the user picks a tracking range: today, yesterday, or a custom
 * start and end day. onCreate binds the views and seeds every date field with today through
 * setDate. It then simulates a tap on the today option, so mode 0 is the starting choice. Choosing
 * the custom option makes the two date labels tappable; they open DatePickerDialogs whose
 * listeners check each pick, store it and update m_bDateFlag. Confirm returns RESULT_OK with
 * "mode", "startDate" and "endDate" extras in yyyy-MM-dd form, cancel returns RESULT_CANCELED, and
 * onResume repaints colors from the "apptheme" preference.
 */
package com.raltero.magicarmobile.popup;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltero.magicarmobile.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class selectTrackingDlg extends Activity implements View.OnClickListener{

	private ViewGroup m_yesterdayGroup;
	private ViewGroup m_todayGroup;
	private ViewGroup m_DateGroup;
	private ImageView m_yesterdayCheck;
	private ImageView m_todayCheck;
	private ImageView m_dateCheck;
	private Button m_cancelBtn;
	private Button m_confirmBtn;
	private TextView m_startDate;
	private TextView m_endDate;
	private TextView m_centerImg;
	private TextView m_yesterdayTxt;
	private TextView m_todayTxt;
	private TextView m_dateTxt;
	private ImageView m_startarrow;
	private ImageView m_endarrow;
	private DatePickerDialog startPicker;
	private DatePickerDialog endPicker;
	private SharedPreferences prefs;
	private ViewGroup m_background;

	/**
	 * Selected option, sent back as the "mode" extra: 0 is today, 1 is yesterday, 2 is the custom
	 * range.
	 */
	private int m_trackingMode = 0;
	/**
	 * Today's date as set once by setDate, with a 1-based month; it is the reference for every
	 * range check and the initial value of both pickers.
	 */
	private int m_month = 0;
	private int m_day = 0;
	private int m_year = 0;
	/**
	 * Currently accepted custom range, 1-based months, starting as today–today; they change only
	 * on accepted picks.
	 */
	private int m_startMonth = 0;
	private int m_startDay = 0;
	private int m_endMonth = 0;
	private int m_endDay = 0;
	private int m_startYear = 0;
	private int m_endYear = 0;
	/**
	 * True while the custom range may be confirmed. Any rejected pick or cancelled picker clears
	 * it, and confirm in mode 2 refuses while it is false. It starts true so an untouched
	 * today–today range confirms.
	 */
	private boolean m_bDateFlag = true;//판정
	
	@Override    
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        // The title bar is removed and the window background made fully transparent so only the
        // layout's own background shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
	    setContentView(R.layout.selecttrckingmode);	    
	    m_yesterdayGroup = (ViewGroup)findViewById(R.id.yesterdayGroup);
	    m_todayGroup = (ViewGroup)findViewById(R.id.todayGroup);
	    m_DateGroup = (ViewGroup)findViewById(R.id.DateGroup);
	    m_yesterdayCheck = (ImageView)findViewById(R.id.yesterdayCheck);
	    m_todayCheck = (ImageView)findViewById(R.id.todayCheck);
	    m_dateCheck = (ImageView)findViewById(R.id.dateCheck);
	    m_cancelBtn = (Button)findViewById(R.id.cancelBtn);
	    m_confirmBtn = (Button)findViewById(R.id.confirmBtn);
	    m_startDate = (TextView)findViewById(R.id.startDate);
	    m_endDate = (TextView)findViewById(R.id.endDate);
	    m_centerImg = (TextView)findViewById(R.id.centerImg);
	    
	    m_yesterdayTxt = (TextView)findViewById(R.id.yesterdayTxt);
	    m_todayTxt = (TextView)findViewById(R.id.todayTxt);
	    m_dateTxt = (TextView)findViewById(R.id.dateTxt);	    
	    m_startarrow = (ImageView)findViewById(R.id.startarrow);	    	    
	    m_endarrow = (ImageView)findViewById(R.id.endarrow);
	    
		// Shared by setAppTheme and both pickers, which all read the "apptheme" int from this
		// file.
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		m_background = (ViewGroup)findViewById(R.id.background);
	    
	    // The date labels are not registered here; dateClickSetting wires them only while the
	    // custom option is selected.
	    m_yesterdayGroup.setOnClickListener(this);
	    m_todayGroup.setOnClickListener(this);
	    m_DateGroup.setOnClickListener(this);
	    m_cancelBtn.setOnClickListener(this);
	    m_confirmBtn.setOnClickListener(this);
	    
	    setDate();
	    
	    setFont();

		// performClick runs onClick synchronously, selecting today, disabling the date labels and
		// setting mode 0.
		m_todayGroup.performClick();
	}
	
	/**
	 * Both typefaces are loaded from assets on each call; Medium goes to the option labels, Light
	 * to dates, separator and buttons.
	 */
	private void setFont(){
		 Typeface face = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Medium.otf");
		 Typeface face2 = Typeface.createFromAsset(getAssets(),"fonts/NotoSansCJKkr-Light.otf");
		 m_yesterdayTxt.setTypeface(face);
		 m_todayTxt.setTypeface(face);
		 m_dateTxt.setTypeface(face);
		 m_centerImg.setTypeface(face2);
		 m_startDate.setTypeface(face2);
		 m_endDate.setTypeface(face2);
		 m_cancelBtn.setTypeface(face2);
		 m_confirmBtn.setTypeface(face2);
	}


	private void setDate(){
    	java.util.Date date = new java.util.Date();
    	// All three fields are formatted from the same Date instance so they describe one day. MM
    	// and dd are zero-padded for the labels, and parseInt drops the padding, so "03" becomes
    	// 3.
    	String month = new SimpleDateFormat("MM").format(date.getTime());
    	String day = new SimpleDateFormat("dd").format(date.getTime());
    	String year = new SimpleDateFormat("yyyy").format(date.getTime());
    	
    	String totalDate = month + getString(R.string.day2) + day + getString(R.string.day8);
    	m_startDate.setText(totalDate);
    	m_endDate.setText(totalDate);
    	    	
    	m_month = Integer.parseInt(month);
    	m_day = Integer.parseInt(day);
    	m_year = Integer.parseInt(year);
    	m_startYear = m_year;
    	m_endYear = m_year;

    	m_startMonth = Integer.parseInt(month);
    	m_endMonth = Integer.parseInt(month);
    	m_startDay = Integer.parseInt(day);
    	m_endDay = Integer.parseInt(day);
    }
	
	
	@Override
	public void onClick(View v) {
		// Each option branch selects exactly one check icon, switches the date labels' tap
		// handling and sets the arrows' enabled state to match.
		if(v.equals(m_yesterdayGroup)){// 어제를 눌렀을 때
			m_yesterdayCheck.setSelected(true);
			m_todayCheck.setSelected(false);
			m_dateCheck.setSelected(false);
			dateClickSetting(false);
			m_trackingMode = 1;
			
			m_startarrow.setEnabled(false);
			m_endarrow.setEnabled(false);
		}else if(v.equals(m_todayGroup)){// 오늘을 눌렀을 때
			m_yesterdayCheck.setSelected(false);
			m_todayCheck.setSelected(true);
			m_dateCheck.setSelected(false);
			dateClickSetting(false);
			m_trackingMode = 0;
			m_startarrow.setEnabled(false);
			m_endarrow.setEnabled(false);
		}else if(v.equals(m_DateGroup)){// 날짜 선택을 눌렀을 때
			m_yesterdayCheck.setSelected(false);
			m_todayCheck.setSelected(false);
			m_dateCheck.setSelected(true);
			dateClickSetting(true);
			m_trackingMode = 2;
			m_startarrow.setEnabled(true);
			m_endarrow.setEnabled(true);
		}else if(v.equals(m_cancelBtn)){
			// Nothing is returned besides the result code, so the caller keeps whatever range it
			// had.
			setResult(RESULT_CANCELED);
			finish();
			return;
		}else if(v.equals(m_confirmBtn)){
			Intent result = new Intent();
			result.putExtra("mode", m_trackingMode);
			// Custom range: blocked with a toast unless the last pick left m_bDateFlag true.
			if(m_trackingMode == 2){
				if(m_bDateFlag){
					SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
					// The unpadded form, for example month 3 and day 5 written as "3-5", still
					// parses because SimpleDateFormat reads single digits for MM and dd;
					// formatting it back pads it to yyyy-MM-dd.
					String startSelectedDate = String.format("%d-%d-%d", m_startYear, m_startMonth, m_startDay);
					String endSelectedDate = String.format("%d-%d-%d", m_endYear, m_endMonth, m_endDay);
					Date date = null;
					Date date2 = null;
					try {
						date = isoFormat.parse(startSelectedDate);
						date2 = isoFormat.parse(endSelectedDate);
		            } catch (ParseException e) {
		                e.printStackTrace();
		            }
					Calendar cal = Calendar.getInstance();
	                cal.setTime(date);
	                
	                
	                result.putExtra("startDate", isoFormat.format(cal.getTime()));
	                cal.setTime(date2);
	                // The end extra is formatted from dateBefor, captured before the calendar is
	                // advanced, so it carries the chosen end day itself.
	                Date dateBefor = cal.getTime();
	                cal.add(Calendar.DAY_OF_YEAR, 1);
	                result.putExtra("endDate", isoFormat.format(dateBefor));
				}
				else{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();
					// No valid range: the screen stays open for another pick.
					return;
				}
			}
			else{
				// Modes 0 and 1 both send today's date as start and end; only the "mode" extra
				// tells them apart.
				SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
				String todaySelectedDate = String.format("%d-%d-%d", m_year, m_month, m_day);
				Date date = null;
				try {
					date = isoFormat.parse(todaySelectedDate);
	            } catch (ParseException e) {
	                e.printStackTrace();
	            }
				Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                result.putExtra("startDate", isoFormat.format(cal.getTime()));
                result.putExtra("endDate", isoFormat.format(cal.getTime()));
			}
			setResult(RESULT_OK, result);
			finish();
			return;
		}else if(v.equals(m_startDate)){
			selectStartDate();
		}else if(v.equals(m_endDate)){
			selectEndDate();
		}
	}
	
	/**
	 * Passing null removes the handler, so taps on the date labels do nothing outside custom mode.
	 */
	private void dateClickSetting(boolean flag){
		if(flag){
			m_startDate.setOnClickListener(this);
			m_endDate.setOnClickListener(this);
		}
		else{
			m_startDate.setOnClickListener(null);
			m_endDate.setOnClickListener(null);
		}
	}
	
	private DatePickerDialog.OnDateSetListener startdateSetListener = new DatePickerDialog.OnDateSetListener() {
        // monthOfYear from DatePicker is 0-based, hence the +1 wherever it is stored or formatted.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        	SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
            String tempDate = new String();
          
            String toDay = String.format("%d-%d-%d", m_year, m_month, m_day);
            
            String selectedDate = String.format("%d-%d-%d", year, monthOfYear+1, dayOfMonth);
            Date date = null;
            Date date2 = null;
            Date toDate = null;
            try {
                date = isoFormat.parse(toDay);
                date2 = isoFormat.parse(selectedDate);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // The earliest allowed start is 90 days before today; formatting and reparsing
                // keeps only the calendar day, matching the midnight value parsed for the pick.
                cal.add(Calendar.DAY_OF_YEAR, -90);
                toDate = cal.getTime();
                toDate = isoFormat.parse(isoFormat.format(toDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            // A start is accepted only from today minus 90 days through today inclusive; otherwise
            // the label is dimmed and confirm is blocked.
            if (date2.getTime() < toDate.getTime()) {//오늘로부터 90일보다 이전 날짜이면
            	Log.d("trk", "past");
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingpast), Toast.LENGTH_SHORT).show();
            	// Rejected picks leave the stored start unchanged and only dim the label.
            	m_startDate.setTextColor(0x20000000);
            	m_bDateFlag = false;
            	return;
            }
            else if(date2.getTime() > date.getTime()){//미래날자
            	Log.d("trk", "future");
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();
            	m_startDate.setTextColor(0x20000000);
            	m_bDateFlag = false;
            	return;
            }
            else{
            	Log.d("trk", "correct");
            	String month = monthOfYear+1 < 10 ? "0" + Integer.toString(monthOfYear+1) : Integer.toString(monthOfYear+1);
            	m_startYear = year;
            	m_startMonth = monthOfYear+1;
            	m_startDay = dayOfMonth;
            	tempDate = month + getString(R.string.day2) + dayOfMonth + getString(R.string.day8);
            	m_startDate.setText(tempDate);
            	Calendar endCal = Calendar.getInstance();
            	// clear() zeroes the time fields so endTime is local midnight, comparable with
            	// date2, which the formatter also parsed at midnight.
            	endCal.clear();
            	endCal.set(m_endYear, m_endMonth-1, m_endDay);
            	long endTime = endCal.getTimeInMillis();
            	// A new start keeps the stored end, which must lie 0 to 3 days after it;
            	// 3*24*60*60*1000 is 259,200,000 ms and fits in an int. Example: start on day 10,
            	// end on day 12 gives a 2-day gap and true; end on day 14 gives false and dims the
            	// end label.
            	m_bDateFlag = endTime >= date2.getTime() && endTime <= date2.getTime() + 3*24*60*60*1000;
            	if(!m_bDateFlag) m_endDate.setTextColor(0x20000000);
            	m_startDate.setTextColor(Color.BLACK);
            }
        }
	};
	
	private DatePickerDialog.OnDateSetListener enddateSetListener = new DatePickerDialog.OnDateSetListener() {
       // Checks run in order: before the start, after today, then more than 3 days past the start;
       // the first failure dims the label and returns.
       public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    	   SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd");
           String tempDate = new String();
       	
           String toDay = String.format("%d-%d-%d", m_year, m_month, m_day);
           String selectedDate = String.format("%d-%d-%d", year, monthOfYear+1, dayOfMonth);
           String earlyDate = String.format("%d-%d-%d", m_startYear, m_startMonth, m_startDay);
           
           Log.d("trk", "today " + toDay + " seldate " + selectedDate + " startday " + earlyDate);
           
           Date date = null;
           Date date2 = null;
           Date date3 = null;
           try {
               date = isoFormat.parse(toDay);
               date2 = isoFormat.parse(selectedDate);
               date3 = isoFormat.parse(earlyDate);
           } catch (ParseException e) {
               e.printStackTrace();
           }
           Log.d("trk", "sedate " + date2.getTime() + " toDate " + date.getTime() + " startDate " + date3.getTime());
           if (date2.getTime() < date3.getTime()) {//시작날자보다 이른 날자를 선택하면
          	 Log.d("trk", "past");
          	 // This case shows the same trackingfuture message as a future pick.
          	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();
          	 m_endDate.setTextColor(0x20000000);
          	 m_bDateFlag = false;
          	 return;
           }
           else if(date2.getTime() > date.getTime()){//미래날자
          	 Log.d("trk", "future");
          	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();
          	 m_endDate.setTextColor(0x20000000);
          	 m_bDateFlag = false;
          	 return;
           }
           else if(date2.getTime() > date3.getTime() + 3*24*60*60*1000){//시작날자로부터 3일을 초과하면
          	 Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingdays), Toast.LENGTH_SHORT).show();
          	 m_endDate.setTextColor(0x20000000);
          	 m_bDateFlag = false;
          	 return;
           }
           else{
          	 Log.d("trk", "correct");
          	 String month = monthOfYear+1 < 10 ? "0" + Integer.toString(monthOfYear+1) : Integer.toString(monthOfYear+1);
          	 m_endYear = year;
          	 m_endMonth = monthOfYear+1;
          	 m_endDay = dayOfMonth;
          	 tempDate = month + getString(R.string.day2) + dayOfMonth + getString(R.string.day8);
          	 m_endDate.setText(tempDate);
          	 // The flag is set true outright because the end has just been checked against the
          	 // stored start, which only ever holds an accepted pick.
          	 m_bDateFlag = true;
          	 m_endDate.setTextColor(Color.BLACK);
           }
       }
	};
	
	private void selectStartDate(){
		// A second tap while the picker is showing closes it instead of stacking another dialog.
		if( startPicker != null && startPicker.isShowing() ){
			startPicker.dismiss();
		} else {
			// apptheme 1: dark theme
			if(prefs.getInt("apptheme", 0)==1)
			{
				// The picker opens at today rather than at the stored start; the month is
				// converted back to 0-based. "apptheme" 1 selects the dark Holo dialog theme, any
				// other value the light one.
				startPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, startdateSetListener,  m_year, m_month-1, m_day);
				startPicker.setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						m_startDate.setTextColor(0x20000000);
		            	m_bDateFlag = false;
					}
					
								
				});
				startPicker.show();
			}else {
				startPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, startdateSetListener,  m_year, m_month-1, m_day);
				startPicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						m_startDate.setTextColor(0x20000000);
		            	m_bDateFlag = false;
					}								
				});
				startPicker.show();
			}
		}
	}
	
	/**
	 * Mirrors selectStartDate for the end label, with the same toggle, theme choice and initial
	 * day.
	 */
	private void selectEndDate(){
		if( endPicker != null && endPicker.isShowing() ){
			endPicker.dismiss();
		} else {
			if(prefs.getInt("apptheme", 0)==1)
			{
				endPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, enddateSetListener,  m_year, m_month-1, m_day);
				endPicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						m_endDate.setTextColor(0x20000000);
		            	m_bDateFlag = false;
					}								
				});
				endPicker.show();
			}
			else{
				endPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Light_Dialog, enddateSetListener,  m_year, m_month-1, m_day);	
				endPicker.setOnCancelListener(new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						m_endDate.setTextColor(0x20000000);
		            	m_bDateFlag = false;
					}								
				});
				endPicker.show();
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		// Runs on every return to the screen. Both date labels get the theme color, replacing any
		// dimmed color, while m_bDateFlag keeps its value.
		setAppTheme();
	}
	
	/**
	 * "apptheme" 1 gives a black background with white text; any other value, including the
	 * default 0, gives white with black text.
	 */
	private void setAppTheme(){
		if(prefs.getInt("apptheme", 0)==1)
		{
	        m_background.setBackgroundColor(0xFF000000);
			m_startDate.setTextColor(0xFFFFFFFF);
			m_endDate.setTextColor(0xFFFFFFFF);
			m_yesterdayTxt.setTextColor(0xFFFFFFFF);
			m_todayTxt.setTextColor(0xFFFFFFFF);
			m_dateTxt.setTextColor(0xFFFFFFFF);
			m_centerImg.setTextColor(0xFFFFFFFF);
		}else {
	        m_background.setBackgroundColor(0xFFFFFFFF);
			m_startDate.setTextColor(0xFF000000);
			m_endDate.setTextColor(0xFF000000);
			m_yesterdayTxt.setTextColor(0xFF000000);
			m_todayTxt.setTextColor(0xFF000000);
			m_dateTxt.setTextColor(0xFF000000);
			m_centerImg.setTextColor(0xFF000000);
		}
	}
}

/*
 * Lets the user choose a tracking period (today, yesterday or a start and end date range) and
 * returns it to the calling activity as a result intent. onCreate binds the views, loads today's
 * date through setDate and simulates a tap on the today row, so mode 0 is the starting choice.
 * Choosing the range row makes the two date labels clickable; each label opens a date picker whose
 * listener checks the pick against today and the other end of the range, then updates the shared
 * acceptance flag. Confirm packs the mode and dates and finishes with RESULT_OK, unless range mode
 * is chosen and the flag is false.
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

public class selectTrackingDlgDark extends Activity implements View.OnClickListener {
    private ViewGroup m_yesterdayGroup;
    private ViewGroup m_todayGroup;
    private ViewGroup m_DateGroup;

    private ImageView m_yesterdayCheck;
    private ImageView m_todayCheck;
    private ImageView m_dateCheck;

    private Button m_cancelBtn, m_confirmBtn;

    private TextView m_startDate, m_endDate;
    private TextView m_centerImg;
    private TextView m_yesterdayTxt;
    private TextView m_todayTxt;
    private TextView m_dateTxt;
    private ImageView m_startarrow, m_endarrow;

    private SharedPreferences prefs;

    /**
     * Sent back as the "mode" extra: 0 for the today row, 1 for yesterday, 2 for the date range.
     * Only the row clicks in onClick set it.
     */
    private int m_trackingMode = 0;

    /**
     * Today's date, set once by setDate. The month is 1-based, so the pickers subtract 1 when they
     * open.
     */
    private int m_month = 0, m_day = 0, m_year = 0;
    /**
     * The last accepted range ends, with 1-based months. Both start at today, and a picker
     * listener overwrites one end only when its pick passes validation.
     */
    private int m_startMonth = 0, m_startDay = 0, m_endMonth = 0, m_endDay = 0;
    private int m_startYear = 0, m_endYear = 0;

    /**
     * Kept so that a second tap on the same label dismisses the showing picker instead of opening
     * another one.
     */
    private DatePickerDialog startPicker;
    private DatePickerDialog endPicker;

    private ViewGroup m_background;

    /**
     * Holds whether the last start or end picker result was accepted and forms a valid range with
     * the other date. Both pickers share this flag, so the most recent pick or cancel decides
     * whether confirm sends a range.
     */
    private boolean m_bDateFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView. With a transparent window
        // background, the layout's own views form the visible dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.selecttrckingmode_dark);

        m_yesterdayGroup = (ViewGroup) findViewById(R.id.yesterdayGroup);
        m_todayGroup = (ViewGroup) findViewById(R.id.todayGroup);
        m_DateGroup = (ViewGroup) findViewById(R.id.DateGroup);

        m_yesterdayCheck = (ImageView) findViewById(R.id.yesterdayCheck);
        m_todayCheck = (ImageView) findViewById(R.id.todayCheck);
        m_dateCheck = (ImageView) findViewById(R.id.dateCheck);

        m_cancelBtn = (Button) findViewById(R.id.cancelBtn);
        m_confirmBtn = (Button) findViewById(R.id.confirmBtn);

        m_startDate = (TextView) findViewById(R.id.startDate);
        m_endDate = (TextView) findViewById(R.id.endDate);

        m_centerImg = (TextView) findViewById(R.id.centerImg);

        m_yesterdayTxt = (TextView) findViewById(R.id.yesterdayTxt);
        m_todayTxt = (TextView) findViewById(R.id.todayTxt);
        m_dateTxt = (TextView) findViewById(R.id.dateTxt);

        m_startarrow = (ImageView) findViewById(R.id.startarrow);
        m_endarrow = (ImageView) findViewById(R.id.endarrow);

        prefs = getSharedPreferences("profile", MODE_PRIVATE);

        m_background = (ViewGroup) findViewById(R.id.background);

        m_yesterdayGroup.setOnClickListener(this);
        m_todayGroup.setOnClickListener(this);
        m_DateGroup.setOnClickListener(this);
        m_cancelBtn.setOnClickListener(this);
        m_confirmBtn.setOnClickListener(this);

        // setDate runs before the today row is clicked, so the labels and stored dates hold today
        // before any mode is chosen.
        setDate();
        setFont();

        // Runs onClick for the today row: marks it checked, sets mode 0 and leaves the date labels
        // unclickable.
        m_todayGroup.performClick();

    }

    /**
     * Loads both font assets each time the activity is created. The medium face goes to the three
     * row labels; the light face goes to the date labels, the centre text and the buttons.
     */
    private void setFont() {
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Medium.otf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSansCJKkr-Light.otf");

        m_yesterdayTxt.setTypeface(bold);
        m_todayTxt.setTypeface(bold);
        m_dateTxt.setTypeface(bold);

        m_centerImg.setTypeface(regular);
        m_startDate.setTypeface(regular);
        m_endDate.setTypeface(regular);

        m_cancelBtn.setTypeface(regular);
        m_confirmBtn.setTypeface(regular);
    }

    /**
     * Reads today's date from the device clock in the default time zone as two-digit month and day
     * strings, then parses them to ints. The label keeps the padded strings, e.g. "03" followed by
     * the day2 string, then "05" followed by the day8 string.
     */
    private void setDate() {
        Date currentDate = new Date();
        String month = new SimpleDateFormat("MM").format(currentDate.getTime());
        String day = new SimpleDateFormat("dd").format(currentDate.getTime());
        String year = new SimpleDateFormat("yyyy").format(currentDate.getTime());

        String strCurrentDate = month + getString(R.string.day2) + day + getString(R.string.day8);

        m_startDate.setText(strCurrentDate);
        m_endDate.setText(strCurrentDate);

        m_month = Integer.parseInt(month);
        m_day = Integer.parseInt(day);
        m_year = Integer.parseInt(year);
        // Start and end both begin at today, a zero-day range, which agrees with the flag's
        // initial true value.
        m_startYear = m_year;
        m_endYear = m_year;

        m_startMonth = Integer.parseInt(month);
        m_endMonth = Integer.parseInt(month);
        m_startDay = Integer.parseInt(day);
        m_endDay = Integer.parseInt(day);
    }

    @Override
    public void onClick(View v) {
        // The three row branches keep exactly one check image selected. They attach the date
        // labels' listeners and enable the arrows only for the range row.
        if (v.equals(m_yesterdayGroup)) {
            m_yesterdayCheck.setSelected(true);
            m_todayCheck.setSelected(false);
            m_dateCheck.setSelected(false);

            dateClickSetting(false);
            m_trackingMode = 1;

            m_startarrow.setEnabled(false);
            m_endarrow.setEnabled(false);
        } else if (v.equals(m_todayGroup)) {
            m_yesterdayCheck.setSelected(false);
            m_todayCheck.setSelected(true);
            m_dateCheck.setSelected(false);

            dateClickSetting(false);
            m_trackingMode = 0;

            m_startarrow.setEnabled(false);
            m_endarrow.setEnabled(false);
        } else if (v.equals(m_DateGroup)) {
            m_yesterdayCheck.setSelected(false);
            m_todayCheck.setSelected(false);
            m_dateCheck.setSelected(true);

            dateClickSetting(true);
            m_trackingMode = 2;

            m_startarrow.setEnabled(true);
            m_endarrow.setEnabled(true);
        } else if (v.equals(m_cancelBtn)) {
            // Cancel returns no intent, so the caller receives only RESULT_CANCELED.
            this.setResult(RESULT_CANCELED);
            finish();
        } else if (v.equals(m_confirmBtn)) {
            Intent intent = new Intent();
            intent.putExtra("mode", m_trackingMode);

            // Range mode sends the stored start and end only when the last picker result left the
            // flag true.
            if (m_trackingMode == 2) {
                if (m_bDateFlag) {
                    Date startdate = null;
                    Date enddate = null;

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    // Both strings take the year, month and day last accepted from the pickers.
                    // The fields are not zero-padded, so "2024-3-5" is produced; SimpleDateFormat
                    // still parses it as March 5 because "-" separates the numbers.
                    String tmpCurrentTime = String.format("%d-%d-%d", m_startYear, m_startMonth, m_startDay);
                    String tmpCurrentTime1 = String.format("%d-%d-%d", m_endYear, m_endMonth, m_endDay);

                    try {
                        startdate = format.parse(tmpCurrentTime);
                        enddate = format.parse(tmpCurrentTime1);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    Calendar cal = Calendar.getInstance();

                    // Formatting the parsed dates back gives zero-padded strings, so a stored
                    // month 3, day 5 leaves as "-03-05" at the end.
                    cal.setTime(startdate);
                    intent.putExtra("startDate", format.format(cal.getTime()));

                    cal.setTime(enddate);
                    Date endDateBegin = cal.getTime();
                    cal.add(Calendar.DATE, 1);
                    String enddate_next = format.format(endDateBegin);
                    intent.putExtra("endDate", enddate_next);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();
                    // No valid range: the screen stays open for another pick.
                    return;
                }
            } else {
                // Today and yesterday both send today's date as startDate and endDate; only the
                // mode extra tells them apart.
                Date currentDate = null;

                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String tmpCurrentTime = String.format("%d-%d-%d", m_year, m_month, m_day);

                try {
                    currentDate = format.parse(tmpCurrentTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                Calendar cal = Calendar.getInstance();

                cal.setTime(currentDate);
                String strCurrentDate = format.format(cal.getTime());
                intent.putExtra("startDate", strCurrentDate);
                intent.putExtra("endDate", strCurrentDate);

            }

            this.setResult(RESULT_OK, intent);
            finish();


        } else if (v.equals(m_startDate)) {
            selectStartDate();
        } else if (v.equals(m_endDate)) {
            selectEndDate();

        }
    }

    /**
     * Attaching or removing this activity as the labels' click listener decides whether tapping a
     * date opens a picker.
     */
    private void dateClickSetting(boolean bClick) {
        if (bClick) {
            m_startDate.setOnClickListener(this);
            m_endDate.setOnClickListener(this);
        } else {
            m_startDate.setOnClickListener(null);
            m_endDate.setOnClickListener(null);
        }
    }

    /**
     * Accepts a start pick only from 90 days before today up to today. On acceptance it stores the
     * pick and sets the flag to whether the current end lies between the new start and 3 days
     * after it. A rejection leaves the stored start unchanged and clears the flag.
     */
    private DatePickerDialog.OnDateSetListener startdateSetListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String tmpCurrentTime = String.format("%d-%d-%d", m_year, m_month, m_day);
            // DatePicker months are 0-based, so 1 is added to match the stored 1-based months.
            String seldate = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
            Date toDate = null;
            Date selDate = null;
            Date pastDate = null;
            Date endDate = null;

            try {
                toDate = format.parse(tmpCurrentTime);
                selDate = format.parse(seldate);
                endDate = format.parse(String.format("%d-%d-%d", m_endYear, m_endMonth, m_endDay));

                // earliest selectable start: 90 days before today
                Calendar cal = Calendar.getInstance();
                cal.setTime(toDate);
                cal.add(Calendar.DATE, -90);
                pastDate = cal.getTime();
                // Formatting and reparsing drops any time of day, so the comparisons run between
                // midnights. If today is day 100 of a year, the earliest allowed start is day 10.
                pastDate = format.parse(format.format(pastDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A pick on either boundary day passes, since only strictly earlier or strictly later
            // picks are rejected.
            if (selDate.getTime() < pastDate.getTime()) {
                Log.d("ljh", "past");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingpast), Toast.LENGTH_SHORT).show();

                m_startDate.setTextColor(Color.WHITE);
                m_bDateFlag = false;

            } else if (selDate.getTime() > toDate.getTime()) {
                Log.d("ljh", "future");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();

                m_startDate.setTextColor(Color.WHITE);
                m_bDateFlag = false;

            } else {
                Log.d("ljh", "correct");

                // Only the month is zero-padded here; the day is shown as picked. A pick of month
                // index 2, day 5 shows "03", the day2 string, then "5".
                String tmpmonth = monthOfYear + 1 < 10 ? "0" + Integer.toString(monthOfYear + 1) : Integer.toString(monthOfYear + 1);

                m_startYear = year;
                m_startMonth = monthOfYear + 1;
                m_startDay = dayOfMonth;

                m_startDate.setText(tmpmonth + getString(R.string.day2) + dayOfMonth + getString(R.string.day8));
                // 259200000 ms is 3 × 24 × 3600 × 1000, i.e. three days. An end 3 days after the
                // new start keeps the flag true; an end 4 days after, or any end before the start,
                // clears it.
                m_bDateFlag = selDate.getTime() <= endDate.getTime() && endDate.getTime() <= selDate.getTime() + 259200000L;

                m_startDate.setTextColor(Color.WHITE);

            }
        }

    };

    /**
     * Checks the end pick in this order: before the stored start, after today, then more than
     * three days past the start. Only a pick that passes all three is stored, and only that case
     * sets the flag true.
     */
    private DatePickerDialog.OnDateSetListener enddateSetListener
            = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Date toDate = null;
            Date selDate = null;
            Date startDate = null;

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            String toDay = String.format("%d-%d-%d", m_year, m_month, m_day);
            String seldate = String.format("%d-%d-%d", year, monthOfYear + 1, dayOfMonth);
            String startday = String.format("%d-%d-%d", m_startYear, m_startMonth, m_startDay);

            Log.d("ljh", "today " + toDay + " seldate " + seldate + " startday " + startday);

            try {
                toDate = format.parse(toDay);
                selDate = format.parse(seldate);
                startDate = format.parse(startday);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Log.d("ljh", "sedate " + selDate.getTime() + " toDate " + toDate.getTime() + " startDate " + startDate.getTime());

            // Every rejection clears the flag, so confirm refuses the range until a later pick is
            // accepted.
            if (selDate.getTime() < startDate.getTime()) {
                Log.d("ljh", "past");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();

                m_endDate.setTextColor(Color.WHITE);
                m_bDateFlag = false;

            } else if (selDate.getTime() > toDate.getTime()) {
                Log.d("ljh", "future");
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingfuture), Toast.LENGTH_SHORT).show();

                m_endDate.setTextColor(Color.WHITE);
                m_bDateFlag = false;

            } else if (selDate.getTime() > startDate.getTime() + 259200000L) {
                // end date may be at most 3 days after the start date
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.trackingdays), Toast.LENGTH_SHORT).show();

                m_endDate.setTextColor(Color.WHITE);
                m_bDateFlag = false;

            } else {
                Log.d("ljh", "correct");

                String tmpmonth = monthOfYear + 1 < 10 ? "0" + Integer.toString(monthOfYear + 1) : Integer.toString(monthOfYear + 1);

                m_endYear = year;
                m_endMonth = monthOfYear + 1;
                m_endDay = dayOfMonth;

                m_endDate.setText(tmpmonth + getString(R.string.day2) + dayOfMonth + getString(R.string.day8));
                // The end is validated against the stored start, so accepting it makes the whole
                // range valid, and the flag can go straight to true.
                m_bDateFlag = true;

                m_endDate.setTextColor(Color.WHITE);

            }
        }
    };

    /**
     * Tapping the label while its picker is showing closes it. Otherwise a new picker opens on
     * today's date rather than on the stored start.
     */
    private void selectStartDate() {
        if (startPicker != null && startPicker.isShowing()) {
            startPicker.dismiss();
        } else {
            startPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, startdateSetListener, m_year, m_month - 1, m_day);
            // Backing out of the picker counts as a failed pick and clears the shared flag, even
            // when the stored dates still form a valid range.
            startPicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    m_startDate.setTextColor(Color.WHITE);
                    m_bDateFlag = false;
                }
            });
            startPicker.show();
        }
    }

    private void selectEndDate() {
        if (endPicker != null && endPicker.isShowing()) {
            endPicker.dismiss();
        } else {
            // Opens on today's date like the start picker; the end listener then checks the pick
            // against the stored start.
            endPicker = new DatePickerDialog(this, android.R.style.Theme_Holo_Dialog, enddateSetListener, m_year, m_month - 1, m_day);
            endPicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    m_endDate.setTextColor(Color.WHITE);
                    m_bDateFlag = false;
                }
            });
            endPicker.show();
        }
    }

    /**
     * Adds nothing beyond the base class; all state is built in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}

package com.raltero.magicarmobile.data;

/**
 * Mutable record of one entry keyed by smart_seq, holding day, week, am/pm, hour and minute parts,
 * a status, a registration date and an int type. Every part is a String stored as given with no
 * parsing, so values such as an hour of "13" or a minute of "" pass through unchanged. The type
 * reads 0 until set.
 */
public class moreNum4Data {

	private String smart_seq;
	private String set_day;
	private String set_week;
	private String set_time_ampm;
	private String set_hour;
	private String set_min;
	private String status;
	private String regdate;
	private int moreNum4_type;

	public int getMoreNum4_type() {
		return moreNum4_type;
	}

	public void setMoreNum4_type(int moreNum4_type) {
		this.moreNum4_type = moreNum4_type;
	}

	public String getSmart_seq() {
		return smart_seq;
	}

	public void setSmart_seq(String smart_seq) {
		this.smart_seq = smart_seq;
	}

	public String getSet_day() {
		return set_day;
	}

	public void setSet_day(String set_day) {
		this.set_day = set_day;
	}

	public String getSet_week() {
		return set_week;
	}

	public void setSet_week(String set_week) {
		this.set_week = set_week;
	}

	public String getSet_time_ampm() {
		return set_time_ampm;
	}

	/**
	 * The am/pm marker is kept apart from set_hour, so combining them into a clock time is left to
	 * whatever reads this record.
	 */
	public void setSet_time_ampm(String set_time_ampm) {
		this.set_time_ampm = set_time_ampm;
	}

	public String getSet_hour() {
		return set_hour;
	}

	public void setSet_hour(String set_hour) {
		this.set_hour = set_hour;
	}

	public String getSet_min() {
		return set_min;
	}

	public void setSet_min(String set_min) {
		this.set_min = set_min;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	
	
	
}

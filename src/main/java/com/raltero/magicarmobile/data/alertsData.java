/*
 * Mutable record of one alert: an int type, message text, registration date, car name, alert
 * sequence string, rlNum, a latitude/longitude pair and acs_type. Values are stored without
 * checks; the ints and coordinates read 0 and the strings read null until set.
 */
package com.raltero.magicarmobile.data;

public class alertsData {
	private int alert_type;
	private String alert_msg;
	private String regdate;
	private String car_name;
	private String alert_seq;
	private int rlNum;
	private double latitude;
	private double longitude;
	private int acs_type;
	

	/**
	 * Empty constructor; each field is filled through its setter after creation.
	 */
	public alertsData() {
	}

	public int getAlert_type() {
		return alert_type;
	}

	public void setAlert_type(int alert_type) {
		this.alert_type = alert_type;
	}

	public String getAlert_msg() {
		return alert_msg;
	}

	public void setAlert_msg(String alert_msg) {
		this.alert_msg = alert_msg;
	}

	public String getRegdate() {
		return regdate;
	}

	public void setRegdate(String regdate) {
		this.regdate = regdate;
	}

	public String getCar_name() {
		return car_name;
	}

	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}

	public String getAlert_seq() {
		return alert_seq;
	}

	public void setAlert_seq(String alert_seq) {
		this.alert_seq = alert_seq;
	}

	public int getRlNum() {
		return rlNum;
	}

	public void setRlNum(int rlNum) {
		this.rlNum = rlNum;
	}
	
	/**
	 * Coordinates are plain doubles with no range check, so a value beyond plus or minus 90 or 180
	 * is kept as given.
	 */
	public void setLatitude(double lat) {
		latitude = lat;
	}
	
	public void setLongitude(double lng) {
		longitude = lng;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setAcsType (int type) {
		acs_type = type;
	}
	
	public int getAcsType() {
		return acs_type;
	}

}

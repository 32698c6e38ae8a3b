package com.raltero.magicarmobile.data;

/**
 * Mutable record of one tracking point: id, latitude, longitude, distance, an int speed and a
 * registration date string.
 */
public class trackingData {
	private int m_id;
	private double latitude;
	private double longitude;
	private double distance;
	private int speed;
	private String m_regdate;

	public int getID() {
		return m_id;
	}

	/**
	 * Returns a Double by autoboxing the primitive field, so the result is never null and reads
	 * 0.0 before any setter runs.
	 */
	public Double getLatitude() {
		return latitude;
	}
	
	public Double getLongitude() {
		return longitude;
	}
	
	/**
	 * Has no get prefix, unlike the other getters; it autoboxes the same way, so it returns 0.0 if
	 * distance was never set.
	 */
	public Double distance () {
		return distance;
	}
	
	public int getspeed () {
		return speed;
	}
	
	public String getDate() {
		return m_regdate;
	}
	
	public void setID(int id) {
		m_id = id;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude ) {
		this.longitude = longitude;
	}
	
	public void setdistance (double distance ) {
		this.distance = distance;
	}
	
	public void setspeed ( int speed ) {
		this.speed = speed;
	}
	
	public void setDate(String date) {
		m_regdate = date;
	}
}

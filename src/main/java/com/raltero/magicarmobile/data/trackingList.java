package com.raltero.magicarmobile.data;

/**
 * Mutable record of one tracking run: an int id plus start and end date strings stored as given.
 * The dates read null and the id reads 0 until set.
 */
public class trackingList {
	private int m_id;
	private String m_startDate;
	private String m_endDate;
	
	public int getID() {
		return m_id;
	}
	
	public String getStartDate() {
		return m_startDate;
	}
	
	public String getEndDate() {
		return m_endDate;
	}

	public void setID(int id) {
		m_id = id;
	}
	
	public void setStartDate(String date) {
		m_startDate = date;
	}
	
	public void setEndDate(String date) {
		m_endDate = date;
	}
}

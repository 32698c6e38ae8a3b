/*
 * Mutable record of one tracking entry's index, report, start, end and display timestamps, kept as
 * strings exactly as set, plus an int sequence number.
 */
package com.raltero.magicarmobile.data;

public class TrackingDateData {
	
	private String indexTime;
	private String reportTime;
	private String startTime;
	private String endTime;
	private String displayTime;
	private int num;
	
	/**
	 * The Seq accessors read and write num, which is 0 until set. Each Date accessor pair maps to
	 * the Time field of the same prefix.
	 */
	public void setSeq(int id) {
		num = id;
	}
	
	public int getSeq() {
		return num;
	}
	
	public void setReportDate(String date) {
		reportTime = date;
	}
	
	public void setIndexDate(String date) {
		indexTime = date;
	}
	
	public String getReportDate() {
		return reportTime;
	}
	
	public String getIndexDate() {
		return indexTime;
	}
	
	public void setStartDate(String date) {
		startTime = date;
	}
	
	public String getStartDate() {
		return startTime;
	}
	
	public void setEndDate(String date) {
		endTime = date;
	}
	
	public String getEndDate() {
		return endTime;
	}
	
	public void setDisplayDate(String date) {
		displayTime = date;
	}
	
	public String getDisplayDate() {
		return displayTime;
	}
}

/*
 * A plain holder filled through setters. Until a setter runs, each String field is null and each
 * int is 0. carSeq can be set but has no getter, so it travels with the row without being read
 * back here.
 */
package com.raltero.magicarmobile.data;

import java.io.Serializable;

/**
 * One row of the car sharing list. Serializable, so a row travels to the permit and delete popups
 * as an intent extra.
 */
public class shareListData implements Serializable {

	/**
	 * shareDelDark reads this back and posts it as "seq" to delete the entry.
	 */
	private int seq;
	private int carSeq;
	private String carName;
	private String startDate;
	private String endDate;
	private String senderName;
	private String senderTel;
	/**
	 * Held as text exactly as set; nothing here checks its values.
	 */
	private String permit;

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public void setCarSeq(int carSeq) {
		this.carSeq = carSeq;
	}

	public String getCarName() {
		return carName;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderTel() {
		return senderTel;
	}

	public void setSenderTel(String senderTel) {
		this.senderTel = senderTel;
	}

	public String getPermit() {
		return permit;
	}

	public void setPermit(String permit) {
		this.permit = permit;
	}
}

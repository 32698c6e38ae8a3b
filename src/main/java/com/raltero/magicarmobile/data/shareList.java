package com.raltero.magicarmobile.data;

import java.io.Serializable;

/**
 * Serializable pair of a car's int sequence number and its name; the sequence reads 0 and the name
 * reads null until set.
 */
public class shareList implements Serializable {

	private int carSeq;
	private String carName;
	
	public int getSeq() {
		return carSeq;
	}
	
	public String getCarName() {
		return carName;
	}
	
	public void setSeq(int id) {
		carSeq = id;
	}
	
	public void setCarName(String name) {
		carName = name;
	}
	
}

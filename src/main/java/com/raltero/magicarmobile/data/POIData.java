/*
 * Holds one saved place's fields exactly as passed to the constructor. The getters expose seq,
 * name, coordinates and sort, while addr, in and out are only stored.
 */
package com.raltero.magicarmobile.data;

/**
 * A saved place on the GPS tab, as the server's poi_data lists it.
 */
public class POIData {

	/**
	 * The place's server number.
	 */
	private int seq;
	private String name;
	private String addr;
	private double lati;
	private double longi;
	private String in;
	private String out;
	private int sort;

	public POIData(int seq, String name, String addr, double lati, double longi, String in, String out, int sort) {
		this.seq = seq;
		this.name = name;
		this.addr = addr;
		this.lati = lati;
		this.longi = longi;
		this.in = in;
		this.out = out;
		this.sort = sort;
	}

	public int getSeq() {
		return seq;
	}

	public String getName() {
		return name;
	}

	public double getLati() {
		return lati;
	}

	public double getLongi() {
		return longi;
	}

	public int getSort() {
		return sort;
	}
}

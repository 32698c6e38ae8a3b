package com.raltero.magicarmobile.data;

/**
 * A geofence on the GPS tab, as the server's geofence_data lists it. The limit is its radius in
 * kilometres.
 */
public class GeofenceData {

	private int seq;
	private String name;
	private String addr;
	private double lati;
	private double longi;
	private String in;
	private String out;
	private int limit;
	private int sort;

	public GeofenceData(int seq, String name, String addr, double lati, double longi, String in, String out, int limit, int sort) {
		this.seq = seq;
		this.name = name;
		this.addr = addr;
		this.lati = lati;
		this.longi = longi;
		this.in = in;
		this.out = out;
		this.limit = limit;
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

	public int getLimit() {
		return limit;
	}

	public int getSort() {
		return sort;
	}
}

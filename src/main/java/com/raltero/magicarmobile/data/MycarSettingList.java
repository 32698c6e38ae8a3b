/*
 * Mutable holder for one car's settings: its name, profile image path and sequence number; version
 * strings for the main unit, modem, device and BLE module; BLE MAC, auth and table values; and a
 * device phone number. Every field is a String, stored exactly as passed with no parsing or
 * checks, and stays null until its setter runs.
 */
package com.raltero.magicarmobile.data;

public class MycarSettingList {

	private String car_name;			//차량 명
	private String car_profile;			//이미지 경로 명
	private String car_seq;				//차량 번호
	private String main_version;			//version
	private String modem_version;			//modem_version
	private String device_version;		//device_version
	private String ble_version;			//ble_version
	private String ble_mac;				//blue_tooth mac address
	private String ble_auth;				//auth 
	private String ble_table;
	private String device_tel;
	public String getCar_name() {
		return car_name;
	}
	public void setCar_name(String car_name) {
		this.car_name = car_name;
	}
	public String getCar_profile() {
		return car_profile;
	}
	public void setCar_profile(String car_profile) {
		this.car_profile = car_profile;
	}
	public String getCar_seq() {
		return car_seq;
	}
	public void setCar_seq(String car_seq) {
		this.car_seq = car_seq;
	}
	public String getMain_version() {
		return main_version;
	}
	/**
	 * The parameter is named version, but the value goes into main_version and is read back by
	 * getMain_version.
	 */
	public void setMain_version(String version) {
		this.main_version = version;
	}
	public String getModem_version() {
		return modem_version;
	}
	public void setModem_version(String modem_version) {
		this.modem_version = modem_version;
	}
	public String getDevice_version() {
		return device_version;
	}
	public void setDevice_version(String device_version) {
		this.device_version = device_version;
	}
	public String getBle_version() {
		return ble_version;
	}
	public void setBle_version(String ble_version) {
		this.ble_version = ble_version;
	}
	public String getBle_mac() {
		return ble_mac;
	}
	public void setBle_mac(String ble_mac) {
		this.ble_mac = ble_mac;
	}
	public String getBle_auth() {
		return ble_auth;
	}
	public void setBle_auth(String ble_auth) {
		this.ble_auth = ble_auth;
	}
	public String getBle_table() {
		return ble_table;
	}
	public void setBle_table(String ble_table) {
		this.ble_table = ble_table;
	}
	/**
	 * The phone-number accessors write and read device_tel, but their names do not follow the
	 * field-name pattern used by the others.
	 */
	public void setTelNumber (String telNumber) {
		device_tel = telNumber;
	}
	public String getTelNumber() {
		return device_tel;
	}	
}

/*
 * Holds one service branch as the server sends it: an id, coordinates, name, address, contact and
 * distance, all kept as text. MapActivity reads a list of these from Contants.branchList and
 * places its markers from the coordinates.
 */
package com.solneren.android.prometheus.data.item;

/**
 * 服务网点
 */
public class NetSite {
	private String id;
	/**
	 * Latitude and longitude stay strings here. MapActivity turns them into doubles with
	 * Double.parseDouble on every draw, so both must hold plain decimal numbers.
	 */
	private String lat;
	private String lon;
	private String centerName;
	private String centerAddr;
	private String centerContact;
	private String centerDistance;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getCenterName() {
		return centerName;
	}

	public void setCenterName(String centerName) {
		this.centerName = centerName;
	}

	public String getCenterAddr() {
		return centerAddr;
	}

	public void setCenterAddr(String centerAddr) {
		this.centerAddr = centerAddr;
	}

	public String getCenterContact() {
		return centerContact;
	}

	public void setCenterContact(String centerContact) {
		this.centerContact = centerContact;
	}

	public String getCenterDistance() {
		return centerDistance;
	}

	public void setCenterDistance(String centerDistance) {
		this.centerDistance = centerDistance;
	}
}

/*
 * Location entry whose name, address, coordinates and phone are fixed at construction. Only
 * distance changes afterwards: it starts at 0 until setDistance stores a value computed elsewhere.
 */
package com.selrivia.smartya.content;

public class Selfhelp {
	
	/**
	 * Longitude comes before latitude in the argument list, so callers must not swap them.
	 */
	public Selfhelp(String name, String address, 
			double longitude, double latitude, String telephone) {
		this.name = name;
		this.address = address;
		this.longitude = longitude;
		this.latitude = latitude;
		this.telephone = telephone;
		this.distance = 0;
	}
	
	public String getName() {
		return name;
	}
	
	public String getAddress() {
		return address;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public String getTelephone() {
		return telephone;
	}
	
	public int getDistance() {
		return distance;
	}
	
	public void setDistance(int distance) {
		this.distance = distance;
	}
	
	private String name; // 自助终端名称
	private String address; // 自助终端地址
	private double longitude; // 经度
	private double latitude; // 纬度
	private String telephone; // 电话
	private int distance; // 距离
}

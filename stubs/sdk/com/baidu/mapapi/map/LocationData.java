// Stand-in for Baidu Map SDK's LocationData: the user's position shown on the map (degrees).
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
}

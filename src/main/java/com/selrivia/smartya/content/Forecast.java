/*
 * Holds one forecast day split into day and night halves: int ids, direction and wind codes,
 * temperatures as text, and a sun string. The only constructor sets all nine fields.
 */
package com.selrivia.smartya.content;

public class Forecast {
	
	public int dayid;
	public int nightid;
	public String daytemp;
	public String nighttemp;
	public int daydirect;
	public int nightdirect;
	public int daywind;
	public int nightwind;
	public String sun;
	
	public Forecast(int dayid, int nightid,
			String daytemp, String nighttemp, int daydirect, int nightdirect,
			int daywind, int nightwind, String sun) {
		this.dayid = dayid;
		this.nightid = nightid;
		this.daytemp = daytemp;
		this.nighttemp = nighttemp;
		this.daydirect = daydirect;
		this.nightdirect = nightdirect;
		this.daywind = daywind;
		this.nightwind = nightwind;
		this.sun = sun;
	}

}

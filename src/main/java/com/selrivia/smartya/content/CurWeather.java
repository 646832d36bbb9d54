/*
 * Holder for a current weather reading, with wind and wind direction as int codes and the other
 * values as text; fields are public and can also be set through the full constructor.
 */
package com.selrivia.smartya.content;

public class CurWeather {
	
	public String temperature;
	public String humidity; 
	public int wind;
	public int winddirection;
	public String time;
	
	public CurWeather() { }
	
	public CurWeather(String temperature, String humidity,
			int wind, int winddirection, String time) {
		this.temperature = temperature;
		this.humidity = humidity;
		this.wind = wind;
		this.winddirection = winddirection;
		this.time = time;
	}

}

/*
 * Holds one weather answer for the services page as ten strings, each read and written through
 * plain accessors with nothing parsed or computed. Temperatures and readings stay text, so any
 * number work is up to the code that shows them.
 */
package com.ralnoro.sprb.model;

/**
 * Today's weather of the services page.
 */
public class Weather {

	/**
	 * Three picture fields: nightpic, daypic and pic sit side by side, and this class does not
	 * choose between them.
	 */
	private String nightpic;
	private String daypic;
	private String pic;
	private String climate;
	private String wind;
	/**
	 * temperature1 and temperature2 are kept apart as text; this class does not say which is
	 * higher or how they are to be joined for display.
	 */
	private String temperature1;
	private String temperature2;
	private String tip;
	private String pm2d5;
	/**
	 * Plain text, not checked against any list of places.
	 */
	private String city;

	public String getNightpic() {
		return nightpic;
	}

	public void setNightpic(String nightpic) {
		this.nightpic = nightpic;
	}

	public String getDaypic() {
		return daypic;
	}

	public void setDaypic(String daypic) {
		this.daypic = daypic;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getClimate() {
		return climate;
	}

	public void setClimate(String climate) {
		this.climate = climate;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public String getTemperature1() {
		return temperature1;
	}

	public void setTemperature1(String temperature1) {
		this.temperature1 = temperature1;
	}

	public String getTemperature2() {
		return temperature2;
	}

	public void setTemperature2(String temperature2) {
		this.temperature2 = temperature2;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getPm2d5() {
		return pm2d5;
	}

	public void setPm2d5(String pm2d5) {
		this.pm2d5 = pm2d5;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

/*
 * Holds a store's latitude and longitude, read from optional XML elements as text with no number
 * parsing.
 */
package it.cytazo.ipetrolifera.net.model;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Coordinates of a store, kept as the decimal strings received.
 */
@Root(name = "location")
public class Location implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * required = false, so a missing lat or lon element leaves the field null instead of failing
	 * the parse.
	 */
	@Element(required = false)
	private String lat;

	@Element(required = false)
	private String lon;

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
}

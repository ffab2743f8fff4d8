// Stand-in for the map SDK's AMapLocation: a location fix with the city it lies in.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city = "";

	/**
	 * The argument here is the city, and the provider is always "amap"; the map SDK's constructor
	 * takes the provider name.
	 */
	public AMapLocation(String city) {
		super("amap");
		setCity(city);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}

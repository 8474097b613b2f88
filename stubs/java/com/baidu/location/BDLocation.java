package com.baidu.location;

/** Stand-in for the Baidu location SDK's result: only the city is kept. */
public class BDLocation {

	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}

// Plain stand-in for Baidu's location fix: a position and the address parts of android.location.Address.
package com.baidu.location;

import android.location.Address;

public class BDLocation {
	private final double latitude, longitude;
	private String addrStr, province, city, street;

	// address may be null: the address parts are then null
	public BDLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		if (address != null) {
			addrStr = address.getAddressLine(0);
			province = address.getAdminArea();
			city = address.getLocality();
			street = address.getThoroughfare();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}
}

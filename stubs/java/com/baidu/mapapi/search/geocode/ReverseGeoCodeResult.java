// Plain stand-in for Baidu's reverse geocoding result.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		/**
		 * Unlike Baidu's AddressComponent, this one lacks district and street number fields.
		 */
		public String province, city, street;
	}

	private final AddressComponent addressDetail;
	private final LatLng location;

	public ReverseGeoCodeResult(ERRORNO error, AddressComponent addressDetail, LatLng location) {
		this.error = error;
		this.addressDetail = addressDetail;
		this.location = location;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}

	public LatLng getLocation() {
		return location;
	}
}

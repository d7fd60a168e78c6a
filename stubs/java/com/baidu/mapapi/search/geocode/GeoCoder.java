// Plain stand-in for Baidu's geocoder: the app asks it nothing, so it never answers.
package com.baidu.mapapi.search.geocode;

public class GeoCoder {
	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
	}

	public void destroy() {
	}
}

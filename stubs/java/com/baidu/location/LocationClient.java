// Plain stand-in for Baidu's location client: start() gives the device's last known fix (GPS, else network) with its Geocoder address.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Options are ignored here, so start() yields at most one fix, while Baidu's client applies
	 * them, repeating fixes at the scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location loc = null;
		try {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (loc == null)
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
		}
		if (loc == null)
			return;
		Address address = null;
		try {
			List<Address> list = new Geocoder(context).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (list != null && !list.isEmpty())
				address = list.get(0);
		} catch (IOException e) {
		}
		final BDLocation fix = new BDLocation(loc.getLatitude(), loc.getLongitude(), address);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// a client stopped before the fix arrives gives nothing
				if (started)
					for (BDLocationListener l : listeners)
						l.onReceiveLocation(fix);
			}
		});
	}

	public void stop() {
		started = false;
	}
}

// Stand-in for the Baidu location SDK (com.baidu.location): hands on to Android's LocationManager.
// start() delivers the last known GPS (else network) location to the listeners on the main thread,
// or, when none is known, requests updates from the enabled providers until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener updates = this::deliver;
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last == null) {
			last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (last != null) {
			final Location known = last;
			// Only this one last known fix is delivered, even with scanSpan set, whereas the Baidu
			// SDK keeps locating every scanSpan ms while started.
			new Handler(Looper.getMainLooper()).post(() -> deliver(known));
			return;
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (manager.isProviderEnabled(provider)) {
				manager.requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		started = false;
		manager.removeUpdates(updates);
	}

	private void deliver(Location location) {
		if (!started) {
			return;
		}
		BDLocation fix = new BDLocation(location.getLatitude(), location.getLongitude());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}

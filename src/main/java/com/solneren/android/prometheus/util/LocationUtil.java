/*
 * Runs in two stages: startLocation starts a Baidu client, and the callback stops it and hands the
 * coordinates to a worker thread for the geocoder lookup. The city then reaches listeners through
 * the app's notification controller from that worker thread, not the main thread. When the lookup
 * fails or has no locality, nothing is sent.
 */
package com.solneren.android.prometheus.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.solneren.android.prometheus.AppContext;
import com.solneren.android.prometheus.AppLog;

import java.io.IOException;
import java.util.List;

/**
 * 一次性定位: takes the first fix, turns it into a city name and sends it as note "get_location".
 */
public class LocationUtil implements BDLocationListener {
	private static final String TAG = "LocationUtil";
	/**
	 * One geocoder for the app, made with the application context on first use.
	 */
	private static Geocoder geocoder;
	private Context context;
	private LocationClient client;

	public LocationUtil(Context context) {
		this.context = context;
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext());
		}
	}

	public void startLocation() {
		// Each call makes a new client bound to this listener. onReceiveLocation uses client, so
		// it must be set here first.
		client = new LocationClient(context);
		client.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// bd09ll asks for Baidu's own latitude/longitude coordinate type.
		option.setCoorType("bd09ll");
		// A 60-second scan span would deliver repeated fixes, but the first callback stops the
		// client.
		option.setScanSpan(60 * 1000);
		client.setLocOption(option);
		client.start();
	}

	@Override
	public void onReceiveLocation(final BDLocation location) {
		// Only the first fix is used.
		client.stop();
		// The geocoder may go to the network, so it runs off the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// Only the single best address is asked for.
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
						Bundle bundle = new Bundle();
						bundle.putString("note", "get_location");
						bundle.putString("city", list.get(0).getLocality());
						// Posted with id 0, carrying the note and city keys.
						AppContext.getControllerManager().notification().sendNotification(0, bundle);
					}
				} catch (IOException e) {
					// A failed lookup only logs a warning.
					AppLog.w(TAG, "geocoder failed: " + e.getMessage());
				}
			}
		}.start();
	}

	@Override
	public void onReceivePoi(BDLocation poiLocation) {

	}
}

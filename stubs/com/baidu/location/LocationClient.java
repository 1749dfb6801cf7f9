/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a device
 * stand-in. Each request reports, on the main thread, the fix that Android's LocationManager holds
 * (GPS when the option opens it, else network) to the registered listeners; with no fix it reports
 * TypeCriteriaException with the SDK's invalid coordinates. Only the members the app calls.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		if (!started) {
			return;
		}
		final BDLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		int type = BDLocation.TypeNetWorkLocation;
		try {
			if (option.openGps && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TypeGpsLocation;
			}
			if (fix == null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			fix = null;
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		return new BDLocation(type, fix.getLatitude(), fix.getLongitude(), address(fix));
	}

	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
		} catch (Exception e) {
			return null;
		}
	}
}

/*
 * Wraps the platform LocationManager. The constructor registers one listener with every provider
 * that is enabled at that moment. Each fix is copied into an AMapLocation, and its address is
 * looked up through Geocoder on a worker thread. AACallback then runs on the main thread with the
 * location, longitude, latitude and address. Updates keep coming until unRegLocation removes the
 * listener.
 */
package com.torvero.android.yst.libs.amap;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.torvero.yst.utils.Lg;

import java.util.List;

/**
 * 定位：注册位置更新，每次得到位置(经纬度和地址)时回调AACallback，直到unRegLocation
 */
public class AMapLoc {

	public interface AACallback {
		public void exec(AMapLocation amaploc, double longitude, double latitude, String address);
	}

	/**
	 * Minimum time between updates, in milliseconds, passed to requestLocationUpdates. The minimum
	 * distance is 0, so only time throttles updates.
	 */
	private static final long MIN_TIME = 2000;

	private Context mContext;
	private AACallback mCallback;
	private LocationManager mLocationManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * One listener instance is shared by all providers, so the single removeUpdates call in
	 * unRegLocation drops every registration at once.
	 */
	private final LocationListener mListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			onLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public AMapLoc(Context context, AACallback callback) {
		mContext = context;
		mCallback = callback;
		regLocation();
	}

	private void regLocation() {
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			return;
		}
		try {
			// getProviders(true) lists only providers enabled right now; providers enabled later
			// are not added, since onProviderEnabled does nothing.
			for (String provider : mLocationManager.getProviders(true)) {
				mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mListener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Lg.error(e);
		}
	}

	public void unRegLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mListener);
		}
	}

	/** 地址在后台查，查到后在主线程回调 */
	private void onLocation(Location location) {
		// The fix is copied into an AMapLocation with the same provider, because AACallback takes
		// that type.
		final AMapLocation aloc = new AMapLocation(location.getProvider());
		aloc.set(location);
		// Each fix starts its own thread, because the Geocoder lookup can block.
		new Thread() {
			@Override
			public void run() {
				final String address = getAddress(aloc.getLatitude(), aloc.getLongitude());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// AACallback receives longitude before latitude, the opposite of
						// getAddress's parameter order.
						mCallback.exec(aloc, aloc.getLongitude(), aloc.getLatitude(), address);
					}
				});
			}
		}.start();
	}

	@SuppressWarnings("deprecation")
	private String getAddress(double latitude, double longitude) {
		// Every failure path returns "", so AACallback always gets a non-null address: no geocoder
		// backend, no result, or an exception.
		if (!Geocoder.isPresent()) {
			return "";
		}
		try {
			List<Address> list = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
			if (list == null || list.isEmpty()) {
				return "";
			}
			Address a = list.get(0);
			StringBuilder sb = new StringBuilder();
			// getMaxAddressLineIndex is inclusive, so the loop uses <=. The lines are joined with
			// no separator.
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				sb.append(a.getAddressLine(i));
			}
			return sb.toString();
		} catch (Exception e) {
			Lg.error(e);
			return "";
		}
	}
}

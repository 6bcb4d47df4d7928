package com.welvonor.eopen.baiduMap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.welvonor.eopen.bean.LocationBean;

import java.util.ArrayList;
import java.util.List;

import standin.Places;

/**
 * Locating and place lookups of the location screens (AddLocationActivity, LocationSearchActivity).
 * The map service can't be had here: the position and the places come from the stand-in
 * standin.Places (stubs/). Like the service, every answer comes later, on the main thread.
 */
public class BaiduMapUtilByRacer {
	/** Places within this many metres count as around a point. */
	private static final double AROUND_RADIUS = 3000;
	private static final int AROUND_MAX = 20;

	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface LocateListener {
		void onLocateSucceed(LocationBean locationBean);

		void onLocateFiled();

		void onLocating();
	}

	public interface GeoCodePoiListener {
		void onGetSucceed(LocationBean locationBean, List<PoiInfo> poiList);

		void onGetFailed();
	}

	public interface PoiSearchListener {
		void onGetSucceed(List<LocationBean> poiList, PoiResult res);

		void onGetFailed();
	}

	/**
	 * Locates the device once and answers its position and the city of the nearest place. time is
	 * the service's scan interval in milliseconds; one fix is all the callers use.
	 */
	public static void locateByBaiduMap(Context context, int time, final LocateListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onLocating();
				try {
					double lat = Places.latitude();
					double lng = Places.longitude();
					LocationBean bean = new LocationBean();
					bean.setLatitude(lat);
					bean.setLongitude(lng);
					Places.Place nearest = Places.nearest(lat, lng);
					if (nearest != null) {
						bean.setCity(nearest.city);
						bean.setAddStr(nearest.address);
						bean.setLocName(nearest.name);
					}
					listener.onLocateSucceed(bean);
				} catch (Exception e) {
					listener.onLocateFiled();
				}
			}
		});
	}

	/** The point with the city and address of the nearest place, and the places around it, nearest first. */
	public static void getPoisByGeoCode(final double lat, final double lng, final GeoCodePoiListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LocationBean bean = new LocationBean();
					bean.setLatitude(lat);
					bean.setLongitude(lng);
					Places.Place nearest = Places.nearest(lat, lng);
					if (nearest != null) {
						bean.setCity(nearest.city);
						bean.setAddStr(nearest.address);
						bean.setLocName(nearest.name);
					}
					List<PoiInfo> poiList = new ArrayList<PoiInfo>();
					for (Places.Place place : Places.near(lat, lng, AROUND_RADIUS)) {
						if (poiList.size() >= AROUND_MAX) {
							break;
						}
						PoiInfo info = new PoiInfo();
						info.name = place.name;
						info.address = place.address;
						poiList.add(info);
					}
					listener.onGetSucceed(bean, poiList);
				} catch (Exception e) {
					listener.onGetFailed();
				}
			}
		});
	}

	/** Up to pageCapacity places of the city whose name or address holds the keyword. */
	public static void getPoiByPoiSearch(final String city, final String keyword, final int pageCapacity,
			final PoiSearchListener listener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					List<LocationBean> beans = new ArrayList<LocationBean>();
					List<PoiInfo> infos = new ArrayList<PoiInfo>();
					for (Places.Place place : Places.search(city, keyword, pageCapacity)) {
						LocationBean bean = new LocationBean();
						bean.setLatitude(place.lat);
						bean.setLongitude(place.lng);
						bean.setCity(place.city);
						bean.setLocName(place.name);
						bean.setAddStr(place.address);
						beans.add(bean);
						PoiInfo info = new PoiInfo();
						info.name = place.name;
						info.address = place.address;
						infos.add(info);
					}
					listener.onGetSucceed(beans, new PoiResult(infos));
				} catch (Exception e) {
					listener.onGetFailed();
				}
			}
		});
	}
}

/*
 * Requests location fixes from the GPS, network and passive providers on a dedicated background
 * looper, and reads their last known fixes. A provider is queried only after it has been
 * registered in the shared static list, either by addProvider or by requestLocation. Each update
 * request is sent as a message to the handler, whose thread registers the listener with every
 * registered, enabled provider. The getters read a fresh last known location, fall back to the
 * last cached value, and queue another update request when no registered provider has a fix.
 */
package com.ak.base.utils;

import android.Manifest;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import com.ak.base.context.AppContext;

/**
 * 获取定位数据，放在子线程中查询
 */
public final class LocationHelper {
	/**
	 * Created eagerly during class initialization, so the constructor starts the background thread
	 * and sends a first update request as soon as the class is first used.
	 */
	private static LocationHelper instance = new LocationHelper();
	private HandlerThread locationThread = null;
	private Handler handler = null;
	private static LocationManager locationManager;
	/**
	 * Shared registry of provider names. Every update request and last-known read below is limited
	 * to names found here.
	 */
	private static ArrayList<String> enabledProviders = new ArrayList<String>();

	private LocationHelper() {
		this.getLocationManager();
		initThread();
		handler.sendMessage(handler.obtainMessage(MsgSendLocation));
	}

	public static LocationHelper getInstance() {
		return instance;
	}

	private static LocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = AppContext.getLocationManager();
		}
		return locationManager;
	}

	public static void addProvider(final String... values) {
		for (String tmp : values) {
			// Names already present are skipped, so each provider appears at most once.
			if (!enabledProviders.contains(tmp)) {
				enabledProviders.add(tmp);
			}
		}
	}

	/**
	 * Registers the provider and asks it for one update.
	 */
	public static void requestLocation(final String provider) {
		addProvider(provider);
		instance.handler.sendMessage(instance.handler.obtainMessage(MsgSendLocation));
	}

	/**
	 * The last known fix of the registered providers, or null; with none, another update is requested.
	 */
	public static Location getLastKnownLocation() {
		return instance.getLastLocation();
	}

	private static final int MsgSendLocation = 0;

	private void initThread() {
		locationThread = new HandlerThread("locationThread");
		// Uncaught exceptions on the location thread go to this empty handler, so a failure there
		// ends that thread without reaching the default handler.
		locationThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable ex) {

			}
		});
		locationThread.start();
		// The handler is bound to the location thread's looper, so update requests and the
		// listener callbacks run off the main thread.
		handler = new Handler(locationThread.getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MsgSendLocation:
						// GPS and passive are requested only with fine permission. Network is
						// requested only when both fine and coarse permission are held.
						requestUpdates(LocationManager.GPS_PROVIDER, true);
						requestUpdates(LocationManager.NETWORK_PROVIDER, false);
						requestUpdates(LocationManager.PASSIVE_PROVIDER, true);
						break;
				}
			}
		};
	}

	private void requestUpdates(final String provider, final boolean needFine) {
		try {
			// A request is skipped unless the provider was registered here and the system lists it
			// as enabled.
			if (enabledProviders.contains(provider) && this.getLocationManager() != null) {
				List<String> providers = locationManager.getProviders(true);
				if (providers != null && providers.contains(provider)) {
					if (needFine) {
						if (!hasFinePermission("requestLocationUpdates " + provider)) {
							return;
						}
					} else {
						if (!hasLocationPermissions("requestLocationUpdates " + provider)) {
							return;
						}
					}

					// Updates are asked for at least 10 seconds and 1 metre apart and are
					// delivered on the location thread's looper.
					locationManager.requestLocationUpdates(provider, 10 * 1000L, 1, locationListener, locationThread.getLooper());
				}
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Last values seen. They keep these defaults until a fix or a last known location is read, so
	 * the getters return "0.0" or 0 before that.
	 */
	private String latitude = "0.0";
	private String longitude = "0.0";
	private float accuracy = 0;
	private float speed = 0;
	private long time = 0l;
	private double altitude = 0;

	public String getLatitude() {
		Location loc = getLastLocation();
		if (loc != null) {
			latitude = loc.getLatitude() + "";
		}
		return latitude;
	}

	public String getLongitude() {
		Location loc = getLastLocation();
		if (loc != null) {
			longitude = loc.getLongitude() + "";
		}
		return longitude;
	}

	public float getAccuracy() {
		Location loc = getLastLocation();
		// Accuracy, speed and altitude replace the cached value only when the fix actually carries
		// that field.
		if (loc != null && loc.hasAccuracy()) {
			accuracy = loc.getAccuracy();
		}
		return accuracy;
	}

	public float getSpeed() {
		Location loc = getLastLocation();
		if (loc != null && loc.hasSpeed()) {
			speed = loc.getSpeed();
		}
		return speed;
	}

	public long getTime() {
		Location loc = getLastLocation();
		if (loc != null) {
			time = loc.getTime();
		}
		return time;
	}

	public double getAltitude() {
		Location loc = getLastLocation();
		if (loc != null && loc.hasAltitude()) {
			altitude = loc.getAltitude();
		}
		return altitude;
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(final Location location) {
			if (location != null) {
				latitude = location.getLatitude() + "";
				longitude = location.getLongitude() + "";
			}
			try {
				// After the first fix the listener removes itself from every provider, which turns
				// each update request into a one-shot. Without fine permission it stays
				// registered.
				if (hasFinePermission("removeUpdates") && getLocationManager() != null) {
					locationManager.removeUpdates(locationListener);
				}
			} catch (Throwable e) {
			}
		}

		@Override
		public void onProviderDisabled(final String provider) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onStatusChanged(final String provider, final int status, final Bundle extras) {
		}
	};

	private Location getLastLocation() {
		Location result = null;
		try {
			if (enabledProviders.size() == 0) {
				return null;
			}
			// Providers are tried in the order GPS, network, passive, and the first non-null last
			// known fix wins.
			if (enabledProviders.contains(LocationManager.GPS_PROVIDER)) {
				result = getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}

			if (result == null && enabledProviders.contains(LocationManager.NETWORK_PROVIDER)) {
				result = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}

			if (result == null && enabledProviders.contains(LocationManager.PASSIVE_PROVIDER)) {
				result = getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}

			// With no fix found, another update request is queued so that a later call may find
			// one. If the handler is missing, the thread is set up instead and nothing is queued.
			if (result == null) {
				if (handler == null) {
					initThread();
				} else {
					handler.sendMessage(handler.obtainMessage(MsgSendLocation));
				}
			}
		} catch (Throwable e) {
		}
		return result;
	}

	private static Location getLastKnownLocation(final String provider) {
		try {
			if (getLocationManager() != null) {
				// GPS and passive reads need fine permission, and network reads need both fine and
				// coarse. Any other provider name yields null.
				if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					if (hasFinePermission("getLastKnownLocation")) {
						return locationManager.getLastKnownLocation(provider);
					}
				} else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
					if (hasLocationPermissions("getLastKnownLocation")) {
						return locationManager.getLastKnownLocation(provider);
					}
				}
			}
		} catch (Throwable e) {
		}
		return null;
	}

	private static boolean hasFinePermission(final String tag) {
		return AppContext.checkPermissions(tag, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private static boolean hasLocationPermissions(final String tag) {
		return AppContext.checkPermissions(tag, Manifest.permission.ACCESS_FINE_LOCATION)
				&& AppContext.checkPermissions(tag, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

}

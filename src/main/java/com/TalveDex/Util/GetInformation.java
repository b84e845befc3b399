/*
 * Holds the application context and supplies each record's fields: manifest meta-data, app
 * version, a device id, OS and screen details, operator, local IP and network type.
 * getGetInformation returns null until createGetInformation has run, and callers catch the
 * exception that follows. The meta-data Bundle and the device id are read once and then cached
 * under the instance lock, so later calls skip the system lookups.
 */
package com.TalveDex.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.UUID;

/**
 * Reads the app's manifest data and the device's fields for the records.
 */
public class GetInformation {

	private static final String PREFS_NAME = "TalveDexDevice";
	private static final String KEY_DEVICE_ID = "deviceId";

	/**
	 * Volatile because getGetInformation reads it without taking the lock.
	 */
	private static volatile GetInformation getInformation;

	private final Context context;
	private Bundle metaData;
	private String deviceId;

	private GetInformation(Context context) {
		// The application context is kept, since this object lives on in a static field.
		this.context = context.getApplicationContext();
	}

	public static synchronized void createGetInformation(Context context) {
		if (getInformation == null) {
			getInformation = new GetInformation(context);
		}
	}

	public static GetInformation getGetInformation() {
		return getInformation;
	}

	public static synchronized void removeGetInformation() {
		getInformation = null;
	}

	/**
	 * The manifest meta-data value of key as text, null when absent. The meta-data is read once.
	 */
	public synchronized String getMetaData(String key) {
		// If the lookup fails, metaData stays null and the next call tries again.
		if (metaData == null) {
			try {
				metaData = context.getPackageManager().getApplicationInfo(
						context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Bundle.get returns an Object, so numeric meta-data becomes its decimal text, e.g. an
		// Integer 12345 becomes "12345".
		Object value = metaData == null ? null : metaData.get(key);
		return value == null ? null : value.toString();
	}

	/**
	 * "versionName_versionCode".
	 */
	public String getAppVersionNameCode() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// For example, versionName "1.2" with versionCode 15 gives "1.2_15". A missing
			// versionName gives "null_15".
			return info.versionName + "_" + info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The null goes into the record as JSON null.
			return null;
		}
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceTypeAndName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	/**
	 * "width*height" in pixels.
	 */
	public String getResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example, "1080*1920". Width and height follow the current orientation.
		return metrics.widthPixels + "*" + metrics.heightPixels;
	}

	/**
	 * The device's ANDROID_ID; without one, the given address, else an id made once and kept for
	 * this install. The id found first is kept.
	 */
	public synchronized String getOnlyAddress(String address) {
		// Once an id is cached, the argument is ignored: a later call with another address still
		// returns the first id.
		if (deviceId != null) {
			return deviceId;
		}
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID counts as absent, as does an empty address.
		if (androidId != null && androidId.length() > 0) {
			deviceId = androidId;
		} else if (address != null && address.length() > 0) {
			deviceId = address;
		} else {
			// The generated id is kept in private preferences, so it stays the same across
			// restarts of this install.
			SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			deviceId = preferences.getString(KEY_DEVICE_ID, null);
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				// commit writes the value before returning, so the id is saved even if the process
				// ends soon after.
				preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
			}
		}
		return deviceId;
	}

	public String getMobileOperator() {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// This can be empty when the device has no network operator.
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * The first IPv4 address of a network interface other than loopback, null when there is none.
	 */
	public String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when there are no interfaces, so the loop is
			// guarded against it.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped. The first match in enumeration order wins.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Also reached after an exception.
		return null;
	}

	/**
	 * "wifi", the mobile network's subtype name (e.g. "LTE"), or "none" when not connected.
	 */
	public String getNetworkType() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A network that is still connecting counts as "none".
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		// A connected network of any type other than wifi also lands here.
		return info.getSubtypeName();
	}
}

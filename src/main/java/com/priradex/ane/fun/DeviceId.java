/*
 * Produces a persistent device identifier string. GetDeviceId reads a cached value from private
 * SharedPreferences and from a file in the app's external Documents directory. It copies whichever
 * store has the value into the one that lacks it. Only when both stores are empty does it generate
 * a new value from a MediaDrm property, falling back to a random UUID, and hash it with
 * DevTools.EncoderByMd5. Because both stores hold the same value, clearing just one of them does
 * not change the returned id. getUDID is a separate path that hashes the build serial instead.
 */
package com.priradex.ane.fun;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaDrm;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceId {

	/**
	 * ShareName and ShareKey name the preferences file and key that cache the id, and
	 * SdcardFileName is the file under the Documents external files directory; every Log call in
	 * this class uses LogKey as its tag.
	 */
	private static final String ShareName = "minigame_udid_share";
	private static final String ShareKey = "ShareUdid";
	private static final String SdcardFileName = "udid";
	private static final String LogKey = "get_udid";

	/**
	 * Reads Build.SERIAL by reflection; any exception, or an API level of FROYO or below, leaves
	 * the empty string, which is still hashed. The empty string is returned only when MD5 is
	 * unavailable.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public static String getUDID(Context context) {
		String udid = "";
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			try {
				udid = Build.class.getField("SERIAL").get(null).toString();
			} catch (Exception exception) {
				udid = "";
			}
		} else {
			udid = "";
		}

		try {
			return DevTools.EncoderByMd5(udid);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * When both stores hold a value, the preferences value wins even if the two differ. Example:
	 * preferences empty, file "abc" gives udid "abc", copies it to preferences, and skips the file
	 * write because file_udid is non-empty. A non-empty prefix is joined with an underscore, so
	 * prefix "gp" returns "gp_<id>"; the prefix itself is never stored.
	 */
	public static String GetDeviceId(String prefix, Context context) {
		String udid = GetUdidForShare(context);
		String file_udid = GetUdidForSdcard(context);
		if (TextUtils.isEmpty(udid) && !TextUtils.isEmpty(file_udid)) {
			SaveUdidToShare(context, file_udid);
			udid = file_udid;
		}

		// GenerateUdidDRM saves to both stores itself, so no extra save is needed on this branch.
		if (TextUtils.isEmpty(udid)) {
			udid = GenerateUdidDRM(context);
		} else {
			if (TextUtils.isEmpty(file_udid)) {
				SaveUdidToSdcard(context, udid);
			}
		}

		if (!TextUtils.isEmpty(prefix)) {
			udid = prefix + "_" + udid;
		}
		Log.v(LogKey, udid);
		return udid;
	}

	/**
	 * Builds a 32-character hex UUID plus "_" plus the first non-empty of IMEI, MAC address or
	 * Android ID. If MD5 is unavailable, the unhashed string is what gets saved to both stores and
	 * returned.
	 */
	private static String GenerateNewUdid(Context context) {
		String str = UUID.randomUUID().toString();
		str = str.replaceAll("-", "");
		String udid = GetImei(context);
		if (TextUtils.isEmpty(udid)) {
			udid = GetMacAddress(context);
			if (TextUtils.isEmpty(udid)) {
				udid = str + "_" + GetAndroidId(context);
			} else {
				udid = str + "_" + udid;
			}
		} else {
			udid = str + "_" + udid;
		}
		try {
			udid = DevTools.EncoderByMd5(udid);
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			localNoSuchAlgorithmException.printStackTrace();
		}
		SaveUdidToShare(context, udid);
		SaveUdidToSdcard(context, udid);
		return udid;
	}

	/**
	 * Starts from a random hex UUID. This is replaced by "drm" plus the DevTools.getString form of
	 * the MediaDrm property, but only when that property has more than 5 bytes. Any exception
	 * keeps the random value, which is then hashed and written to both stores.
	 */
	private static String GenerateUdidDRM(Context context) {
		String udid = UUID.randomUUID().toString();
		udid = udid.replaceAll("-", "");
		try {
			UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);
			MediaDrm mediaDrm = new MediaDrm(uuid);
			byte[] deviceUniqueId = mediaDrm.getPropertyByteArray("deviceUniqueId");
			mediaDrm.release();

			if (deviceUniqueId.length > 5) {
				udid = "drm" + DevTools.getString(deviceUniqueId);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}

		try {
			udid = DevTools.EncoderByMd5(udid);
		} catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
			localNoSuchAlgorithmException.printStackTrace();
		}
		SaveUdidToShare(context, udid);
		SaveUdidToSdcard(context, udid);
		return udid;
	}

	public static String GetAndroidId(Context context) {
		return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * On API 29 and up this returns the ANDROID_ID setting. Below that it needs READ_PHONE_STATE.
	 * A null or empty result falls through to GetMacAddress, which can itself return null.
	 */
	public static String GetImei(Context context) {
		String imei = null;
		try {
			TelephonyManager telephonymanager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				imei = Settings.System.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				imei = telephonymanager.getDeviceId();
				Log.v(LogKey, "GetDeviceId-->" + imei);
			} else {
				Log.e(LogKey, "no permission " + Manifest.permission.READ_PHONE_STATE);
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (imei == null || "".equals(imei)) {
			imei = GetMacAddress(context);
		}
		return imei;
	}

	/**
	 * Returns null when ACCESS_WIFI_STATE is not granted.
	 */
	public static String GetMacAddress(Context context) {
		WifiManager wifimanager = null;
		String mac = null;
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
			wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanager.getConnectionInfo();
			mac = wifiinfo.getMacAddress();
		} else {
			Log.e(LogKey, "no permission " + Manifest.permission.ACCESS_WIFI_STATE);
		}
		return mac;
	}

	/**
	 * Returns null when the key is absent or reading preferences throws.
	 */
	private static String GetUdidForShare(Context context) {
		try {
			SharedPreferences shareprefs = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			String udid = shareprefs.getString(ShareKey, null);
			Log.v(LogKey, "GetUdidForShare-->" + udid);
			return udid;
		} catch (Exception localException) {
		}
		return null;
	}

	/**
	 * Returns null when the external files directory is unavailable; otherwise returns ReadFile's
	 * result, which is null for a missing file.
	 */
	private static String GetUdidForSdcard(Context context) {
		File fileRoot = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
		if (fileRoot != null) {
			String str = ReadFile(fileRoot, SdcardFileName);
			Log.v(LogKey, "isFileExist-->" + str + " from " + Environment.DIRECTORY_DOCUMENTS + "!");
			return str;
		}
		Log.v(LogKey, "GetUdidForSdcard-->" + null);
		return null;
	}

	/**
	 * Sizes the buffer with available() and decodes the bytes with the platform default charset;
	 * any exception, such as a missing file, returns null.
	 */
	public static String ReadFile(File fileRoot, String fileName) {
		String str = null;

		try {
			File file = new File(fileRoot, fileName);
			Log.v(LogKey, file.getPath());

			FileInputStream fis = new FileInputStream(file);
			int length = fis.available();
			byte[] buffer = new byte[length];
			fis.read(buffer);
			fis.close();
			str = new String(buffer);
			Log.v(LogKey, "file udid-->" + str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return str;
	}

	private static void SaveUdidToShare(Context context, String udid) {

		try {
			SharedPreferences shareprefs = context.getSharedPreferences(ShareName, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shareprefs.edit();
			editor.putString(ShareKey, udid);

			// commit() is synchronous. A false result leaves one more write to apply() in the
			// background.
			if (!editor.commit()) {
				editor.apply();
			}

		} catch (Exception localException) {
		}

	}

	/**
	 * A null udid writes nothing; otherwise the file is overwritten, and an IOException is only
	 * logged.
	 */
	private static void SaveUdidToSdcard(Context context, String udid) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

		File file = new File(dir, SdcardFileName);
		if (udid != null) {
			try (FileOutputStream fouts = new FileOutputStream(file)) {
				fouts.write(udid.getBytes());
				Log.v(LogKey, "SaveUdidToSdcard-->" + udid + " to " + Environment.DIRECTORY_DOCUMENTS + "!");
			} catch (IOException e) {

				Log.e(LogKey, "error writing " + file, e);
			}
		}

	}

}

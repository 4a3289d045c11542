/*
 * Robolectric tests of NAPI's device ids. One expects a single 32-digit hex id that survives
 * losing either stored copy, its shared preferences or a file in the documents folder, and that
 * still comes back when preferences can't be written. The other expects the Android id, serial,
 * MAC address and IMEI to be read from the device, with the MAC given only under
 * ACCESS_WIFI_STATE.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;

/** Job 6: device ids, and the rules that keep the device id. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdTest {

    @Test
    public void deviceIdStaysTheSameAndIsRestoredFromEitherCopy() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        String id = NAPI.getDeviceId("");
        assertTrue(id.matches("[0-9a-f]{32}"));
        assertEquals(id, NAPI.getDeviceId(null));
        // A non-empty prefix is joined to the id with an underscore, while null and the empty
        // string add none.
        assertEquals("abc_" + id, NAPI.getDeviceId("abc"));

        // Each step removes one stored copy and expects the same id back, and the last step also
        // expects the file to be written again.
        activity.getSharedPreferences("minigame_udid_share", Context.MODE_PRIVATE).edit().clear().commit();
        assertEquals(id, NAPI.getDeviceId(""));
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "udid");
        assertTrue(file.delete());
        assertEquals(id, NAPI.getDeviceId(""));
        assertTrue(file.isFile());

        // Preferences that can't be written, as on a full storage: the id still comes from the file.
        Object failing = Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
                new Class<?>[]{SharedPreferences.class, SharedPreferences.Editor.class},
                (proxy, method, args) -> method.getName().equals("commit") ? Boolean.FALSE
                        : method.getReturnType().isInstance(proxy) ? proxy : null);
        // One proxy serves as both SharedPreferences and its Editor. Its commit returns false,
        // calls whose return type the proxy fits (edit and the put methods) return the proxy for
        // chaining, and the rest return null, so every stored value reads as absent.
        Context full = new ContextWrapper(activity) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                return (SharedPreferences) failing;
            }
        };
        assertEquals("abc_" + id, NAPI.getDeviceId("abc", full));
    }

    @Test
    public void idsComeFromTheDeviceAndMacNeedsThePermission() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", NAPI.getAndroidId());
        // SERIAL is a static final field, so it is set by reflection. The expected result is a
        // fixed 32-digit hex string, not the raw serial.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", NAPI.getSerial());

        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertNull(NAPI.getMacAddress());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        assertEquals("02:11:22:33:44:55", NAPI.getMacAddress());
        // From SDK 29 the IMEI is the Android id, and the MAC address stands in when there is none.
        assertEquals("02:11:22:33:44:55", NAPI.getImei());
        // This writes the key into Settings.System, not Secure: getImei gave the MAC address above
        // even though the secure Android id was set, and it gives the id only now.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", NAPI.getImei());
    }
}

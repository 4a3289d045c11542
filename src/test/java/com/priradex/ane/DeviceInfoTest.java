/*
 * Robolectric tests of NAPI's device and system readings, the manifest meta-data lookup and the
 * clipboard. The first test fakes storage, build fields, SIM operator, screen density, locale and
 * time zone, then checks each reading against them. The others check a present and an absent
 * meta-data key, and a text clip, an empty clipboard and a clip with no text.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.TimeZone;

/** Jobs 5, 7 and 8: device and system info, manifest meta-data, clipboard. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void deviceInfoIsReadFromTheDevice() throws Exception {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        // Here 256 available blocks make one MB, so 256 * 300 blocks must read as 300 MB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 90000, 256 * 300);
        ShadowBuild.setVersionRelease("14");
        ShadowBuild.setBrand("Acme");
        ShadowBuild.setModel("Rocket");
        ShadowBuild.setProduct("rk1");
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("Carrier");
        activity.getResources().getDisplayMetrics().density = 2.75f;
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        // The JVM-wide defaults are changed only inside the try and restored in finally, so later
        // tests see the originals.
        Locale.setDefault(new Locale("fr", "CA"));
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("CA", NAPI.getCountry());
            assertEquals("fr", NAPI.getLanguage());
            assertEquals("Asia/Tokyo", NAPI.getTimeZone());
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // The expected total is the first line of the host's /proc/meminfo with only its digits
        // kept, so this step needs a Linux host.
        assertEquals(memTotal.replaceAll("\\D", ""), String.valueOf(NAPI.getTotalMemory()));
        assertEquals(300, NAPI.getDiskFreeSizeMB());
        assertEquals("14", NAPI.getOSVersion());
        assertEquals("Acme_Rocket_rk1", NAPI.getDeviceVersion());
        assertEquals("Carrier", NAPI.getSimOperatorName());
        assertEquals(activity.getCacheDir().getAbsolutePath(), NAPI.getCachePath());
        // With density 2.75, 100 px is about 36.4 dp and 10 dp is 27.5 px, so 36 and 28 mean
        // rounding to the nearest, with halves going up.
        assertEquals(36, NAPI.px2dip(100));
        assertEquals(28, NAPI.dip2px(10));
        // There is no /system/bin/cat on this host, and an unreadable frequency is 0.
        assertEquals(0, NAPI.getCpuMaxFrequence());
    }

    @Test
    public void metaDataValueComesFromTheManifest() {
        Robolectric.buildActivity(NPlayerActivity.class).setup();
        assertEquals("priradex", NAPI.getMetaDataValue("channel"));
        assertNull(NAPI.getMetaDataValue("absent"));
    }

    @Test
    public void clipboardGivesBackTheTextCopiedAndEmptyOtherwise() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        assertEquals("", NAPI.getTextFromClipboard());
        NAPI.copyTextToClipboard("room 42");
        assertEquals("room 42", NAPI.getTextFromClipboard());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://x/1")));
        // A clip holding only a URI has no text, so the result falls back to empty, as it does for
        // an empty clipboard.
        assertEquals("", NAPI.getTextFromClipboard());
    }
}

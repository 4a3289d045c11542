/*
 * Robolectric tests that drive NPlayerActivity and the static NAPI calls through a simulated
 * Android runtime, then check what comes out of them: the lifecycle calls that the process-wide
 * EventBus logs under the tag "EventBus", the deep-link URI handed back as JSON, the window's
 * full-screen flags and notch values, and game events delivered to bus listeners. Each test builds
 * its own activity with setup(), and the assertions expect the static NAPI calls to act on the
 * activity built most recently. Listeners that a test attaches to the bus are detached again in
 * finally, so they never see events from later tests.
 */
package com.priradex.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.MessageEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** Jobs 1 to 4: app start, deep link, full screen and notch, game events. */
@RunWith(RobolectricTestRunner.class)
public class NPlayerActivityTest {
    /**
     * Only these three visibility bits are compared, by masking with this value, because the decor
     * view may carry other system UI bits that these tests don't check.
     */
    private static final int FULL_SCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void appStartReachesTheListenersOfTheClassesAsset() {
        // setup() takes the activity through create, start and resume, so the log already holds
        // the start-up calls before the extra callbacks below are made.
        ActivityController<NPlayerActivity> controller = Robolectric.buildActivity(NPlayerActivity.class).setup();
        NPlayerActivity activity = controller.get();
        // The application and the activity each publish themselves through a static instance
        // field; the identity checks confirm these point at the objects Robolectric built.
        assertSame(RuntimeEnvironment.getApplication(), GameApplication.instance);
        assertSame(activity, NPlayerActivity.instance);
        controller.newIntent(new Intent());
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // A second pause and stop cycle after a restart lets the expected list check that
        // onRestart is followed by onStart and onResume again, ending with onDestroy.
        controller.pause().stop().restart().resume().pause().stop().destroy();

        // Every test's application attaches one more listener to the process-wide bus, so each
        // call may repeat.
        List<String> calls = new ArrayList<>();
        // Consecutive equal messages collapse into one: with three attached listeners the log
        // reads onStart, onStart, onStart, onResume and becomes onStart, onResume, while the later
        // second onStart survives because other calls sit between them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            if (calls.isEmpty() || !calls.get(calls.size() - 1).equals(item.msg)) {
                calls.add(item.msg);
            }
        }
        // The first expected entry is the class name of MessageEvent, logged before init and
        // onAppCreate, and no pause is logged between onResume and onNewIntent.
        assertEquals(Arrays.asList(MessageEvent.class.getName(), "init", "onAppCreate", "onCreate", "onStart",
                "onResume", "onNewIntent", "onActivityResult", "onRequestPermissionsResult", "onPause", "onStop",
                "onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), calls);
        // Start-up alone, with no explicit request, must leave FLAG_FULLSCREEN set on the window.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void deepLinkGivesTheUriAsJson() throws Exception {
        // The path holds an encoded space (%20), so the JSON can be checked in both forms: path is
        // expected decoded as "/room 7/x", and path1 still encoded as "/room%207/x".
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("priradexane://open/room%207/x?id=3&k=v"));
        // Resolving the implicit VIEW intent checks that the manifest routes this scheme and host
        // to NPlayerActivity.
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(NPlayerActivity.class.getName(), resolved.activityInfo.name);

        // setClass makes the intent explicit, so Robolectric starts NPlayerActivity with this URI
        // as its data.
        Robolectric.buildActivity(NPlayerActivity.class, view.setClass(RuntimeEnvironment.getApplication(),
                NPlayerActivity.class)).setup();
        JSONObject json = new JSONObject(NAPI.getUriScheme());
        assertEquals("open", json.getString("host"));
        assertEquals("priradexane://open/room%207/x?id=3&k=v", json.getString("dataString"));
        assertEquals("/room 7/x", json.getString("path"));
        assertEquals("/room%207/x", json.getString("path1"));
        assertEquals("id=3&k=v", json.getString("queryString"));

        // A later launch without data must reset the value to an empty string, so a URI from an
        // earlier start doesn't linger.
        Robolectric.buildActivity(NPlayerActivity.class).setup();
        assertEquals("", NAPI.getUriScheme());
    }

    @Test
    public void fullScreenRequestAndFocusRestoreFullScreenAndNotchComesFromTheCutout() {
        ActivityController<NPlayerActivity> controller = Robolectric.buildActivity(NPlayerActivity.class).setup();
        NPlayerActivity activity = controller.get();
        View decor = activity.getWindow().getDecorView();
        // Start-up already set these bits and the flag, so both are cleared first; otherwise the
        // request below would pass without doing anything.
        decor.setSystemUiVisibility(0);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        NAPI.FullScreenRequest();
        // The request only takes effect once the main looper has run its queued work, so the
        // assertions would fail without this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Clearing the bits again shows that regaining window focus on its own, with no request,
        // puts them back.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        assertEquals(FULL_SCREEN, decor.getSystemUiVisibility() & FULL_SCREEN);

        // With no cutout on the display, hasNotch is false and the height is 0.
        assertEquals(false, NAPI.hasNotch());
        assertEquals(0, NAPI.getNotchHeight());
        // The cutout has an 84 px top safe inset and a bounding rect 280 px wide (400 to 680) on
        // the top edge; getNotchHeight is expected to report that 84 px inset.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setDisplayCutout(
                new DisplayCutout(Insets.of(0, 84, 0, 0), null, new Rect(400, 0, 680, 84), null, null));
        assertEquals(true, NAPI.hasNotch());
        assertEquals(84, NAPI.getNotchHeight());
    }

    @Test
    public void gameEventsReachEveryListenerWithTheJsonFields() {
        Robolectric.buildActivity(NPlayerActivity.class).setup();
        final List<Object[]> updates = new ArrayList<>();
        // Only update is overridden, so the recorder keeps each channel together with its field
        // map.
        MessageEvent recorder = new MessageEvent() {
            @Override
            public void update(String channel, HashMap<String, Object> keyval) {
                updates.add(new Object[]{channel, keyval});
            }
        };
        // The bus is a process-wide singleton, so the recorder is detached in finally; this keeps
        // it from seeing later tests' events even if reportGEvent throws.
        EventBus.getInstance().attach(recorder);
        try {
            // The JSON object is flattened into a map of its fields: n becomes the Integer 3 and
            // name the String "cave"; the map comparison below needs an Integer, not a Long.
            NAPI.reportGEvent("level", "{\"n\":3,\"name\":\"cave\"}");
            // Text that isn't JSON is still delivered, with an empty field map rather than an
            // exception.
            NAPI.reportGEvent("raw", "not json");
        } finally {
            EventBus.getInstance().detach(recorder);
        }
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("n", 3);
        fields.put("name", "cave");
        assertEquals("level", updates.get(0)[0]);
        assertEquals(fields, updates.get(0)[1]);
        assertEquals("raw", updates.get(1)[0]);
        assertEquals(new HashMap<>(), updates.get(1)[1]);
        // The bus logs each update as the channel followed by the number of fields, here level
        // with 2.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().anyMatch(item -> item.msg.equals("update ->level,2")));
    }
}

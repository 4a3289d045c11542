/*
 * Robolectric tests of NotificationUtils and LocalNotificationService. Entries are queued with
 * addLocalPush, and startLocalPushService or getStartLocalPushIntent turns them into a start
 * intent carrying parallel title, contents and time arrays. runService() plays Android's part on
 * that intent. The tests cover posting at each time from a foreground service that then stops
 * itself, dropping past entries, resuming a redelivered start only when the BUILD or COMBAT switch
 * is on, and a stop that clears everything.
 */
package com.priradex.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.priradex.ane.fun.LocalNotificationService;
import com.priradex.ane.fun.NotificationUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Job 16: local notifications, posted by the service at their times on the real clock. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private NPlayerActivity activity;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test starts from init(), and the second test calls it again to start over from an
        // empty queue.
        NotificationUtils.init();
    }

    /** Runs the service as Android would on the intent that was started, with the given flags. */
    private LocalNotificationService runService(Intent intent, int flags) {
        // Start id 1 is used, and the flags carry START_FLAG_REDELIVERY when a test plays a
        // redelivered start.
        return Robolectric.buildService(LocalNotificationService.class, intent).create().startCommand(flags, 1).get();
    }

    private static void waitUntilStopped(Service service) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, so it gives up after about 5 s and leaves the
        // assertion that follows to report the failure.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void eachNotificationIsPostedAtItsTimeThenTheServiceStops() throws Exception {
        long now = System.currentTimeMillis();
        // The entries are 300 and 600 ms ahead on the real clock, so nothing is due while the
        // service starts.
        NotificationUtils.addLocalPush("Farm", "The harvest is ready", now + 300);
        NotificationUtils.addLocalPush("Army", "Your troops are back", now + 600);
        NotificationUtils.startLocalPushService();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
        LocalNotificationService service = runService(started, 0);
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("my_channel_01", foreground.getChannelId());
        assertEquals(R.drawable.icon_app_small, foreground.icon);
        // The first entry, id 200, is not posted yet because its time is still ahead.
        assertNull(shadowOf(notifications).getNotification(200));
        waitUntilStopped(service);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Entries get ids in queue order starting at 200, so the farm entry is 200 and the army
        // entry 201.
        Notification farm = shadowOf(notifications).getNotification(200);
        assertEquals("Farm", farm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The harvest is ready", farm.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon_app_small, farm.icon);
        assertEquals("my_channel_01", farm.getChannelId());
        // Posting the second notification leaves the first one's tap working.
        assertFalse(shadowOf(farm.contentIntent).isCanceled());
        assertEquals("Army", shadowOf(notifications).getNotification(201).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pastEntriesAreLeftOutAndTheListsStayAligned() {
        long now = System.currentTimeMillis();
        // The entry 1 s in the past is dropped, which leaves index 0 as t1, c1 and now + 60000 in
        // all three arrays.
        NotificationUtils.addLocalPush("old", "gone", now - 1000);
        NotificationUtils.addLocalPush("t1", "c1", now + 60000);
        NotificationUtils.addLocalPush("t2", "c2", now + 90000);
        Intent intent = NotificationUtils.getStartLocalPushIntent();
        assertArrayEquals(new String[]{"t1", "t2"}, intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE));
        assertArrayEquals(new String[]{"c1", "c2"}, intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS));
        assertArrayEquals(new long[]{now + 60000, now + 90000}, intent.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES));

        NotificationUtils.init();
        NotificationUtils.addLocalPush("old", "gone", now - 1000);
        NotificationUtils.startLocalPushService();
        // With only a past entry there is nothing to post, so no service is started.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void redeliveredStartResumesOnlyWhenBuildOrCombatIsOn() {
        NotificationUtils.addLocalPush("t", "c", System.currentTimeMillis() + 60000);
        Intent intent = NotificationUtils.getStartLocalPushIntent();
        NotificationUtils.setLocalPushSwitch("BUILD", false);
        NotificationUtils.setLocalPushSwitch("COMBAT", false);
        // With both switches off, a redelivered start stops the service at once.
        assertTrue(shadowOf(runService(intent, Service.START_FLAG_REDELIVERY)).isStoppedBySelf());
        NotificationUtils.setLocalPushSwitch("COMBAT", true);
        LocalNotificationService resumed = runService(intent, Service.START_FLAG_REDELIVERY);
        assertFalse(shadowOf(resumed).isStoppedBySelf());
        // Destroys the running service so it doesn't keep running after the test.
        resumed.onDestroy();
    }

    @Test
    public void stopClearsTheQueueCancelsShownNotificationsAndStopsTheService() throws Exception {
        for (String list : new String[]{"localPushList", "localPushTitle", "localPushTime"}) {
            Field field = NotificationUtils.class.getDeclaredField(list);
            field.setAccessible(true);
            field.set(null, null); // as in a new process, before anything was added
        }
        // Stopping must still work with the lists unset, and it must ask Android to stop the
        // service.
        NotificationUtils.stopLocalPushService();
        assertNotNull(shadowOf(activity).getNextStoppedService());

        NotificationUtils.addLocalPush("t", "c", System.currentTimeMillis() + 60000);
        // This is posted directly under the first entry's id, to check that stopping cancels what
        // is already shown.
        notifications.notify(200, new Notification());
        NotificationUtils.stopLocalPushService();
        // A null start intent means the queue is empty again.
        assertNull(NotificationUtils.getStartLocalPushIntent());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(LocalNotificationService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}

/*
 * Service that schedules local notifications from parallel arrays passed in its start intent.
 * onStartCommand validates the intent through canStartNotification. It then schedules one
 * TimerTask per entry on a fresh daemon Timer. Each task posts its notification only if it runs
 * within a minute of its planned time, and a task whose time is at or past the batch's latest time
 * stops the service. On API 26 and up, onCreate also creates the channel and puts the service in
 * the foreground with a blank notification.
 */
package com.priradex.ane.fun;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.priradex.ane.NPlayerActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocalNotificationService extends Service {

    /**
     * Set in onCreate and read from the timer thread by every task.
     */
    private NotificationManager notificationManager;

    /**
     * Largest time in the current batch, in epoch milliseconds; each task compares its own time
     * against it to decide whether it is the last.
     */
    private long latestTime = 0;

    /**
     * Set timer for notifications
     */
    private Timer notifyTaskTimer;

    /**
     * Always true, so every debug log branch runs.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "LocalNotificationService";
    /**
     * Shared by the channel created in onCreate and by both notification builders.
     */
    private static final String CHANNEL_ONE_ID = "my_channel_01";

    /**
     * On a redelivered intent, scheduling also requires the BUILD or COMBAT flag in the
     * preferences file literally named "SHARED_PREFERENCES_NAME". In every case the intent must
     * carry both the contents and the times arrays; titles are not checked. A null intent always
     * fails.
     */
    private boolean canStartNotification(final Intent intent, final int flags) {
        boolean result = true;
        if (flags == START_FLAG_REDELIVERY) {
            if (DEBUG) {
                Log.d(TAG, "START_FLAG_REDELIVERY");
            }

            SharedPreferences localPush = this.getSharedPreferences("SHARED_PREFERENCES_NAME",
                    Context.MODE_PRIVATE);
            final boolean build_on = localPush.getBoolean(KEY_IS_LOCAL_PUSH_BUILD, false);
            final boolean combat_on = localPush.getBoolean(KEY_IS_LOCAL_PUSH_COMBAT, false);
            result = build_on || combat_on;
        }
        if (result) {
            final String[] notifyMessage = intent == null ? null
                    : intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS);
            final long[] notifyTimes = intent == null ? null
                    : intent.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES);
            result &= notifyMessage != null && notifyTimes != null;
        }
        return result;
    }

    /**
     * The icon is resolved by resource name through DevTools. Tapping the notification opens
     * NPlayerActivity in a new task through an immutable PendingIntent with request code 0, and
     * the badge number is fixed at 12.
     */
    private Notification getNotification(final String title, final String text, long when) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);

        Intent notificationIntent = new Intent(this, NPlayerActivity.class);
        builder.setAutoCancel(true);

        builder.setSmallIcon(DevTools.getResourceId(this, "icon_app_small", "drawable", this.getPackageName()));
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setContentTitle(title);
        builder.setNumber(12);
        builder.setWhen(when);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        return builder.build();
    }

    /**
     * Timer runs an entry whose date is already past at once, so the one-minute window drops stale
     * entries. Example: planned 10:00:00 and run 10:00:45 gives a difference of 45000 ms, so it is
     * shown; run at 10:02:00 gives 120000 ms, so it is skipped.
     */
    private TimerTask getTimerTask(final int id, final String title, final String content, final long notifyTime) {
        return new TimerTask() {
            @Override
            public void run() {
                final Date date = new Date(System.currentTimeMillis());
                if (DEBUG) {
                    Log.d(TAG, String.format("------%d---------%d  : cost: %d", date.getTime(), notifyTime,
                            Math.abs(date.getTime() - notifyTime)));
                }

                /**
                 * Only show the notification if it fires within 60 seconds of its
                 * scheduled time; otherwise skip it.
                 */
                if (Math.abs(date.getTime() - notifyTime) < DateUtils.MINUTE_IN_MILLIS) {
                    if (DEBUG) {
                        Log.w(TAG, String.format("Scheduled getTimerTask content: %s, will trigger at time: %d", content,
                                notifyTime));
                    }
                    notificationManager.notify(id, getNotification(title, content, notifyTime));
                } else {
                    if (DEBUG) {
                        Log.w(TAG, String.format("Scheduled cancle getTimerTask content: %s, will trigger at time: %d",
                                content, notifyTime));
                    }
                }

                /**
                 * All the notifications are finished, no need to keep the service anymore
                 */
                if (notifyTime >= latestTime) {
                    if (DEBUG) {
                        Log.w(TAG, "The last notification triggered, stopSelf");
                    }
                    stopSelf();
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The channel has to exist before anything is posted on it on API 26 and up. The foreground
     * notification uses id 1, apart from the ids of 200 and up that getId hands out.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        if (DEBUG) {
            Log.d(TAG, "onCreate");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_NAME = "Channel human readable title";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID)
                    .setSmallIcon(DevTools.getResourceId(this, "icon_app_small", "drawable", this.getPackageName()))
                    .setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        super.onCreate();
    }

    /**
     * Cancelling the timer stops pending tasks from posting after the service ends.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) {
            Log.d(TAG, "onDestroy");
        }
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
            notifyTaskTimer.purge();
            notifyTaskTimer = null;
        }
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(Intent intent, int startId) {
        if (DEBUG) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    /**
     * Index 0 maps to 200; the same index in a later batch reuses the id and replaces that earlier
     * notification.
     */
    private int getId(final int index) {
        return 200 + index;
    }

    /**
     * The arrays are indexed together over the contents length, so times and titles must be at
     * least as long as contents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) {
            Log.d(TAG, "onStartCommand");
        }

        if (!canStartNotification(intent, flags)) {
            if (DEBUG) {
                Log.d(TAG, "canStartNotification failed, stopSelf");
            }
            stopSelf();
            return START_NOT_STICKY;
        }

        final String[] notifyMessages = intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS);
        final long[] notifyTimes = intent.getLongArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES);
        final String[] notifyTitles = intent.getStringArrayExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE);

        // The daemon timer does not keep the process alive. Each start replaces the previous
        // schedule, so the old timer and its latest time go.
        if (notifyTaskTimer != null) {
            notifyTaskTimer.cancel();
        }
        latestTime = 0;
        // The second argument makes the Timer thread a daemon.
        notifyTaskTimer = new Timer(TAG + " Timer", true);
        long time;
        for (int i = 0; i < notifyMessages.length; i++) {
            time = notifyTimes[i];
            if (latestTime < time) {
                latestTime = time;
            }

            Date notifyTime = new Date(time);
            notifyTaskTimer.schedule(getTimerTask(getId(i), notifyTitles[i], notifyMessages[i], time), notifyTime);
            if (DEBUG) {
                Log.d(TAG, String.format("Scheduled Notification content: %s, will trigger at time: %s",
                        notifyMessages[i], notifyTime.toLocaleString()));
            }
        }
        // Asks the system to redeliver this intent if the process is killed; canStartNotification
        // then sees the redelivery flag.
        return START_REDELIVER_INTENT;
    }

    /**
     * Intent extra keys for the title, content and time arrays, with times in epoch milliseconds;
     * BUILD and COMBAT are the boolean preference keys checked on redelivery.
     */
    public static final String KEY_NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
    public static final String KEY_NOTIFICATION_CONTENTS = "NOTIFICATION_CONTENTS";
    public static final String KEY_NOTIFICATION_TIMES = "NOTIFICATION_TIMES";
    public static final String KEY_IS_LOCAL_PUSH_COMBAT = "COMBAT";
    public static final String KEY_IS_LOCAL_PUSH_BUILD = "BUILD";
    public static final String KEY_IS_LOCAL_PUSH_ON_FOREGROUND = "KEY_NOTIFICATION_SERVICE_ON_FOREGROUND";
}

/*
 * Queues local notifications in memory and hands those still due to LocalNotificationService.
 * addLocalPush appends to three parallel static lists, and cancelAllLocalPush empties them.
 * getStartLocalPushIntent copies the future entries into arrays on an Intent, which
 * startLocalPushService then launches. stopLocalPushService clears the queue, removes shown
 * notifications and stops the service. Every method that builds an intent, starts or stops the
 * service, cancels notifications or writes preferences uses NPlayerActivity.instance, so that
 * activity must already exist.
 */
package com.priradex.ane.fun;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.priradex.ane.NPlayerActivity;

import java.util.ArrayList;
import java.util.Date;

public class NotificationUtils
{
    private static final String TAG = "NotificationUtils";
    private static final boolean DEBUG = true;

    /**
     * Parallel lists: entry i of each list belongs to the same notification, so every add or clear
     * must touch all three. They stay null until init.
     */
    private static ArrayList<String> localPushList;
    private static ArrayList<Long> localPushTime;
    private static ArrayList<String> localPushTitle;

    public static void addLocalPush(String title, String content, long fireTime)// 设置一条本地通知
    {
        if (DEBUG)
            Log.d(TAG, String.format("addLocalPush, content: %s, currentTiem: %s, fireTime: %s", content,
                    new Date(System.currentTimeMillis()).toLocaleString(),
                    new Date(fireTime).toLocaleString()));

        // If any list is null, init replaces all three, dropping entries in the others, so the
        // lists keep equal lengths.
        if (localPushTime == null || localPushList == null || localPushTitle == null)
        {
            init();
        }
        localPushList.add(content);
        localPushTime.add(fireTime);
        localPushTitle.add(title);
    }

    public static void cancelAllLocalPush()
    {
        if (DEBUG)
            Log.d(TAG, "cancelAllLocalPush");
        // Nothing may have been added yet, so the lists are created here as in addLocalPush.
        if (localPushTime == null || localPushList == null || localPushTitle == null)
        {
            init();
        }
        localPushList.clear();
        localPushTitle.clear();
        localPushTime.clear();
    }

    public static Intent getStartLocalPushIntent()
    {
        // With nothing ever added or cancelled there is no queue, and the caller gets null.
        if (localPushTime == null || localPushList == null || localPushTitle == null)
            return null;

        // Read once so that the counting pass and the copying pass use the same cut-off and the
        // arrays are filled exactly.
        long currentTime = System.currentTimeMillis();

        // 计算要存储的数量
        int count = 0; // 实际要储存的数量，只计算当前时间以后的

        int index = 0;
        // An entry counts when its fire time is now or later. For example, times {now-1000,
        // now+5000, now+9000} give a count of 2.
        for (long f : localPushTime)
        {
            if (f >= currentTime)
                count++;
        }
        // Null here makes startLocalPushService log a failure instead of starting the service.
        if (count == 0)
            return null;
        String[] contents = new String[count];
        String[] title = new String[count];
        long[] times = new long[count];

        // pos walks the source lists while index fills the arrays. In the example, source
        // positions 1 and 2 land at index 0 and 1.
        int pos = 0; // position in the source lists
        for (long f : localPushTime)
        {
            if (f >= currentTime)
            {
                contents[index] = localPushList.get(pos);
                title[index] = localPushTitle.get(pos);
                times[index] = f;

                index++;
            }
            pos++;
        }
        if (DEBUG)
            Log.d(TAG, "getStartLocalPushIntent count = " + count);

        Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_CONTENTS, contents);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TITLE, title);
        intent.putExtra(LocalNotificationService.KEY_NOTIFICATION_TIMES, times);
        return intent;
    }

    /**
     * Replaces all three lists with new empty ones, so any queued entries are lost.
     */
    public static void init()
    {
        localPushList = new ArrayList<String>();
        localPushTitle = new ArrayList<String>();
        localPushTime = new ArrayList<Long>();
    }

    public static void setLocalPushSwitch(String strPushName, boolean isOn)
    {
        if (DEBUG)
            Log.d(TAG, String.format("setLocalPushSwitch, type: %s, enabled: %s", strPushName, isOn));
        // Kept where LocalNotificationService.canStartNotification reads it on a redelivered start.
        NPlayerActivity.instance.getSharedPreferences("SHARED_PREFERENCES_NAME", Context.MODE_PRIVATE)
                .edit().putBoolean(strPushName, isOn).apply();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void startLocalPushService()
    {
        Intent intent = getStartLocalPushIntent();
        if (intent != null)
        {
            // From Android O onward the service is started as a foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NPlayerActivity.instance.startForegroundService(intent);
            }
            else
            {
                NPlayerActivity.instance.startService(intent);
            }
            if (DEBUG)
                Log.d(TAG, "startLocalPushService ok");
        }
        else
        {
            if (DEBUG)
                Log.d(TAG, "startLocalPushService fail");
        }
    }

    public static void stopLocalPushService()
    {
        // Emptying the queue first means a later startLocalPushService finds nothing until new
        // entries are added.
        cancelAllLocalPush();
        NotificationManager nm = (NotificationManager) NPlayerActivity.instance
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is currently showing, not only the ones queued here.
        nm.cancelAll();

        Intent intent = new Intent(NPlayerActivity.instance, LocalNotificationService.class);
        NPlayerActivity.instance.stopService(intent);
        if (DEBUG)
            Log.d(TAG, "stopLocalPushService");
    }
}

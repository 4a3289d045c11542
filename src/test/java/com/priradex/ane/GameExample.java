/*
 * Drives the app from system properties the way Unity would. It starts NPlayerActivity from a
 * launcher or link intent. For each entry in -Dcalls, call() finds a public static method by class
 * and name, convert() turns each text argument into the parameter's type, and the result is
 * printed. After every step androidRuns() drains the main looper, prints new listener logs,
 * started activities and services and any new dialog, and runs the started services. A final wait
 * moves both clocks and then lists the notifications.
 */
package com.priradex.ane;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the game's part, with Robolectric as Android: starts the app from a launcher intent (with
 * -Dlink as its URI), then makes each call of -Dcalls, "Class.method(arg,arg);...", on the public
 * statics of com.priradex.ane and com.priradex.ane.fun as Unity does, and prints what each gives,
 * what the listeners logged, and what Android was asked to start or show. An existing file passed to a call is a 3 s movie to
 * Robolectric's media player. -Dwait=ms lets that much time pass at the end, then prints the
 * notifications posted.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * The last dialog printed, so each dialog is reported only once.
     */
    private static AlertDialog shown;
    /**
     * The number of EventBus log entries already printed, kept across calls so each entry prints
     * once.
     */
    private static int logged;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link", "");
        Intent intent = link.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, NPlayerActivity.class);
        Robolectric.buildActivity(NPlayerActivity.class, intent).setup().windowFocusChanged(true);
        androidRuns(app);
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.trim().isEmpty()) {
                System.out.println(call.trim() + " -> " + call(call.trim()));
                androidRuns(app);
            }
        }
        long wait = Long.parseLong(System.getProperty("wait", "0"));
        // Sleeping moves the real clock and idleFor moves the main looper's clock by the same
        // amount, so work timed on either comes due.
        Thread.sleep(wait);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        androidRuns(app);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("  notification: " + n.extras.get(Notification.EXTRA_TITLE) + ": "
                    + n.extras.get(Notification.EXTRA_TEXT));
        }
    }

    /**
     * Runs what was posted, prints what the listeners logged and the activities and dialog started,
     * and runs the services.
     */
    private static void androidRuns(Application app) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("EventBus");
        for (; logged < logs.size(); logged++) {
            System.out.println("  listener: " + logs.get(logged).msg);
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("  started activity: " + started + " " + started.getExtras());
        }
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            System.out.println("  started service: " + started);
            Class<? extends Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Robolectric only records a started service, so it is built here and given one start
            // with flags 0 and start id 1.
            Robolectric.buildService(cls, started).create().startCommand(0, 1);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog != shown) {
            shown = dialog;
            System.out.println("  dialog: " + shadowOf(dialog).getTitle());
        }
    }

    private static Object call(String call) throws Exception {
        // Each call must have the form Class.method(args), since without '(' the substring below
        // throws. For NAPI.getDeviceId(abc) this gives the name NAPI.getDeviceId, the args [abc],
        // the class NAPI and the method getDeviceId.
        int open = call.indexOf('(');
        String name = call.substring(0, open);
        String inner = call.substring(open + 1, call.lastIndexOf(')'));
        // The limit -1 keeps trailing empty strings, so "a," gives two arguments, the second one
        // empty.
        String[] args = inner.isEmpty() ? new String[0] : inner.split(",", -1);
        String className = name.substring(0, name.lastIndexOf('.'));
        Class<?> cls;
        try {
            // A class found in both packages resolves to com.priradex.ane, and a class found in
            // neither throws out of the test.
            cls = Class.forName("com.priradex.ane." + className);
        } catch (ClassNotFoundException e) {
            cls = Class.forName("com.priradex.ane.fun." + className);
        }
        for (Method method : cls.getMethods()) {
            if (method.getName().equals(name.substring(className.length() + 1))
                    && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == args.length) {
                Object[] values = new Object[args.length];
                try {
                    for (int i = 0; i < args.length; i++) {
                        values[i] = convert(args[i], method.getParameterTypes()[i]);
                    }
                } catch (IllegalArgumentException e) {
                    // NumberFormatException is an IllegalArgumentException, so an argument that
                    // doesn't parse skips to the next overload with the same count instead of
                    // failing.
                    continue;
                }
                try {
                    Object result = method.invoke(null, values);
                    return result instanceof int[] ? Arrays.toString((int[]) result) : result;
                } catch (InvocationTargetException e) {
                    // An exception thrown by the called method becomes the printed result, so the
                    // later calls still run.
                    return e.getCause();
                }
            }
        }
        // This is reached when no public static method has that name and argument count, or when
        // every such overload rejected an argument.
        return "no such call";
    }

    /** Text to the parameter's type, as Unity converts; an interface gets a proxy that prints. */
    private static Object convert(String text, final Class<?> type) {
        if (type == String.class) {
            if (new File(text).isFile()) {
                // An existing file is registered as a 3000 ms movie with no preparation delay, so
                // VideoPlayer can prepare it and play it to the end.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(text), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
            return text;
        } else if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(text);
        } else if (type.isInterface()) {
            // The text null gives a null listener. Any other text becomes the label printed with
            // each call the proxy receives, and every call returns null.
            return "null".equals(text) ? null : Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, values) -> {
                        System.out.println("  " + text + ": " + type.getSimpleName() + "." + method.getName()
                                + (values == null ? "()" : Arrays.toString(values)));
                        return null;
                    });
        }
        // Other types, such as float, double and arrays, are not handled, which rules out that
        // overload.
        throw new IllegalArgumentException(type.getName());
    }
}

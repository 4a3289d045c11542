/*
 * Static helpers the game calls for device state and system actions: free storage, the app's
 * settings, another app, a permission prompt, the clipboard, a restart, the SIM operator and APK
 * install. Each works only through the activity or context it is given and keeps no state, and
 * install turns a missing file into a log line under the ANEX tag.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.FileNotFoundException;

public class Utils {
    private static final String TAG = "ANEX";

    /**
     * Free space of the app's internal storage (the data partition) in MB.
     */
    public static int GetDiskFreeSizeMB() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // The long is divided before the cast to int, and integer division floors, so 1.5 MB
        // available reports 1.
        return (int) (statFs.getAvailableBytes() / (1024 * 1024));
    }

    public static void openSelfSettings(Activity activity) {
        // The URI package:<own package name> selects this app's details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void jumpToApp(Activity activity, String packageName, String className) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The component is explicit, so startActivity throws ActivityNotFoundException when that
        // package or class is not installed.
        activity.startActivity(intent);
    }

    /**
     * When the permission is missing, shows a dialog titled title whose OK asks Android for it; the
     * answer reaches NPlayerActivity.onRequestPermissionsResult.
     */
    public static void CheckPermission(final Context context, final String permission, String title) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast needs context to be an Activity, and request code 0 is what the
                        // result handler receives. The dialog has only OK, so closing it any other
                        // way requests nothing.
                        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 0);
                    }
                })
                .show();
    }

    public static void copyTextToClipboard(Activity activity, String text) {
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Starts the launch activity anew in a new, cleared task and finishes this one.
     */
    public static void restartApplication(Activity activity) {
        // This is null when the package has no launcher activity, and the next line needs it not
        // to be.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getSimOperatorName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSimOperatorName();
    }

    public static void install(Activity activity, String path) {
        try {
            new InstallUtil(activity, path).install();
        } catch (FileNotFoundException e) {
            // A missing file is only logged, so the game gets no error back.
            Log.e(TAG, e.toString());
        }
    }
}

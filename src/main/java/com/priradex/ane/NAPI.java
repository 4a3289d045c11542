/*
 * Static entry points that mostly forward to NPlayerActivity.instance through getNActivity, or to
 * helpers such as Utils, DeviceId and VideoPlayer. A few read the system directly: /proc/meminfo,
 * cpu0's max frequency file, the clipboard, the locale and the time zone. Activity-bound calls
 * need NPlayerActivity.onCreate to have run first, while getMetaDataValue and getOAID use
 * GameApplication instead. Every activity this class starts goes through safedkStartActivity,
 * which logs and skips null intents.
 */
package com.priradex.ane;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.priradex.ane.fun.DeviceId;
import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.EventListener;
import com.priradex.ane.fun.InstallUtil;
import com.priradex.ane.fun.PermissionsCompat;
import com.priradex.ane.fun.Utils;
import com.priradex.ane.fun.VideoPlayer;
import com.safedk.android.utils.Logger;

import f.a.a.a.a;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

public class NAPI {

    public static void FullScreenRequest(){
        // Posts the call to the UI thread, so it runs there whatever thread calls
        // FullScreenRequest; it throws NullPointerException if no activity has been created.
        NPlayerActivity.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                a.f().e(NPlayerActivity.instance);
            }
        });
    }

    /**
     * Returns null until NPlayerActivity.onCreate has run, so the overloads that go through it
     * throw NullPointerException before then.
     */
    private static NPlayerActivity getNActivity() {
        return NPlayerActivity.instance;
    }

    public static void jumpToApp(String pkg, String cls) {
        jumpToApp(getNActivity(), pkg, cls);
    }

    public static String getUriScheme() {
        return getNActivity().getUriScheme();
    }

    public static long getTotalMemory() {
        String line;
        long totalMemory = 0;
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/meminfo"), 2048);
            // Only the first line is parsed, which on Linux is MemTotal. For "MemTotal:    3809036
            // kB" the text after ':' trims to "3809036 kB", cutting at " kB" leaves "3809036", and
            // the result is 3809036 KB.
            line = reader.readLine();
            line = line.substring(line.indexOf(":") + 1);
            line = line.trim();
            line = line.substring(0, line.indexOf(" kB"));
            // 系统总内存，单位是KB
            totalMemory = Long.valueOf(line);
            reader.close();
            return totalMemory;
        } catch (IOException e) {
            // Only IOException yields the fallback 0.
            return totalMemory;
        }
    }

    public static void checkPermission(String permission, String title) {
        checkPermission(getNActivity(), permission, title);
    }

    public static void copyTextToClipboard(String text) {
        copyTextToClipboard(getNActivity(), text);
    }


    public static int getDiskFreeSizeMB() {
        return Utils.GetDiskFreeSizeMB();
    }

    public static String getTextFromClipboard() {
        ClipboardManager clip = (ClipboardManager) NPlayerActivity.instance.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData primaryClip = clip.getPrimaryClip();
        // "" comes back when the clipboard is empty or its first item has no text form, such as an
        // item that holds only a URI.
        if (primaryClip != null && primaryClip.getItemCount() > 0) {
            CharSequence text = primaryClip.getItemAt(0).getText();
            return text != null ? text.toString() : "";
        }
        return "";
    }

    public static String getMacAddress() {
        return getMacAddress(getNActivity());
    }

    public static int getNotchHeight() {
        return a.f().g(getNActivity().getWindow());
    }

    public static String getSimOperatorName() {
        return getSimOperatorName(getNActivity());
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSerial() {
        return DeviceId.getUDID(getNActivity());
    }

    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getImei() {
        return getImei(getNActivity());
    }

    public static String getDeviceVersion() {
        // Brand, model and product are joined by underscores: BRAND acme, MODEL X1 and PRODUCT
        // x1_eea give acme_X1_x1_eea.
        return String.format("%s_%s_%s", Build.BRAND, Build.MODEL, Build.PRODUCT);
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static void forceQuit() {
        // Finishes the activity and also removes its task from the recents list.
        getNActivity().finishAndRemoveTask();
    }

    /**
     * 打开系统Wlang设置
     */
    public static void openWifiSettings() {
        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        safedkStartActivity(getNActivity(), wifiSettingsIntent);
    }

    public static void shareImageWithSystem(String presentationPath, String presentationTitle) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // 由文件得到uri
        Uri imageUri = null;
        if (NPlayerActivity.instance.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                String uriStr = MediaStore.Images.Media.insertImage(NPlayerActivity.instance.getContentResolver(),
                        presentationPath, presentationTitle, presentationTitle
                );
                // insertImage returns null when the insert fails; then, as for a missing file,
                // nothing is shared.
                if (uriStr == null)
                    return;
                imageUri = Uri.parse(uriStr);

            } catch (FileNotFoundException e) {
                // A missing file ends the method without opening the chooser.
                e.printStackTrace();
                return;
            }
        } else {
            imageUri = Uri.fromFile(new File(presentationPath));
        }
        // The type is image/png whatever format the file has.
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Adds the file to the gallery under a fixed title and description; the URI it returns is
        // not used.
        insertImageToSystem(NPlayerActivity.instance, presentationPath);
        // Wrapping the intent in a chooser shows the app picker each time, titled with
        // presentationTitle.
        safedkStartActivity(NPlayerActivity.instance,
                Intent.createChooser(intent, presentationTitle));
    }

    /**
     * Returns the MediaStore URI string, null if insertImage fails, or "" when the file is
     * missing.
     */
    private static String insertImageToSystem(Context context, String resPath) {
        String savePath = "";
        try {
            savePath = MediaStore.Images.Media.insertImage(context.getContentResolver(), resPath, "邀请分享", "邀请分享");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return savePath;
    }

    public static void openSelfSettings() {
        Utils.openSelfSettings(getNActivity());
    }

    /**
     * Logs and returns false instead of throwing when building or running InstallUtil fails;
     * install below forwards to Utils.install and lets exceptions through.
     */
    public static boolean installApp(String filePath) {
        try {
            InstallUtil installer = new InstallUtil(getNActivity(), filePath);
            installer.install();
            return true;
        } catch (Exception ex) {
            Log.e("ANEX", ex.toString());
            return false;
        }
    }

    public static void install(String filePath) {
        Utils.install(getNActivity(), filePath);
    }

    public static void playMovie(String path, boolean loop, final EventListener listener) {
        playMovie(getNActivity(), path, loop, listener);
    }

    public static boolean isMoviePlaying() {
        return VideoPlayer.isMoviePlaying();
    }

    public static void reportGEvent(String key, String value) {
        // Delivers the key/value pair to the EventBus singleton's observers.
        EventBus.getInstance().nodifyObservers(key, value);
    }

    public static String getMetaDataValue(String key) {
        PackageManager packageManager = null;
        try {

            packageManager = GameApplication.instance.getPackageManager();

            // GET_META_DATA is needed for metaData to be filled in. This app's own manifest
            // entries are read through GameApplication.instance, so this works before any activity
            // exists.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(GameApplication.instance.getPackageName(), PackageManager.GET_META_DATA);
            Object value = applicationInfo.metaData.get(key);
            // Non-string values such as integers or booleans come back through toString, so 5
            // becomes "5"; a missing key gives null.
            if (value != null) {
                return value.toString();
            }

            return null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean hasNotch() {
        return a.f().h(getNActivity().getWindow());
    }

    public static String getAndroidId() {
        // The platform's ANDROID_ID value for this device as seen by the app.
        return Settings.Secure.getString(getNActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);

    }

    public static void jumpToApp(Activity context, String packageName, String className) {
        Utils.jumpToApp(context, packageName, className);
    }

    public static void playMovie(Activity context, String path, boolean loop, final EventListener listener) {
        VideoPlayer.Play(context, path, loop, listener, true);
    }

    public static boolean shouldShowRequestPermissionRationale(String permission) {
        return PermissionsCompat.shouldShowRequestPermissionRationale(getNActivity(), permission);
    }


    public static void checkPermission(Context context, String permission, String title) {
        Utils.CheckPermission(context, permission, title);
    }


    public static void copyTextToClipboard(Activity context, String text) {
        Utils.copyTextToClipboard(context, text);
    }


    public static void restartApplication() {
        restartApplication(getNActivity());
    }

    public static void restartApplication(Activity context) {
        Utils.restartApplication(context);
    }


    public static String getMacAddress(Context context) {
        return DeviceId.GetMacAddress(context);
    }


    public static String getDeviceId(String imeiPrefix) {
        return getDeviceId(imeiPrefix, getNActivity());
    }


    public static String getDeviceId(String imeiPrefix, Context context) {
        return DeviceId.GetDeviceId(imeiPrefix, context);
    }


    public static String getImei(Context context) {
        return DeviceId.GetImei(context);
    }


    public static String getSerial(Context context) {
        return DeviceId.getUDID(context);
    }

    public static String getSimOperatorName(Context context) {
        return Utils.getSimOperatorName(context);
    }

    public static String getOAID(){
        // Stays "" unless some code assigns GameApplication.oaid.
        return GameApplication.oaid;
    }

    public static String getCachePath(){
        // Absolute path of the app's private cache directory, which the system may clear when
        // storage runs low.
        return  getNActivity().getCacheDir().getAbsolutePath();
    }

    //  加入qq群
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // key is appended unchanged to the end of the URI, so characters inside it that URIs
        // reserve alter the link.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        // startActivity throws ActivityNotFoundException when no installed app handles the link;
        // that and any other exception turn into false.
        try {
            safedkStartActivity(getNActivity(), intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    public static int px2dip(int pxValue) {
        final float scale = NPlayerActivity.instance.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: at density 2.75,
        // 100 px gives 36.36 + 0.5 = 36.86, so 36 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int dip2px(int dpValue) {
        final float scale = NPlayerActivity.instance.getResources().getDisplayMetrics().density;
        // Same rounding: 40 dp at density 2.75 gives 110 + 0.5 = 110.5, so 110 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /// 获取时区
    public static String getTimeZone() {
        // Returns the zone ID, such as Europe/Berlin, not an offset.
        return TimeZone.getDefault().getID();
    }

    public static long getCpuMaxFrequence()
    {
        InputStream in = null;
        String value = "";
        try {
            // Runs cat as a child process to read cpu0's maximum frequency, which the cpufreq
            // driver reports in kHz; only cpu0 is read.
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"
            };
            Process process = new ProcessBuilder(args).start();
            in = process.getInputStream();
            byte[] buffer = new byte[24];
            while (in.read(buffer) != -1) {
                // new String(buffer) converts the whole 24-byte buffer. For a short output such as
                // 1804800 plus a newline, the unused bytes are zero, and trim() below strips them
                // along with the newline, since it drops every leading and trailing char up to
                // U+0020.
                value = value + new String(buffer);
            }
            in.close();
            process.destroy();
        } catch (IOException ex) {
            value = "";
        }
        // An empty read, an IOException or text that Long cannot parse all end as 0.
        if(value.equals(""))
        {
            return 0;
        }
        try
        {
            return  Long.valueOf(value.trim());
        }
        catch(Exception ex)
        {
            return 0;
        }

    }

    /**
     * Logs the call and returns silently for a null intent; otherwise it lets startActivity's
     * exceptions reach the caller, which joinQQGroup relies on.
     */
    public static void safedkStartActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

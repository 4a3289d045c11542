/*
 * Checks that the given path is an existing file, wraps it in a content URI from the app's
 * FileProvider and starts an activity that views it as an APK, which opens the package installer.
 * A missing file throws before anything is started.
 */
package com.priradex.ane.fun;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Starts the package installer on an APK file, handed over through the app's FileProvider.
 */
public class InstallUtil {
    private final Activity activity;
    private final String path;

    public InstallUtil(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    public void install() throws FileNotFoundException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        // The authority, package name plus .fileprovider, must match a provider declared in the
        // manifest.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed to start outside this task, and the read grant lets the installer
        // open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}

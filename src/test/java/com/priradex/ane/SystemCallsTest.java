/*
 * Robolectric tests for the NAPI calls that reach outside the game: asking for a runtime
 * permission after showing a dialog, opening system settings and other apps, sharing an image
 * through the media store and a chooser, starting the package installer on a content URI, and
 * restarting or quitting. Each test first builds an NPlayerActivity, then reads what it did from
 * Robolectric's shadows: the latest dialog, the last permission request and the queue of started
 * intents. getNextStartedActivity takes one intent off that queue per call and gives null once it
 * is empty.
 */
package com.priradex.ane;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.MessageEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** Jobs 9 to 14: permissions, system screens, other apps, sharing, installing, restart and quit. */
@RunWith(RobolectricTestRunner.class)
public class SystemCallsTest {

    @Test
    public void missingPermissionIsAskedForAndTheAnswerReachesTheListeners() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        // CAMERA isn't granted yet, so the call shows a dialog whose title is the given reason
        // instead of asking at once.
        NAPI.checkPermission(Manifest.permission.CAMERA, "Photos need the camera");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photos need the camera", shadowOf(dialog).getTitle());
        // The system permission request is only made after the positive button is clicked and the
        // main looper has run; the shadow records it as the last request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        final List<int[]> answers = new ArrayList<>();
        // Only the permission callback is overridden, and it keeps the grant results of each call.
        MessageEvent recorder = new MessageEvent() {
            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                answers.add(grantResults);
            }
        };
        EventBus.getInstance().attach(recorder);
        try {
            // Passing the request's own code and permissions back into the activity checks that
            // the answer reaches bus listeners unchanged.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
        } finally {
            EventBus.getInstance().detach(recorder);
        }
        assertArrayEquals(new int[]{PackageManager.PERMISSION_GRANTED}, answers.get(0));

        // Once CAMERA is granted, a second check must show no new dialog, so the latest dialog is
        // still the same object as before.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        NAPI.checkPermission(Manifest.permission.CAMERA, "again");
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        // The rationale answer comes from the package manager: false by default, and true once the
        // shadow is told to show it for READ_CONTACTS.
        assertFalse(NAPI.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_CONTACTS, true);
        assertTrue(NAPI.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS));
    }

    @Test
    public void systemScreensAndOtherAppsAreStarted() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        NAPI.openWifiSettings();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // This app's own settings screen is opened with a package: URI that names the app's
        // package.
        NAPI.openSelfSettings();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.priradex.ane"), details.getData());
        // jumpToApp builds an explicit component from the package and class names it is given.
        NAPI.jumpToApp("com.other.game", "com.other.game.MainActivity");
        Intent jump = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.other.game", jump.getComponent().getPackageName());
        assertEquals("com.other.game.MainActivity", jump.getComponent().getClassName());

        // By default Robolectric starts any intent, so joining succeeds and the started intent's
        // data ends with the encoded key.
        assertTrue(NAPI.joinQQGroup("k3y"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%3Dk3y"));
        // With activity checking on, starting an intent that no installed activity handles fails,
        // and joinQQGroup is expected to report this as false rather than throw.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertFalse(NAPI.joinQQGroup("k3y"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedImageGoesToTheMediaStoreAndAChooser() throws Exception {
        // Native graphics mode is needed so the 4 by 4 bitmap really compresses into PNG bytes
        // that the share can read.
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        File png = new File(activity.getFilesDir(), "invite.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Robolectric has no media provider: its resolver numbers inserts from 1, and each insert
        // needs a stream to write the image to. The code inserts the image twice.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        for (int id = 1; id <= 2; id++) {
            shadowOf(activity.getContentResolver()).registerOutputStream(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), stored);
        }
        NAPI.shareImageWithSystem(png.getPath(), "Invite");
        // Some bytes must have reached the registered stream, which shows the image was written
        // into the media store.
        assertTrue(stored.size() > 0);
        // The send intent arrives wrapped in a chooser whose title is the text passed to
        // shareImageWithSystem.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream attached to the send intent is the first insert, id 1, even though the code
        // inserts twice.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stream);

        // A media store that can't take the image makes insertImage give null: nothing is shared.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 3), new OutputStream() {
                    @Override
                    public void write(int b) {
                    }

                    @Override
                    public void close() throws IOException {
                        throw new IOException("storage full");
                    }
                });
        NAPI.shareImageWithSystem(png.getPath(), "Invite");
        // No chooser was started this time, so the queue of started intents is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installerIsStartedOnTheFileProviderUri() throws Exception {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        File apk = new File(activity.getFilesDir(), "update.apk");
        // An empty file is enough here: the test only needs the file to exist when the installer
        // is started.
        new FileOutputStream(apk).close();
        assertTrue(NAPI.installApp(apk.getPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // A file in the app's files directory is expected to come out as a content URI under the
        // fileprovider authority with a files segment, and the intent carries the package-archive
        // MIME type.
        assertEquals(Uri.parse("content://com.priradex.ane.fileprovider/files/update.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open that content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // install returns nothing, so only its URI is compared with the one from installApp.
        NAPI.install(apk.getPath());
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());

        // For a missing file, installApp returns false and install starts nothing.
        assertFalse(NAPI.installApp(new File(activity.getFilesDir(), "missing.apk").getPath()));
        NAPI.install(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void restartStartsTheLaunchActivityInANewTaskAndQuitFinishes() {
        NPlayerActivity activity = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        // Restart starts NPlayerActivity with NEW_TASK and CLEAR_TASK, so the whole task is
        // replaced, and it finishes the current activity.
        NAPI.restartApplication();
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(NPlayerActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(activity.isFinishing());

        // A second activity is built so the test can see that forceQuit finishes the newest one.
        NPlayerActivity next = Robolectric.buildActivity(NPlayerActivity.class).setup().get();
        NAPI.forceQuit();
        assertTrue(next.isFinishing());
    }
}

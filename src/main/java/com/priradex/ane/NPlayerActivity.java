/*
 * Unity player activity that stores itself in the static instance during onCreate and forwards
 * each lifecycle step, activity result, permission result and new intent to the EventBus
 * singleton. On create and on every resume it turns the current intent's data URI into a JSON
 * string that NAPI.getUriScheme reads. On focus it reapplies immersive full screen. It also owns a
 * lazily created InputWindow, driven from any thread by the static showInputPanel.
 */
package com.priradex.ane;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.priradex.ane.fun.EventBus;
import com.priradex.ane.fun.InputWindow;
import com.priradex.ane.fun.VideoPlayer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import f.a.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class NPlayerActivity extends UnityPlayerActivity {
    public static NPlayerActivity instance;

    /**
     * Null until the first showInputPanel run, so getInputText before that throws
     * NullPointerException.
     */
    InputWindow iw;

    /**
     * Holds "" when the current intent has no data URI.
     */
    private String schemeStr;//scheme的json
    static String TAG = "ANEX";
    /**
     * Latest callbacks given to showInputPanel, read by the runnable it posts; each call replaces
     * both.
     */
    static Runnable finish;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        EventBus.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    static Runnable onValueChanged;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // instance is set after the Unity base onCreate returns, so activity-bound NAPI calls only
        // work from this point on.
        instance = this;
        EventBus.getInstance().onCreate();
        a.f().d(this, null);
        a.f().e(this);
        Log.i(TAG, "NativeExtension onCreate");
        handleUriScheme();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "NativeExtension onDestroy");
        super.onDestroy();
        EventBus.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        EventBus.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "NativeExtension onPause");
        super.onPause();
        EventBus.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EventBus.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "NativeExtension  onResume");
        super.onResume();
        EventBus.getInstance().onResume();
        // Rebuilt on every resume from getIntent(), so schemeStr follows whatever intent the
        // activity currently holds.
        handleUriScheme();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "NativeExtension onStop");
        super.onStop();
        EventBus.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            a.f().e(this);
        }
        // Reapplied each time focus returns and ORed into the current flags so other bits stay
        // set; the sticky immersive flag exists from API 19, hence the KITKAT check.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }


    private void handleUriScheme() {
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        Log.d(TAG, "handleUriScheme scheme:" + scheme);
        if (uri != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("host", uri.getHost());
                jsonObject.put("dataString", intent.getDataString());
                jsonObject.put("path", uri.getPath());
                jsonObject.put("path1", uri.getEncodedPath());
                jsonObject.put("queryString", uri.getQuery());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            schemeStr = jsonObject.toString();
            Log.d(TAG, "handleUriScheme json:" + schemeStr);
        } else {
            schemeStr = "";
        }
    }

    private void playSplash() {
        VideoPlayer.Play(this, "Logo.mp4", false, null, false);
    }


    public UnityPlayer getUnityPlayer() {
        // Exposes the base class's mUnityPlayer field.
        return mUnityPlayer;
    }

    /**
     * Opens the text input panel on the UI thread, creating it the first time. valueChanged runs on
     * each change of the text, finished after Done hides the panel.
     */
    public static void showInputPanel(final String text, final boolean singleLine, final int etType,
                                      final int maxLength, Runnable valueChanged, Runnable finished) {
        // Stored before posting, so two calls made before the UI thread runs leave both runnables
        // using the second call's callbacks.
        onValueChanged = valueChanged;
        finish = finished;
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on the UI thread the first time and reused afterwards.
                if (instance.iw == null) {
                    instance.iw = new InputWindow(instance);
                }
                instance.iw.setCallBack(onValueChanged, finish);
                instance.iw.showInputPanel(text, singleLine, etType, maxLength);
            }
        });
    }

    public static String getInputText() {
        // Reads the panel on the calling thread, not the UI thread.
        return instance.iw.getText();
    }

    //获取 scheme的json数据
    public String getUriScheme() {
        return schemeStr;
    }
}

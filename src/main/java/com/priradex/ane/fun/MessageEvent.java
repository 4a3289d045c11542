/*
 * Logs one debug line under the tag "EventBus" for each app or activity lifecycle callback,
 * activity result, new intent, permission result and channel update it receives. It holds no state
 * and passes nothing on, so calls may come in any order and any number of times.
 */
package com.priradex.ane.fun;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

public class MessageEvent
{
    public void init()
    {
        Log.d("EventBus", "init");
    }

    public void onAppCreate(Context ctx)
    {
        Log.d("EventBus", "onAppCreate");
    }

    public void onCreate()
    {
        Log.d("EventBus", "onCreate");
    }

    public void onStart()
    {
        Log.d("EventBus", "onStart");
    }

    public void onPause()
    {
        Log.d("EventBus", "onPause");
    }

    public void onStop()
    {
        Log.d("EventBus", "onStop");
    }

    public void onResume()
    {
        Log.d("EventBus", "onResume");
    }

    public void onRestart()
    {
        Log.d("EventBus", "onRestart");
    }

    public void onDestroy()
    {
        Log.d("EventBus", "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("EventBus", "onActivityResult");
    }

    public void onNewIntent(Intent intent)
    {
        Log.d("EventBus", "onNewIntent");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d("EventBus", "onRequestPermissionsResult");
    }

    public void update(String channel, HashMap<String, Object> keyval)
    {
        // Only the map's size is logged, not its contents; a null map throws a
        // NullPointerException here.
        Log.d("EventBus", "update ->" + channel + "," + keyval.size());
    }
}

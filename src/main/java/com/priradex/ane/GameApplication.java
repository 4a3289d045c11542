/*
 * Application class that, when created, runs the SafeDK hook first, then the framework's own
 * onCreate, then stores itself in the static instance and passes itself to the EventBus singleton
 * for init and app-creation handling. oaid starts empty and is read back by NAPI.getOAID.
 */
package com.priradex.ane;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.priradex.ane.fun.EventBus;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class GameApplication extends MultiDexApplication {
    public static GameApplication instance;
    public static String oaid ="";

    public static void safedkOnCreate(GameApplication app) {
        app.superOnCreate();
        // instance is set only after super.onCreate returns, so GameApplication.instance stays
        // null during the framework's own onCreate.
        instance = app;
        EventBus.getInstance().init(app);
        EventBus.getInstance().onAppCreate(app);
        Log.v("ANEX", "GameApplication on create");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/priradex/ane/GameApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedkOnCreate(this);
    }

    private void superOnCreate() {
        super.onCreate();
    }
}

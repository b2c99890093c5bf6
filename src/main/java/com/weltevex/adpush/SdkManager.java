/*
 * Keeps one process-wide instance, built on the application context. It reads a service class name
 * and a receiver class name from the app's manifest meta-data and loads them with Class.forName.
 * initConfig loads again whenever either class is still null, so a failed read is retried on later
 * calls. The getters return null until a load succeeds.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * SDK的设置：应用在manifest的application meta-data中声明的服务与接收器类
 */
public final class SdkManager {

    static final String SERVICE_KEY = "adpush.service";
    static final String RECEIVER_KEY = "adpush.receiver";

    private static SdkManager instance;

    private final Context context;
    private Class serviceClass;
    private Class receiverClass;

    private SdkManager(Context context) {
        // The application context is kept so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new SdkManager(context);
        }
        return instance;
    }

    // 尚未读取设置时读取
    public static void initConfig(Context context, String appKey, boolean debug, int mode) {
        SdkManager manager = getInstance(context);
        if (manager.serviceClass == null || manager.receiverClass == null) {
            manager.loadConfig();
        }
    }

    // 从manifest的meta-data读取服务与接收器类
    public final void loadConfig() {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            // If the meta-data or a key is missing, or a class cannot be found, the exception is
            // logged and not rethrown. A service class found before a receiver failure stays set.
            serviceClass = Class.forName(data.getString(SERVICE_KEY));
            receiverClass = Class.forName(data.getString(RECEIVER_KEY));
        } catch (Exception e) {
            UiHelper.log("SdkManager", "no sdk config: " + e);
        }
    }

    public static Class getServiceClass(Context context) {
        return getInstance(context).serviceClass;
    }

    public static Class getReceiverClass(Context context) {
        return getInstance(context).receiverClass;
    }
}

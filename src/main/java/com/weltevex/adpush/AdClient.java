/*
 * Reports whether the device has a connected network, and names that network. checkNetwork must
 * run first: it builds the shared instance from the given context, and getNet is then called on
 * that instance. Both ask the ConnectivityManager for the active network on every call, so results
 * follow the current state rather than a cached one.
 */
package com.weltevex.adpush;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public final class AdClient {

    /**
     * Set only by checkNetwork and replaced on each call, so it is null until the first check.
     */
    static AdClient instance;

    private final Context context;

    private AdClient(Context context) {
        this.context = context;
    }

    // 是否有已连接的网络，同时设置instance
    public static boolean checkNetwork(Context context) {
        instance = new AdClient(context);
        NetworkInfo info = instance.activeNetwork();
        // A null active network, such as in airplane mode, counts as not connected.
        return info != null && info.isConnected();
    }

    private NetworkInfo activeNetwork() {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
    }

    // 当前网络的小写名称：移动网络为APN，其它为类型名
    public String getNet() {
        NetworkInfo info = activeNetwork();
        if (info == null) {
            return null;
        }
        String name = info.getType() == ConnectivityManager.TYPE_MOBILE ? info.getExtraInfo()
                : info.getTypeName();
        // Either source can be null, for example a mobile network with no APN, and that gives null
        // rather than throwing.
        return name == null ? null : name.toLowerCase();
    }
}

/*
 * Records one event per start request, using the "type" extra, under the "pkg" extra as key, or
 * the "url" extra when pkg is blank. The service stops after each request.
 */
package com.weltevex.adpush;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * SDK的服务：把每次启动带来的事件记到对应应用的AdRecord上
 */
public final class AdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent records nothing but still reaches stopSelf.
        if (intent != null) {
            String key = intent.getStringExtra("pkg");
            if (UiHelper.isBlank(key)) {
                key = intent.getStringExtra("url");
            }
            new AdRecord(this, key).recordEvent(intent.getStringExtra("type"));
        }
        // stopSelf(startId) stops the service only if no newer start request has arrived since.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

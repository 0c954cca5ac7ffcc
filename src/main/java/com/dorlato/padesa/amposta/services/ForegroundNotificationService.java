package com.dorlato.padesa.amposta.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * While it runs, instance holds it, so NotificationService can post its foreground notification
 * through it.
 */
public class ForegroundNotificationService extends Service {

    public static ForegroundNotificationService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

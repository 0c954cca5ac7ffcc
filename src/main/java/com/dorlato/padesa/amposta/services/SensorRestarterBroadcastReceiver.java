/*
 * Restarts SendInfoService and then GetInfoService after boot, or when NotificationService
 * broadcasts "RestartService" on a disconnect, connect error or timeout; any other action does
 * nothing.
 */
package com.dorlato.padesa.amposta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "RestartService".equals(intent.getAction())) {

            Log.i(SensorRestarterBroadcastReceiver.class.getSimpleName(), "Service Stops! Oooooooooooooppppssssss!!!!");

            // Both starts share one try, so an exception from the SendInfoService start skips the
            // GetInfoService start and is only logged. On API 26 and above each service is started
            // with startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startService(new Intent(context, SendInfoService.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.startForegroundService(new Intent(context, SendInfoService.class));
            }else {
                context.startService(new Intent(context, SendInfoService.class));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startService(new Intent(context, GetInfoService.class));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
            } else {
                context.startService(new Intent(context, GetInfoService.class));
            }
        }
        } catch (Exception e) {
            Log.e("Error: ", e.toString());
        }
    }
}

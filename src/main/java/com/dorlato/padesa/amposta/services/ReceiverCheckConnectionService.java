/*
 * Starts CheckConnectionService with the action "test.action.start" once boot has completed; other
 * actions are ignored.
 */
package com.dorlato.padesa.amposta.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ReceiverCheckConnectionService extends BroadcastReceiver {
    private static final String TAG_BOOT_BROADCAST_RECEIVER = "BOOT_BROADCAST_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {

                Log.i(ReceiverCheckConnectionService.class.getSimpleName(), "Service Start! CheckConnectionService!!!!");

                // On API 26 and above startService throws IllegalStateException if the platform
                // does not allow the start from the background; the catch below logs it under a
                // GeoService tag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent service = new Intent(context, CheckConnectionService.class);
                    service.setAction("test.action.start");
                    context.startService(service);
                } else {

                    Intent service = new Intent(context, CheckConnectionService.class);
                    service.setAction("test.action.start");
                    context.startService(service);

                }
            }
        } catch (Exception e) {
            Log.e("Error GeoService: ", e.toString());
        }
    }
}

/*
 * Writes the operator's positions to the local database. onCreate fetches the LocationManager, and
 * onStartCommand then starts or stops tracking by intent action. Starting registers this service
 * as listener on each enabled non-passive provider, on the main looper. Each fix reaching
 * onLocationChanged becomes one rastreo_operarios row. Utils records whether updates are being
 * requested, and LocalBinder gives clients in the same process direct access to the instance.
 */
package com.dorlato.padesa.amposta.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorlato.padesa.amposta.R;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Tracks the operator's position: "test.action.start" requests location updates from the platform
 * LocationManager and keeps the service in the foreground, "test.action.stop" removes them and stops
 * the service. Every position is stored in table rastreo_operarios.
 */
public class GeoService extends Service implements LocationListener {

    /**
     * Log tag for every message in this service.
     */
    private static final String TAG = GeoService.class.getSimpleName();

    /**
     * Created on demand in getNotification the first time it is missing.
     */
    private static final String FOREGROUND_CHANNEL_ID = "foreground_channel_id_2";

    /**
     * Passed to startForeground; a later start with the same id replaces the notification.
     */
    private static final int NOTIFICATION_ID = 1234567816;

    /**
     * Desired interval for location updates, and the smallest distance between two of them.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 60000;
    /**
     * Zero means distance never holds back an update, so only the time interval limits them.
     */
    private static final float UPDATE_DISTANCE_IN_METERS = 0;

    /**
     * Returned from onBind, so bound clients get this instance through getService.
     */
    private final IBinder mBinder = new LocalBinder();

    private LocationManager mLocationManager;

    /**
     * Class used for the client Binder.  Since this service runs in the same process as its
     * clients, we don't need to deal with IPC.
     */
    public class LocalBinder extends Binder {
        public GeoService getService() {
            return GeoService.this;
        }
    }

    @Override
    public void onCreate() {
        // onCreate runs before onStartCommand, so the manager is set before any request or
        // removal.
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent. Neither branch then runs, and no
        // updates are requested until a start action arrives.
        String action = intent != null ? intent.getAction() : null;
        if ("test.action.stop".equals(action)) {
            removeLocationUpdates();
            // Passing true also removes the notification.
            stopForeground(true);
            stopSelf();
            // NOT_STICKY keeps the system from recreating the service after an explicit stop.
            return START_NOT_STICKY;
        }
        if ("test.action.start".equals(action)) {
            // Tracking goes on even where the platform refuses the foreground notification.
            try {
                startForeground(NOTIFICATION_ID, getNotification());
            } catch (Exception e) {
                Log.e(TAG, "Could not go to the foreground. " + e);
            }
            try {
                requestLocationUpdates();
            } catch (SecurityException e) {
                Log.e(TAG, "Lost location permission. Could not request updates. " + e);
            }
        }
        // Reached for the start action and for any other or missing action.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the listener, so provider callbacks do not go on after the service is gone.
        removeLocationUpdates();
        super.onDestroy();
    }

    /**
     * Asks every enabled provider (but the passive one) for updates. The caller must hold the
     * location permission, else a SecurityException is thrown.
     */
    public void requestLocationUpdates() {
        Log.i(TAG, "Requesting location updates");
        // The flag is set before the loop, so it is already true if a request in the loop throws.
        Utils.setRequestingLocationUpdates(this, true);
        // Only providers enabled at this moment are used; one enabled later is not added, because
        // onProviderEnabled does nothing.
        for (String provider : mLocationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Each provider reports on its own, so with GPS and network both enabled, a minute
                // can yield about two rows.
                mLocationManager.requestLocationUpdates(provider, UPDATE_INTERVAL_IN_MILLISECONDS, UPDATE_DISTANCE_IN_METERS, this, Looper.getMainLooper());
            }
        }
    }

    public void removeLocationUpdates() {
        Log.i(TAG, "Removing location updates");
        Utils.setRequestingLocationUpdates(this, false);
        // One call unregisters this listener from all providers it was added to.
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        try {
            SQLiteAdapter mySQLiteAdapter = new SQLiteAdapter(getApplicationContext());
            mySQLiteAdapter.openToWrite();
            ContentValues values = new ContentValues();
            // Operator code and name are read from StaticVars when each fix arrives, not when
            // tracking started.
            values.put("ras_Codigo", StaticVars.operador);
            values.put("ras_nombre", StaticVars.per_Nombre);
            values.put("ras_lat", String.valueOf(location.getLatitude()));
            values.put("ras_lon", String.valueOf(location.getLongitude()));
            // The fix's own time is stored, not the insert time, in the device's time zone.
            values.put("ras_fecha", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime())));
            mySQLiteAdapter.sqLiteDatabase.insert("rastreo_operarios", null, values);
        } catch (Exception e) {
            // A failed insert is logged and that fix is lost.
            Log.e(TAG, e.toString());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private Notification getNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8, and this one is created just once, when it is not
        // found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && mNotificationManager.getNotificationChannel(FOREGROUND_CHANNEL_ID) == null) {
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID, getString(R.string.text_name_notification), NotificationManager.IMPORTANCE_DEFAULT);
            // Sound and vibration are turned off for the whole channel, since from Android 8
            // channel settings win over the notification's.
            notificationChannel.setSound(null, null);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // A tap opens MainActivity in a fresh task and clears any existing one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE is required on recent platforms; FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing matching PendingIntent.
        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon_mt_ubicacion)
                .setContentTitle(getString(R.string.geo_tracking))
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentIntent(intent)
                .build();
    }
}

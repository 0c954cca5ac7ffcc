/*
 * Classifies the device's active network into one of the int codes below and reacts by starting
 * background services or reconnecting the static mMeteor client of GetInfoService.
 * getConnectivityStatus does the classification and also refreshes the static broadcaster. The
 * not-connected branch of getConnectivityStatusString later sends through that broadcaster, so the
 * two must run in that order. getConnectivityStatusString picks one branch per code and checks
 * each service with isMyServiceRunning before starting it. It wraps every step in its own try so
 * one failure does not stop the next, then logs and returns the status text.
 */
package com.dorlato.padesa.amposta.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NetworkUtil {
    public NetworkUtil() {
    }

    /**
     * These codes are local, not the platform's: ConnectivityManager.TYPE_MOBILE is 0, which here
     * means not connected, so callers must compare results against these fields. The fields are
     * not final, so reassigning one changes how getConnectivityStatusString routes.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIMAX = 6;
    public static int TYPE_ETHERNET = 9;
    /**
     * Reassigned from the application context on each getConnectivityStatus call; it is null until
     * that method has run once.
     */
    public static LocalBroadcastManager broadcaster;

    /**
     * A null active network, or a type other than wifi, mobile, ethernet and WiMAX (for example
     * Bluetooth or VPN), yields TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        broadcaster = LocalBroadcastManager.getInstance(context.getApplicationContext());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, for example in
        // airplane mode.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET)
                return TYPE_ETHERNET;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX)
                return TYPE_WIMAX;

        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Returns a label for the current network and, as a side effect, starts services or
     * reconnects. For ethernet and WiMAX no label is set, so status stays null and callers receive
     * null.
     */
    public static String getConnectivityStatusString(Context context) {

        int conn = NetworkUtil.getConnectivityStatus(context);
        String status = null;
        // On wifi only the client reconnect is attempted; the outer catch also absorbs a
        // NullPointerException if mMeteor has not been created yet.
        if (conn == NetworkUtil.TYPE_WIFI) {
            status = "Wifi enabled";
            try {
                if (!GetInfoService.mMeteor.isConnected()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            GetInfoService.mMeteor.connect();
                        } else {
                            GetInfoService.mMeteor.connect();
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }
        } else if (conn == NetworkUtil.TYPE_MOBILE) {
            // On mobile data the three services start in a fixed order, GeoService,
            // SendInfoService, then GetInfoService, each only if not already running, and then the
            // client is reconnected.
            status = "Mobile data enabled";
            try {
                if (!isMyServiceRunning(GeoService.class, context)) {
                // On API 26 and above GeoService goes through startForegroundService, which
                // obliges the service to call startForeground shortly after starting. The others
                // use startService, and if the platform refuses a start the exception is swallowed
                // and the next step still runs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                    service.setAction("test.action.start");
                    context.startForegroundService(service);
                } else {
                        Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                        service.setAction("test.action.start");
                        context.startService(service);
                    }
                }

            } catch (Exception e) {
            }

            try {
                if (!isMyServiceRunning(SendInfoService.class, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                } else {
                        context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                    }
                }

            } catch (Exception e) {
            }

            try {
                if (!isMyServiceRunning(GetInfoService.class, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                } else {
                        context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                    }
                }

            } catch (Exception e) {
            }

            try {
                if (!GetInfoService.mMeteor.isConnected()) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            GetInfoService.mMeteor.connect();
                        } else {
                            GetInfoService.mMeteor.connect();
                        }
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }
        } else if (conn == NetworkUtil.TYPE_NOT_CONNECTED) {
            // Sent on the local broadcaster, so only receivers registered in this process for this
            // action see the "DESCONECTADO" message; no services are touched on this path.
            status = "Not connected to Internet";
            Intent intent = new Intent("com.mastertool.backend.ConnectionService.RESULT");
            intent.putExtra("com.mastertool.backend.ConnectionService.MSG", "DESCONECTADO");
            broadcaster.sendBroadcast(intent);
        } else {
            try {
                if (!isMyServiceRunning(GeoService.class, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                    service.setAction("test.action.start");
                    context.startForegroundService(service);
                } else {
                        Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                        service.setAction("test.action.start");
                        context.startService(service);
                    }
                }

            } catch (Exception e) {
            }

            try {
                if (!isMyServiceRunning(SendInfoService.class, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                } else {
                        context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                    }
                }

            } catch (Exception e) {
            }

            try {
                if (!isMyServiceRunning(GetInfoService.class, context)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                } else {
                        context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                    }
                }

            } catch (Exception e) {
            }

            // Here the three starts are repeated inside the disconnected check, ahead of connect.
            // The GetInfoService start below has no try of its own, so an exception from it skips
            // connect.
            try {
                if (!GetInfoService.mMeteor.isConnected()) {
                    try {
                        try {
                            if (!isMyServiceRunning(GeoService.class, context)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                                    service.setAction("test.action.start");
                                    context.startForegroundService(service);
                                } else {
                                    Intent service = new Intent(context.getApplicationContext(), GeoService.class);
                                    service.setAction("test.action.start");
                                    context.startService(service);
                                }
                            }

                        } catch (Exception e) {
                        }

                        try {
                            if (!isMyServiceRunning(SendInfoService.class, context)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                                } else {
                                    context.startService(new Intent(context.getApplicationContext(), SendInfoService.class));
                                }
                            }

                        } catch (Exception e) {
                        }

                        if (!isMyServiceRunning(GetInfoService.class, context)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                            } else {
                                context.startService(new Intent(context.getApplicationContext(), GetInfoService.class));
                            }
                        }
                        GetInfoService.mMeteor.connect();
                    } catch (Exception e) {
                    }

                }
            } catch (Exception e) {
            }
        }

        // String.valueOf turns a null status into "null" for the log.
        Log.i("NETWORKSTATE::::", String.valueOf(status));
        return status;
    }

    /**
     * Scans running services for a matching fully qualified class name, and Integer.MAX_VALUE asks
     * for every entry. From API 26 the platform returns only the caller's own services, and every
     * lookup here names one of this app's classes.
     */
    private static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isMyServiceRunning?", true+"");
                return true;
            }
        }
        Log.i ("isMyServiceRunning?", false+"");
        return false;
    }
}

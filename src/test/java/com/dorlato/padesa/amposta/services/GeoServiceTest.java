/*
 * Runs GeoService with a start action and feeds it one simulated GPS fix. It checks that a single
 * rastreo_operarios row then holds the operator's code, name and coordinates taken from
 * StaticVars. A stop action must end location updates and stop the service by itself, and a fix
 * after that must add no row.
 */
package com.dorlato.padesa.amposta.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.dorlato.padesa.amposta.utils.StaticVars;
import com.dorlato.padesa.amposta.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {

    /**
     * Delivers one fix through the shadow LocationManager and drains the main looper, so the
     * service's listener has run before the caller queries the table.
     */
    private void moveTo(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startActionStoresEachPositionAndStopActionEndsTracking() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        StaticVars.operador = "jgarcia";
        StaticVars.per_Nombre = "Juan García";

        // The start command must turn on the flag that Utils.requestingLocationUpdates reads.
        ServiceController<GeoService> controller = Robolectric.buildService(GeoService.class, new Intent().setAction("test.action.start")).create().startCommand(0, 1);
        assertTrue(Utils.requestingLocationUpdates(app));
        moveTo(40.7069, 0.5795);

        SQLiteAdapter db = new SQLiteAdapter(app);
        db.openToRead();
        Cursor c = db.sqLiteDatabase.rawQuery("SELECT ras_Codigo, ras_nombre, ras_lat, ras_lon, ras_fecha FROM rastreo_operarios", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        // Code, name, latitude and longitude are joined with | and compared in one assertion;
        // ras_fecha is selected but not compared.
        assertEquals("jgarcia|Juan García|40.7069|0.5795", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));

        // The stop action goes to the same service instance with start id 2.
        controller.withIntent(new Intent().setAction("test.action.stop")).startCommand(0, 2);
        assertFalse(Utils.requestingLocationUpdates(app));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // A fix after stopping leaves the row count at 1, so no further position is stored.
        moveTo(40.8, 0.6);
        assertEquals(1, db.sqLiteDatabase.rawQuery("SELECT * FROM rastreo_operarios", null).getCount());
    }
}

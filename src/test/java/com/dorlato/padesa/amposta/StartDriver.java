/*
 * Walks the app from Splash through LoginActivity to MainActivity on Robolectric's main looper and
 * saves a PNG of each screen. The login fields are filled from the personal table that Splash
 * downloaded into the shared database. The started services are run by hand, and the walk waits
 * for work orders to reach the diario table before taking the last screenshots. Each step idles
 * the main looper, because nothing posted to it runs until then.
 */
package com.dorlato.padesa.amposta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorlato.padesa.amposta.activities.LoginActivity;
import com.dorlato.padesa.amposta.activities.MainActivity;
import com.dorlato.padesa.amposta.activities.Splash;
import com.dorlato.padesa.amposta.services.GeoService;
import com.dorlato.padesa.amposta.utils.SQLiteAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The walk StartApp runs (not a test: surefire skips it by name): Splash downloads the reference
 * tables and opens the login, a worker of the server's data signs in, MainActivity opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {

    /**
     * Relative path, resolved against the working directory the runner is started in.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void walk() throws Exception {
        SCREENS.mkdirs();
        // setup() takes the activity through create, start, resume and visible, so it has a
        // laid-out window to draw.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        snap(splash, "1-splash");
        // waitForNext returns null on timeout, and next.getComponent() then throws and fails the
        // walk.
        Intent next = waitForNext(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        snap(login, "2-login");
        // Opens the same database file the app wrote, through the app's own shared helper.
        SQLiteAdapter db = new SQLiteAdapter(RuntimeEnvironment.getApplication());
        db.openToRead();
        Cursor worker = db.sqLiteDatabase.rawQuery("SELECT per_codigo, per_contrasena FROM personal ORDER BY _id LIMIT 1;", null);
        // The result of moveToFirst is not checked. An empty personal table makes getString throw.
        worker.moveToFirst();
        ((EditText) login.findViewById(R.id.txt_usuario)).setText(worker.getString(0));
        ((EditText) login.findViewById(R.id.txt_password)).setText(worker.getString(1));
        worker.close();
        snap(login, "3-login-filled");
        login.findViewById(R.id.btn_login).performClick();
        next = waitForNext(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // The platform's part: location allowed, GeoService bound, the started services run
        Application app = RuntimeEnvironment.getApplication();
        // Granted before MainActivity is set up, so its location check finds the permissions.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        GeoService geo = Robolectric.buildService(GeoService.class).create().get();
        // Binding GeoService then returns this instance's binder, so the bound service and the
        // started one below are the same object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeoService.class), geo.onBind(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Robolectric only records startService calls. The loop runs each recorded service until
        // none are left, reusing the bound GeoService instead of creating a second one.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(service.getComponent().getClassName());
            if (type == GeoService.class) {
                geo.onStartCommand(service, 0, 1);
            } else {
                Robolectric.buildService(type.asSubclass(Service.class), service).create().startCommand(0, 1);
            }
        }
        // The server pushes the operator's work orders over DDP
        long deadline = System.currentTimeMillis() + 20_000;
        // Polls every 50 ms for up to 20 s. Sleeping lets background threads deliver data, and
        // idling runs what they post. A timeout does not fail the walk, and the screens are still
        // taken.
        while (DatabaseUtils.queryNumEntries(db.sqLiteDatabase, "diario") == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(2000);
        snap(main, "4-main");
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        snap(main, "5-main-preventivo");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        snap(main, "6-main-drawer");
    }

    private static Intent waitForNext(Activity activity) throws InterruptedException {
        // Checks every 10 ms for up to 30 s. Idling before each check runs posted tasks, including
        // the one that starts the next activity.
        long deadline = System.currentTimeMillis() + 30_000;
        Intent next = null;
        while (next == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        return next;
    }

    private static void snap(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The size comes from the qualifiers: 360x640 dp at xhdpi (2x) gives 720x1280 px. A view
        // with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + name + ".png");
    }
}

/*
 * Before each test this base class starts a stub API server and points the HTTP proxy properties
 * at it. After each test it stops the server and nulls the static singleton fields by reflection.
 * In between, subclasses drive activities through helpers that idle the main looper, feed GPS
 * fixes, read list rows as joined text, tap rows by text and take started intents off the
 * application's queue.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torterex.PrideCard.PrideCardCobrand;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app as Robolectric creates it from the manifest, with the API server stand-in behind
 * the HTTP proxy, and clears the library's singletons afterwards so each test starts fresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected ApiServer server;
    protected Application app;
    /**
     * Static, so fix times keep rising across tests in the same JVM and every fix is newer than
     * any earlier one.
     */
    private static long fixTime = 0;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub's data comes from the stubs/apiserver directory, relative to the working
        // directory.
        server = new ApiServer(new File("stubs/apiserver"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 is passed to start and its returned port becomes the proxy port, so requests to
        // hosts such as api-server.example reach the stub.
        System.setProperty("http.proxyPort", Integer.toString(server.start(0)));
        // The daily reminder has run today unless a test clears it.
        new RegistrationManager(app).isRegistrationCheckedToady();
    }

    @After
    public void resetSingletons() throws Exception {
        server.stop();
        // Destroying the loader lets the next test's app configure it again.
        ImageLoader.getInstance().destroy();
        // Nulling each static instance field makes the next GetInstance build a new object; a
        // renamed field makes getDeclaredField throw and fails the teardown.
        for (Class<?> singleton : new Class<?>[] { ORNAPIObjectCache.class, ORNLocation.class, ORNXmlDownloader.class, ORNAPIUsageTracker.class }) {
            clearStatic(singleton, "instance");
        }
        clearStatic(PrideCardCobrand.class, "sCobrands");
        // Receivers of this test's objects must not hear the next test's broadcasts.
        clearStatic(LocalBroadcastManager.class, "mInstance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs tasks posted to the main thread, so results handed back from background
            // work are applied before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping between polls gives background threads, such as the stub server's, time to
            // progress.
            Thread.sleep(10);
        }
    }

    protected MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Gives the device a GPS fix, newer than the last one. */
    protected void setDeviceLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The first fix gets time 1000, the next 2000, and so on.
        location.setTime(fixTime += 1000);
        shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling delivers the fix to location listeners before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts each row of the list shows, joined by " / ". */
    protected static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh row, so recycled views never mix
            // in stale text.
            rows.add(texts(listView.getAdapter().getView(i, null, listView)));
        }
        return rows;
    }

    private static String texts(View view) {
        // A text view yields its text even when empty, and the parent call then drops empty
        // strings.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        List<String> texts = new ArrayList<String>();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (text.length() > 0) {
                    texts.add(text);
                }
            }
        }
        // For a row with the texts "0.3 mi", "" and "Harbor Coffee" this gives "0.3 mi / Harbor
        // Coffee"; a view with no text at all gives the empty string.
        return String.join(" / ", texts);
    }

    /** Taps the first row of the list whose texts contain the given text. */
    protected static void tap(ListView listView, String text) {
        List<String> rows = rows(listView);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, 0);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** Waits for the app to start an activity, and returns its intent. */
    protected Intent waitForStarted() throws InterruptedException {
        // A one-slot array lets the lambda hand the intent out, since a lambda cannot assign a
        // local variable.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        // Each call takes the intent off the queue, so a second call returns the next intent or
        // null.
        return shadowOf(app).getNextStartedActivity();
    }
}

/*
 * End-to-end checks that the app's library code fetches cobrands, locations and places from the
 * stub server and reorders places when a user location is set. Each test waits on looper-driven
 * conditions, because all of these fetches finish asynchronously.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.talsanex.outrightnow.ORNCobrandedApp;
import com.torterex.PrideCard.PrideCardCobrand;

import org.junit.Test;

import java.util.Arrays;

public class LibraryCallsTest extends AppTestCase {

    @Test
    public void cobrandWithoutDefaultsGetsCobrandsNearUser() throws Exception {
        // Returning no default cobrands makes the app fetch them from the server instead, a
        // request that carries the device latitude.
        ORNCobrandedApp.appCobrand = new PrideCardCobrand(app) {
            @Override
            public ORNAPICobrands GetDefaultCobrands() {
                return null;
            }
        };
        MainActivity main = startMain();
        ListView menu = main.findViewById(R.id.menuPopupListView);
        // Before any fix, only the two rows that need no cobrand data are listed.
        assertEquals(Arrays.asList("Digital Pride Card", "Settings"), rows(menu));
        // The fix supplies the latitude that the cobrands request carries.
        setDeviceLocation(32.72, -117.16);

        // The image loader holds its targets weakly, so these waits allocate little (a collection
        // would cancel the title bar images).
        waitFor(() -> menu.getAdapter().getCount() == 5);
        ORNAPICobrands cobrands = ORNCobrandedApp.appCobrand.GetCobrands();
        // Waiting for both title bar bitmaps ensures the menu is checked only after the cobrand
        // images have loaded.
        waitFor(() -> cobrands.newsCobrands.GetValue().get(0).titleBarImage != null && cobrands.placeCobrands.GetValue().get(0).titleBarImage != null);
        assertEquals(Arrays.asList("News by Harbor Gazette", "Sunset Pass Discounts", "Digital Pride Card", "My Favorites", "Settings"), rows(menu));
        assertTrue(server.requests.stream().anyMatch(url -> url.startsWith("http://api-server.example/api/cobrands?latitude=32.72")));
    }

    @Test
    public void locationsPlacesAndUserLocation() throws Exception {
        ORNAPIObjectCache cache = ORNAPIObjectCache.GetInstance();
        boolean[] updated = new boolean[1];
        // The receiver is registered before the first GetLocations call so that the broadcast that
        // call leads to is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated[0] = true;
            }
        }, new IntentFilter(ORNAPIObjectCache.LOCATIONS_UPDATED_NOTIFICATION));
        // The first read returns null, because nothing has been downloaded yet.
        assertNull(cache.GetLocations());
        waitFor(() -> updated[0]);
        ORNAPILocations locations = cache.GetLocations();
        assertEquals(2, locations.locations.GetValue().size());
        assertEquals("San Diego Pride", locations.locations.GetValue().get(0).specialEvents.GetValue().get(0).name.Value());

        // Ids 5 and 7 are requested together, as the comma-joined path in the checked request
        // shows.
        cache.UpdatePlaces(Arrays.asList(5, 7));
        // Waiting on the last id alone is enough, because both places arrive in one response.
        waitFor(() -> cache.GetPlaceWithId(7) != null);
        assertEquals("La Jolla Spa", cache.GetPlaceWithId(5).name.Value());
        assertEquals("Silver Lake Records", cache.GetPlaceWithId(7).name.Value());
        // The digest for these ids starts with zeros, which the auth value keeps.
        assertTrue(server.requests.stream().anyMatch(url -> url.matches(".*/api/place/5,7\\?auth=[0-9a-f]{32}&app=6")));

        MainActivity main = startMain();
        tap((ListView) main.findViewById(R.id.menuPopupListView), "Sunset Pass Discounts");
        ListView list = main.findViewById(R.id.listView);
        setDeviceLocation(32.72, -117.16);
        // Eight rows appear once the device fix is known.
        waitFor(() -> rows(list).size() == 8);

        Location losAngeles = new Location("user");
        losAngeles.setLatitude(34.05);
        losAngeles.setLongitude(-118.24);
        // A user-set location overrides the device fix, which moves Silver Lake Records up to the
        // second row.
        ORNLocation.GetInstance(app).SetUserLocation(losAngeles);
        waitFor(() -> rows(list).size() == 8 && rows(list).get(1).contains("Silver Lake Records"));
        // The request for the new list carries the user latitude and a loc=1 flag.
        assertTrue(server.requests.stream().anyMatch(url -> url.contains("/api/places?latitude=34.05") && url.contains("&loc=1")));

        // Resetting returns to the device fix and its original order.
        ORNLocation.GetInstance(app).ResetUserLocation();
        waitFor(() -> rows(list).size() == 8 && rows(list).get(1).contains("Harbor Coffee"));
    }
}

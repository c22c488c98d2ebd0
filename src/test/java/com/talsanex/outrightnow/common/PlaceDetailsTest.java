/*
 * Opens place details from the discounts list and checks the shown fields, the call and share
 * intents, and favorites. The favorites test saves two places, clears the cache as a new process
 * would, reloads from storage and unfavorites one. It then confirms that the list refreshes on
 * resume and checks the file contents.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

public class PlaceDetailsTest extends AppTestCase {

    /**
     * The device fix is needed before the eight place rows appear.
     */
    private ListView showPlaces(MainActivity main) throws Exception {
        tap((ListView) main.findViewById(R.id.menuPopupListView), "Sunset Pass Discounts");
        setDeviceLocation(32.72, -117.16);
        ListView list = main.findViewById(R.id.listView);
        waitFor(() -> rows(list).size() == 8);
        return list;
    }

    /** Taps the row and opens the activity it started. */
    private ViewPlaceActivity open(ListView list, String row) {
        tap(list, row);
        Intent intent = nextStarted();
        assertEquals(ViewPlaceActivity.class.getName(), intent.getComponent().getClassName());
        // Building with the started intent carries the place id extra into the new activity.
        return Robolectric.buildActivity(ViewPlaceActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowPlaceAndCallAndShare() throws Exception {
        ViewPlaceActivity details = open(showPlaces(startMain()), "Harbor Coffee");
        assertEquals("Harbor Coffee", text(details, R.id.titlebarTextView));
        assertEquals("100 Harbor Dr", text(details, R.id.addressTextView));
        assertEquals("San Diego, CA", text(details, R.id.cityStateTextView));
        assertEquals("619-555-0101", text(details, R.id.phoneTextView));
        // The distance is measured from the device fix set in showPlaces.
        assertEquals("0.3 mi", text(details, R.id.titlebarDistanceTextView));
        // The view usage reaches the stub asynchronously, hence the wait.
        waitFor(() -> server.usages.stream().anyMatch(usage -> usage.startsWith("11/1/")));

        details.findViewById(R.id.callButton).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:619-555-0101", call.getDataString());
        details.findViewById(R.id.shareButton).performClick();
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // This is the cobrand's share format with the place name filled in.
        assertEquals("Getting my Sunset Pass discount at Harbor Coffee.\n(sent with the Sunset Pass App)", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesAreListedSavedAndRemoved() throws Exception {
        // The controller is kept for the pause and resume near the end.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ListView list = showPlaces(main);
        for (String name : new String[] { "Harbor Coffee", "Gaslamp Books" }) {
            ViewPlaceActivity details = open(list, name);
            Button favorite = details.findViewById(R.id.favButton);
            assertEquals("Favorite", favorite.getText().toString());
            // Each click saves the place and writes the file, flipping the label.
            favorite.performClick();
            assertEquals("Unfavorite", favorite.getText().toString());
        }
        tap((ListView) main.findViewById(R.id.menuPopupListView), "My Favorites");
        // Favorite rows show distance, name, categories and description.
        assertEquals("0.3 mi / Harbor Coffee / Coffee / Espresso bar by the waterfront.", rows(list).get(0));
        assertEquals(2, rows(list).size());

        // As in a new process: nothing cached, the favourites read back from Favorite.dat.
        Field instance = ORNAPIObjectCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Constructing the data source reads Favorite.dat into the fresh cache, so the list still
        // has two rows.
        new ORNFavoriteDataSource(app);
        assertEquals(2, rows(list).size());

        // With no cached places, the details come from the stored favorite.
        ViewPlaceActivity details = open(list, "Gaslamp Books");
        assertEquals("Gaslamp Books", text(details, R.id.titlebarTextView));
        assertEquals("San Diego, CA", text(details, R.id.cityStateTextView));
        // Unfavoriting rewrites the file with one entry left.
        details.findViewById(R.id.favButton).performClick();
        assertEquals("Favorite", ((Button) details.findViewById(R.id.favButton)).getText().toString());

        boolean[] refreshed = new boolean[1];
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshed[0] = true;
            }
        });
        // Pausing and resuming the main activity must notify the adapter so that the removal
        // shows.
        controller.pause().resume();
        assertTrue(refreshed[0]);
        assertEquals(1, rows(list).size());
        assertTrue(rows(list).get(0).contains("Harbor Coffee"));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getCacheDir(), "Favorite.dat")))) {
            // The file holds a count followed by that many serialized favorites.
            assertEquals(1, in.readInt());
            assertEquals("Harbor Coffee", ((ORNFavorite) in.readObject()).name);
        }
    }
}

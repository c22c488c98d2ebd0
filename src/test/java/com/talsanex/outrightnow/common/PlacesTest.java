/*
 * Drives the discounts screen of MainActivity from the menu and checks both what its list shows
 * and which place searches it sends as the device moves and the filters change. The helpers keep
 * only the recorded place search URLs, so tests can count them and read their query parameters,
 * while rows and tap read and press list rows by their text. Each step sets a location or taps a
 * row, then waits until the list reaches a known shape before asserting, because the list fills
 * only after a search answers.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

public class PlacesTest extends AppTestCase {

    /**
     * Filters the recorded URLs, in the order they were recorded, down to place searches, so
     * counts and indexes ignore feed, image and other API calls.
     */
    private List<String> placeRequests() {
        return server.requests.stream().filter(url -> url.contains("/api/places?")).collect(Collectors.toList());
    }

    private String lastPlaceRequest() {
        List<String> requests = placeRequests();
        // Throws if no place search has been recorded yet, so call it only after a load has
        // finished.
        return requests.get(requests.size() - 1);
    }

    private MainActivity showDiscounts() {
        MainActivity main = startMain();
        // Picking this menu row by its label switches the main list to the discounts view.
        tap((ListView) main.findViewById(R.id.menuPopupListView), "Sunset Pass Discounts");
        return main;
    }

    @Test
    public void discountsListNearestPlacesAndShowErrors() throws Exception {
        MainActivity main = showDiscounts();
        ListView list = main.findViewById(R.id.listView);
        // Before any fix arrives, the list holds only the placeholder row.
        assertEquals(Arrays.asList("Acquiring location..."), rows(list));

        setDeviceLocation(32.72, -117.16);
        // Eight rows: the pass info row, six places and the closing note; at 32.72, -117.16 Harbor
        // Coffee is 0.3 mi away and comes first.
        waitFor(() -> rows(list).size() == 8);
        List<String> rows = rows(list);
        assertEquals("What is Sunset Pass? / Where do I get one?", rows.get(0));
        assertEquals("0.3 mi / Harbor Coffee / Coffee / 10% off any drink", rows.get(1));
        assertTrue(rows.get(2).contains("Gaslamp Books"));
        assertTrue(rows.get(6).contains("Silver Lake Records"));
        assertEquals("Showing closest 6 businesses. / Tap Filter to view more businesses.", rows.get(7));
        assertTrue(lastPlaceRequest().contains("&cobrand=1"));

        // A small move re-sorts the places already loaded, nearest first, without a new request.
        setDeviceLocation(32.7110, -117.1597);
        assertTrue(rows(list).get(1).contains("Gaslamp Books"));
        assertTrue(rows(list).get(2).contains("Harbor Coffee"));
        // The count is still the one search from the first fix, which proves the re-sort used the
        // places already loaded.
        assertEquals(1, placeRequests().size());

        // The info row opens the pass page as a VIEW intent for a browser, not as an app screen.
        tap(list, "What is Sunset Pass?");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://sunsetpass.example/pass/", intent.getDataString());

        // With the server stopped, the move brings a load that fails; the list settles on a single
        // non-empty message row whose exact text is not pinned here.
        server.stop();
        setDeviceLocation(32.80, -117.20);
        waitFor(() -> !rows(list).get(0).equals("Loading..."));
        assertEquals(1, rows(list).size());
        assertFalse(rows(list).get(0).isEmpty());
    }

    @Test
    @Config(qualifiers = "de")
    public void discountsLoadWhereNumbersTakeADecimalComma() throws Exception {
        MainActivity main = showDiscounts();
        ListView list = main.findViewById(R.id.listView);
        setDeviceLocation(32.72, -117.16);
        waitFor(() -> rows(list).size() == 8);
        // Under a German locale the default String.format would print 32,720000, so the request
        // must carry dots and six decimals whatever the device locale is.
        assertTrue(lastPlaceRequest().contains("?latitude=32.720000&longitude=-117.160000&radius="));
    }

    @Test
    public void filterByDistanceWidensAndByCategories() throws Exception {
        MainActivity main = showDiscounts();
        ListView list = main.findViewById(R.id.listView);
        ListView filter = main.findViewById(R.id.filterPopupListView);
        View filterLayout = main.findViewById(R.id.filterPopupLayout);
        setDeviceLocation(32.72, -117.16);
        waitFor(() -> rows(list).size() == 8);

        main.findViewById(R.id.filterButton).performClick();
        assertEquals(View.VISIBLE, filterLayout.getVisibility());
        // The filter starts with every distance and every category.
        assertEquals(Arrays.asList("Distance / Up to 15000 miles", "Categories / All"), rows(filter));
        tap(filter, "Distance");
        assertEquals(Arrays.asList("5 miles", "50 miles", "500 miles", "All"), rows(filter));
        tap(filter, "5 miles");
        // Picking a distance closes the popup and reloads with that radius.
        assertEquals(View.INVISIBLE, filterLayout.getVisibility());
        waitFor(() -> rows(list).size() == 6);
        assertTrue(lastPlaceRequest().contains("&radius=5&"));

        // Nothing within 5 or 10 miles: the search widens until it finds a place within 25.
        int before = placeRequests().size();
        // After the move, the search goes from 5 to 10 to 25 miles, as the expected radii show.
        setDeviceLocation(33.1192, -117.0864);
        waitFor(() -> rows(list).size() == 3 && rows(list).get(1).contains("La Jolla Spa"));
        assertEquals(Arrays.asList("&radius=5&", "&radius=10&", "&radius=25&"), radii(before));

        // Nothing within 50 miles: the search stops there with the message rows.
        before = placeRequests().size();
        setDeviceLocation(33.83, -116.54);
        waitFor(() -> rows(list).get(0).equals("Sorry, no businesses found / in the category(ies) selected."));
        // The search starts from the last radius used, 25, and tries only 50 before it gives up.
        assertEquals(Arrays.asList("&radius=25&", "&radius=50&"), radii(before));
        assertEquals(3, rows(list).size());

        main.findViewById(R.id.filterButton).performClick();
        tap(filter, "Categories");
        assertEquals(Arrays.asList("Done Selecting Categories", "All", "Fitness", "Food and Drink", "Coffee", "Restaurants", "Shopping", "Books", "Spas"), rows(filter));
        // Tapping All clears every category, so Done with nothing selected is refused with a toast
        // and the row still reads All.
        tap(filter, "All");
        tap(filter, "Done Selecting Categories");
        assertEquals("Select at least one category.", ShadowToast.getTextOfLatestToast());
        assertEquals("Categories / All", rows(filter).get(1));

        before = placeRequests().size();
        tap(filter, "Categories");
        // The refused change left All selected, so tapping All clears it again before Coffee and
        // Books are picked; the row then shows the count, 2.
        tap(filter, "All");
        tap(filter, "Coffee");
        tap(filter, "Books");
        tap(filter, "Done Selecting Categories");
        assertEquals("Categories / 2", rows(filter).get(1));
        // A copy is needed because the lambda can only capture an effectively final value; exactly
        // one new search is expected.
        int requested = before + 1;
        waitFor(() -> placeRequests().size() == requested);
        String request = lastPlaceRequest();
        // Takes the text after "&categories=" (12 characters) up to the next "&"; the ids are
        // compared as sets because their order is not fixed.
        String categories = request.substring(request.indexOf("&categories=") + 12).split("&")[0];
        assertEquals(new HashSet<>(Arrays.asList("2", "5")), new HashSet<>(Arrays.asList(categories.split(","))));
    }

    /** The radius parameter of each places request from the given one on. */
    private List<String> radii(int from) {
        // The regex keeps only the radius part of each URL, so "...&radius=10&cobrand=1" becomes
        // "&radius=10&".
        return placeRequests().subList(from, placeRequests().size()).stream()
                .map(url -> url.replaceAll(".*(&radius=\\d+&).*", "$1")).collect(Collectors.toList());
    }
}

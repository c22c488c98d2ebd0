/*
 * Drives MainActivity's menu, title bar and settings list against the stub server, and checks
 * which choices survive recreating the activity through its controller.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;
import com.talsanex.outrightnow.ORNCobrandedApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

public class MainScreenTest extends AppTestCase {

    @Test
    public void menuChoosesSourceAndStateSurvivesRecreation() throws Exception {
        // The controller is kept so the same activity can be recreated later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View menu = main.findViewById(R.id.menuPopupLayout);
        ListView menuList = main.findViewById(R.id.menuPopupListView);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(Arrays.asList("News by Harbor Gazette", "Sunset Pass Discounts", "Digital Pride Card", "My Favorites", "Settings"), rows(menuList));
        ImageView titleImage = main.findViewById(R.id.titlebarImageView);
        TextView titleText = main.findViewById(R.id.titlebarTextView);
        // At start the title bar shows the first news cobrand's bitmap and no text.
        assertSame(ORNCobrandedApp.appCobrand.GetCobrands().newsCobrands.GetValue().get(0).titleBarImage, ((BitmapDrawable) titleImage.getDrawable()).getBitmap());
        assertEquals("", titleText.getText().toString());
        // The ads layout's first child is an ad view added at startup.
        assertTrue(((ViewGroup) main.findViewById(R.id.adsLayout)).getChildAt(0) instanceof AdView);

        main.findViewById(R.id.menuButton).performClick();
        // The menu button toggles the menu between visible and invisible.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        main.findViewById(R.id.menuButton).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // The filter is left on its categories page, which the recreated activity no longer has.
        tap(menuList, "Sunset Pass Discounts");
        main.findViewById(R.id.filterButton).performClick();
        tap((ListView) main.findViewById(R.id.filterPopupListView), "Categories");
        // Choosing a source hides the menu and sets the title text.
        tap(menuList, "My Favorites");
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertEquals("My Favorites", titleText.getText().toString());
        // Favorites have no title image, so the drawable holds no bitmap.
        assertNull(((BitmapDrawable) titleImage.getDrawable()).getBitmap());

        // Recreation must restore the chosen source, the hidden menu and all five rows.
        main = controller.recreate().get();
        assertEquals("My Favorites", ((TextView) main.findViewById(R.id.titlebarTextView)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.menuPopupLayout).getVisibility());
        assertEquals(5, rows((ListView) main.findViewById(R.id.menuPopupListView)).size());

        // Only the live activity hears that the categories changed.
        waitFor(() -> ORNAPIObjectCache.GetInstance().GetCategories() != null);
        // The broadcast is sent only once categories exist, so it mirrors a real update.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(ORNAPIObjectCache.CATEGORIES_UPDATED_NOTIFICATION));
        // A condition that is already true still idles the looper once, which delivers the
        // broadcast, and any receiver error fails the test.
        waitFor(() -> true);
    }

    @Test
    public void settingsOpenContactUsAndAbout() {
        MainActivity main = startMain();
        // Settings turns the main list into two rows, the second one showing the app version.
        tap((ListView) main.findViewById(R.id.menuPopupListView), "Settings");
        ListView list = main.findViewById(R.id.listView);
        assertEquals(Arrays.asList("Contact Us", "About This App / 1.0"), rows(list));

        tap(list, "Contact Us");
        // Each tap starts a view intent for a site URL, and the intents are read off the queue in
        // order.
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://harborgazette.example/contact/", intent.getDataString());
        tap(list, "About This App");
        assertEquals("http://harborgazette.example/about/", nextStarted().getDataString());
    }
}

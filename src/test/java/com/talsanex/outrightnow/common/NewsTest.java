/*
 * Checks the news source: the feed from the stub server fills the list, Refresh reloads it, and
 * tapping an article opens its link or shows a toast when no app can open it.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class NewsTest extends AppTestCase {

    @Test
    public void newsListsFeedRefreshesAndOpensArticles() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.listView);
        // Three rows of title and publication date appear once the feed arrives.
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList(
                "Pride parade route announced / Mon, 08 Jul 2013 09:00:00 -0700",
                "New community center opens / Fri, 05 Jul 2013 14:30:00 -0700",
                "Film festival lineup / Wed, 03 Jul 2013 08:15:00 -0700"), rows(list));
        // Each row's tag is its feed item, and only the first article has an image URL.
        assertEquals("http://harborgazette.example/images/parade.png", ((ORNRssFeedItem) list.getAdapter().getView(0, null, list).getTag()).GetImageUrl());
        assertNull(((ORNRssFeedItem) list.getAdapter().getView(1, null, list).getTag()).GetImageUrl());
        assertTrue(server.usages.get(0).startsWith("12/1/"));

        Button refresh = main.findViewById(R.id.filterButton);
        assertEquals("Refresh", refresh.getText().toString());
        // Refresh clears the list to a single Loading row until the feed comes back.
        refresh.performClick();
        assertEquals(Arrays.asList("Loading..."), rows(list));
        waitFor(() -> rows(list).size() == 3);
        // The feed URL was fetched twice, once at start and once on refresh.
        assertEquals(2, server.requests.stream().filter(url -> url.equals("http://harborgazette.example/feed/")).count());

        tap(list, "New community center");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://harborgazette.example/news/community-center/", intent.getDataString());

        // With no app to open the link, the tap shows why instead of crashing.
        shadowOf(app).checkActivities(true);
        tap(list, "Film festival");
        // With activity checking on, no intent is queued and a toast explains the failure.
        assertNull(nextStarted());
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Each test builds one helper directly and feeds it fixed input, without any screen: ORNLocation's
 * choice between two fixes, ORNXmlParser filling place, feed and category objects,
 * ORNXmlDownloader's cancel, and ConstantContactsManager's activation and card numbers. The
 * parsing test also shows that a parsed place is put in the shared ORNAPIObjectCache. The download
 * test relies on requests running one after another.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.talsanex.outright.now.constantContact.ConstantContactsAccount;
import com.talsanex.outright.now.constantContact.ConstantContactsManager;
import com.constantcontact.components.contacts.Contact;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The rules the jobs rest on: fixes, parsing, place details, downloads and contacts. */
public class RulesTest extends AppTestCase {

    /**
     * Only provider, time and accuracy are set; a smaller accuracy value means a tighter fix.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void betterLocationRules() {
        ORNLocation location = ORNLocation.GetInstance(app);
        Location current = fix("gps", 1000000, 50);
        // With no current fix, any new fix is better.
        assertTrue(location.IsBetterLocation(current, null));
        // A fix 150 s newer wins even at 900 accuracy, and one 150 s older loses even at 5, so a
        // gap that large decides on time alone.
        assertTrue(location.IsBetterLocation(fix("network", 1000000 + 150000, 900), current));
        assertFalse(location.IsBetterLocation(fix("gps", 1000000 - 150000, 5), current));
        // A fix 60 s older still wins when it is more accurate, 20 against 50.
        assertTrue(location.IsBetterLocation(fix("network", 1000000 - 60000, 20), current));
        // The rest are 1 s newer: equal accuracy wins; 100 worse wins only from the same provider,
        // gps; 250 worse loses from either provider.
        assertTrue(location.IsBetterLocation(fix("network", 1000000 + 1000, 50), current));
        assertTrue(location.IsBetterLocation(fix("gps", 1000000 + 1000, 150), current));
        assertFalse(location.IsBetterLocation(fix("network", 1000000 + 1000, 150), current));
        assertFalse(location.IsBetterLocation(fix("gps", 1000000 + 1000, 300), current));
    }

    @Test
    public void parsingRules() {
        ORNAPIPlaces places = new ORNAPIPlaces();
        // The input tests edge cases: an exponent number, a number with a leading space, an empty
        // state, blurbs that are not in cobrand order, and three images with differently marked
        // primary flags.
        new ORNXmlParser(places).Parse(("<places><place><id>8</id><latitude>1e1</latitude><num_events> 5</num_events>"
                + "<city>Austin</city><state></state>"
                + "<cobrand_blurbs><blurb><cobrand_id>2</cobrand_id><blurb>Two</blurb></blurb><blurb><cobrand_id>1</cobrand_id><blurb>One</blurb></blurb></cobrand_blurbs>"
                + "<images><image><url_medium>a.png</url_medium></image><image><primary>yes</primary><url_medium>b.png</url_medium></image>"
                + "<image><primary>True</primary><url_medium>c.png</url_medium></image></images></place></places>").getBytes());
        ORNAPIPlace place = places.places.GetValue().get(0);
        // "1e1" parses as 10, while " 5" with its leading space gives 0.
        assertEquals(10f, place.latitude.Value(), 0);
        assertEquals(0, place.numEvents.Value());
        // An empty state leaves only the city.
        assertEquals("Austin", place.GetCityAndState());
        // The blurb is chosen by cobrand id, not by position; an id with no blurb gives null.
        assertEquals("One", place.GetCobrandBlurbForCobrand(1));
        assertNull(place.GetCobrandBlurbForCobrand(3));
        // b.png, marked "yes", is picked over the unmarked a.png and the later c.png.
        assertEquals("b.png", place.GetPrimaryImage().urlMedium.Value());
        // Parsing alone puts the place in the shared cache under its id, 8.
        assertEquals(place, ORNAPIObjectCache.GetInstance().GetPlaceWithId(8));

        ORNRssFeed feed = new ORNRssFeed();
        new ORNXmlParser(feed).Parse(("<rss xmlns:content=\"c\"><channel><item><description>&lt;img src=\"d.png\"&gt;</description>"
                + "<content:encoded>&lt;IMG alt=\"x\" SRC=\"c.png\"&gt;</content:encoded></item></channel></rss>").getBytes());
        // The content:encoded image is used over the description's, and both the tag and the
        // attribute are matched whatever their case.
        assertEquals("c.png", feed.mItems.GetValue().get(0).GetImageUrl());

        ORNAPIAllCategories categories = new ORNAPIAllCategories();
        new ORNXmlParser(categories).Parse(("<hash><place-categories><place_category><id>3</id><name>Jazz</name><parent_id>2</parent_id></place_category>"
                + "<place_category><id>9</id><name>Art</name><parent_id>77</parent_id></place_category>"
                + "<place_category><id>2</id><name>Music</name><parent_id>1</parent_id></place_category>"
                + "<place_category><id>1</id><name>arts</name></place_category></place-categories></hash>").getBytes());
        List<String> sorted = Arrays.asList(categories.sortedPlaceCategories.toString().split(", "));
        // Each category follows its parent: arts, then Music, then Jazz. Art's parent 77 is
        // absent, so it sits at the top level and sorts before arts.
        assertEquals(Arrays.asList("[Art", "arts", "Music", "Jazz]"), sorted);
    }

    @Test
    public void cancelledDownloadReportsNothing() throws Exception {
        // Single-element arrays let the anonymous delegates write results that the test reads
        // afterwards.
        boolean[] reported = new boolean[1];
        ORNXmlDownloader.XmlDownloadDelegate delegate = new ORNXmlDownloader.XmlDownloadDelegate() {
            public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject object) {
                reported[0] = true;
            }
            public void XmlDownloadDidFail(int rid, Exception error) {
                reported[0] = true;
            }
        };
        ORNXmlDownloader downloader = ORNXmlDownloader.GetInstance();
        // Cancels at once, before the request can have finished.
        downloader.CancelRequest(downloader.MakeRequest(ORNAPIRequest.UrlForAllCategories(), new ORNAPIAllCategories(), delegate));
        ORNAPILocations missing = new ORNAPILocations();
        Exception[] error = new Exception[1];
        // An unknown API path, so this request ends in XmlDownloadDidFail.
        downloader.MakeRequest("http://api-server.example/api/missing", missing, new ORNXmlDownloader.XmlDownloadDelegate() {
            public void XmlDownloadDidFinish(int rid, ORNXmlParsableObject object) {
            }
            public void XmlDownloadDidFail(int rid, Exception e) {
                error[0] = e;
            }
        });
        // Requests run one after another, so the cancelled one is over once the later one fails.
        waitFor(() -> error[0] != null);
        assertFalse(reported[0]);
    }

    @Test
    public void contactRules() {
        ConstantContactsManager manager = new ConstantContactsManager(new ConstantContactsAccount(app.getAssets()));
        // An unknown address is simply inactive, and asking about it is not an error.
        assertFalse(manager.isContactActive("nobody@example.com"));
        assertFalse(manager.getHasError());

        Contact contact = manager.activateContact("returning@example.com", "92101");
        String card = manager.getPrideCardNumber(contact);
        // The card number is 30000 plus the contact id.
        assertEquals(Integer.toString(30000 + Integer.parseInt(contact.getId())), card);
        assertTrue(manager.isContactActive("returning@example.com"));

        manager.activateContact("returning@example.com", "92101");
        // Activating the same address again flags the contact as already existing.
        assertTrue(manager.getIsContactAlreadyExist());

        // A REMOVED contact is reactivated with the new zip; it does not count as existing and
        // keeps its card number.
        contact.setStatus("REMOVED");
        Contact again = manager.activateContact("returning@example.com", "92102");
        assertFalse(manager.getIsContactAlreadyExist());
        assertEquals("ACTIVE", again.getStatus());
        assertEquals(card, manager.getPrideCardNumber(again));

        // A card field kept with an empty value holds no card: the contact gets one from its id.
        again.getCustomFields().get(0).setValue(new String(""));
        Contact renewed = manager.activateContact("returning@example.com", "92102");
        assertFalse(manager.getIsContactAlreadyExist());
        assertEquals(card, manager.getPrideCardNumber(renewed));

        // A contact the service no longer holds can't be updated, and that is an error.
        Contact gone = new Contact();
        gone.setId("99999");
        gone.setStatus("ACTIVE");
        assertNull(manager.updateContact(gone, "30001", "92101"));
        assertTrue(manager.getHasError());
    }
}

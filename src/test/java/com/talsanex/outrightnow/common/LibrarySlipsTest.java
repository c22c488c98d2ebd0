/*
 * Unit-level checks of library parsing and settings, covering date-time text, location full names
 * and custom search dates, each fed in directly rather than through the server.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.xml.sax.Attributes;

import java.util.Date;
import java.util.List;

public class LibrarySlipsTest extends AppTestCase {

    @Test
    public void dateTimesFullNamesAndSearchDates() {
        ORNXmlParsableDateTime utc = new ORNXmlParsableDateTime();
        ORNXmlParsableDateTime offset = new ORNXmlParsableDateTime();
        ORNXmlParsableDateTime bad = new ORNXmlParsableDateTime();
        // An inline parsable object maps each child path to its own date-time target and ignores
        // everything else.
        ORNXmlParsableObject dates = new ORNXmlParsableObject() {
            public ORNXmlTagMapping[] XmlTagMapping() {
                return new ORNXmlTagMapping[] {
                        ORNXmlTagMapping.MakeTagMappingWithString("dates/utc", utc),
                        ORNXmlTagMapping.MakeTagMappingWithString("dates/offset", offset),
                        ORNXmlTagMapping.MakeTagMappingWithString("dates/bad", bad) };
            }
            public void AppendString(String str) {}
            public void StartXmlParsing(Attributes attributes) {}
            public void EndXmlParsing() {}
        };
        new ORNXmlParser(dates).Parse("<dates><utc>2012-07-02T19:55:58Z</utc><offset>2012-07-02T19:55:58-07:00</offset><bad>July 2nd</bad></dates>".getBytes());
        // 2012-07-02T19:55:58Z is 1341258958000 ms since the epoch.
        assertEquals(1341258958000L, utc.GetDate().getTime());
        // The -07:00 offset means seven hours later in UTC, which adds 25200000 ms.
        assertEquals(1341258958000L + 7 * 3600 * 1000, offset.GetDate().getTime());
        // Text that is not a date leaves GetDate null rather than throwing.
        assertNull(bad.GetDate());

        ORNAPILocations locations = new ORNAPILocations();
        new ORNXmlParser(locations).Parse(("<locations><location><city>San Diego</city><state>CA</state><country>US</country></location>"
                + "<location><city>Paris</city><state></state><country>FR</country></location></locations>").getBytes());
        List<ORNAPILocation> parsed = locations.locations.GetValue();
        assertEquals("San Diego, CA, US", parsed.get(0).GetFullName());
        // An empty state is left out together with its separator.
        assertEquals("Paris, FR", parsed.get(1).GetFullName());

        ORNDataSource source = new ORNSettingsDataSource(app);
        Date start = new Date(1341258958000L);
        // The end is exactly one day, 86400000 ms, after the start.
        Date end = new Date(1341345358000L);
        // The type goes in as its ordinal and comes back as the enum constant.
        source.SetSearchDateType(ORNDataSource.SearchDateType.Custom.ordinal(), start, end);
        assertSame(ORNDataSource.SearchDateType.Custom, source.GetSearchDateType());
        // assertSame pins that the getters return the very Date objects that were passed in.
        assertSame(start, source.GetSearchStartDate());
        assertSame(end, source.GetSearchEndDate());
    }
}

/*
 * Checks that EventJsonParser.parseEvents returns one Event for every entry of a JSON array, even
 * when entries lack optional parts, and that later entries are still filled in correctly.
 */
package com.evvotra.helpers;

import static org.junit.Assert.assertEquals;

import com.evvotra.model.Event;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventJsonParserTest {

    /** An event without a location, coordinates, categories or a tools list is kept, and so are those after it. */
    @Test
    public void eventsWithoutOptionalPartsAreKept() throws Exception {
        // Entry 1 has only an id; entry 2 has a location without coordinates and an empty category
        // list; entry 3 has coordinates, a category and a tools detail; entry 4 has coordinates
        // and a category but no details. A parse that dropped or stopped at an incomplete entry
        // would return fewer than four.
        JSONArray events = new JSONArray("[{\"id\":\"1\"},"
                + "{\"id\":\"2\",\"location\":{\"name\":\"Ulsoor Lake\"},\"categories\":[]},"
                + "{\"id\":\"3\",\"location\":{\"coordinates\":[77.59,12.97]},\"categories\":[\"Lakes\"],"
                + "\"additional_details\":[{\"key\":\"tools\",\"value\":\"Gloves\"}]},"
                + "{\"id\":\"4\",\"location\":{\"coordinates\":[77.6,12.98]},\"categories\":[\"Parks\"]}]");

        // The false flag is passed as it stands.
        List<Event> parsed = EventJsonParser.parseEvents(events, false);

        assertEquals(4, parsed.size());
        // Coordinates are given longitude first, so [77.59,12.97] must yield latitude "12.97",
        // kept as a string.
        assertEquals("12.97", parsed.get(2).getLocation().getLatitude());
        // The last entry still gets its own categories, so incomplete entries before it did not
        // shift or stop the parse.
        assertEquals("Parks", parsed.get(3).getCategories().get(0));
    }
}

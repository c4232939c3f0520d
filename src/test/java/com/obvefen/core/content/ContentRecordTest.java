/*
 * Checks ContentRecord.fromMap, which turns a decoded map into Content. The tests cover how each
 * key is converted (number ids become text, state text becomes an enum, weight is read from a
 * number or a string) and what happens with wrong or missing values. They also show that the keys
 * fromMap reads are removed from the caller's map.
 */
package com.obvefen.core.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.obvefen.api.content.data.Content;
import com.obvefen.api.content.data.Content.ContentState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ContentRecordTest {

    /**
     * Builds content from only a state and a weight, so every other field is left absent.
     */
    private static Content content(String state, Object weight) {
        Map<String, Object> map = new HashMap<>();
        map.put("state", state);
        map.put("weight", weight);
        return ContentRecord.fromMap(map);
    }

    @Test
    public void fromMapReadsAContentMapAndTakesItsKeys() {
        Map<String, Object> metadata = Collections.singletonMap("level", (Object) 2.0);
        Map<String, Object> map = new HashMap<>();
        // The id arrives as the Double 12.0 and comes back as "12", with no fraction.
        map.put("id", 12.0);
        map.put("external_id", "ext-1");
        map.put("name", "Six hitter");
        map.put("state", "live");
        map.put("weight", 3.0);
        map.put("image", "http://img/1.png");
        map.put("expires_on", "2030-01-01");
        map.put("metadata", metadata);
        map.put("extra", true);

        Content content = ContentRecord.fromMap(map);

        assertEquals("12", content.getID());
        assertEquals("ext-1", content.getExternalID());
        assertEquals("Six hitter", content.getName());
        assertEquals(ContentState.LIVE, content.getState());
        assertEquals(3, content.getWeight());
        assertEquals("http://img/1.png", content.getImageURL());
        assertEquals("2030-01-01", content.getExpiresTime());
        // The metadata map is passed through as the same object, not a copy.
        assertSame(metadata, content.getMetadata());
        // After the call only the unknown key remains, so fromMap takes the keys it reads out of
        // the map it is given.
        assertEquals(Collections.singletonMap("extra", true), map);
    }

    @Test
    public void stateIsMatchedExactlyAndWeightFallsBackToZero() {
        assertEquals(ContentState.PREVIEW, content("preview", "7").getState());
        // A numeric string weight such as "7" is parsed to 7.
        assertEquals(7, content("preview", "7").getWeight());
        // State matching is case-sensitive: "LIVE" gives UNKNOWN, and so does a null state.
        assertEquals(ContentState.UNKNOWN, content("LIVE", null).getState());
        assertEquals(ContentState.UNKNOWN, content(null, "heavy").getState());
        // A weight that can't be parsed, such as "heavy", falls back to 0.
        assertEquals(0, content(null, "heavy").getWeight());
        assertNull(ContentRecord.fromMap(null));
    }
}

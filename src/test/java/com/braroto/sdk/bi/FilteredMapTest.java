/*
 * Checks that FilteredMap keeps no entry whose value is empty, null or "-", and that putNonEmpty
 * replaces an entry and returns its old value.
 */
package com.braroto.sdk.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilteredMapTest {

    @Test
    public void dropsEmptyAndPlaceholderValues() {
        FilteredMap map = new FilteredMap();
        map.put("uuid", "abc");
        map.put("empty", "");
        map.put("none", null);
        // Putting a dropped "-" value is expected to return an empty string, not null.
        assertEquals("", map.put("dash", "-"));
        assertEquals("abc", map.putNonEmpty("uuid", "def"));

        assertEquals(1, map.size());
        assertEquals("def", map.get("uuid"));
        assertFalse(map.containsKey("dash"));
    }
}

/*
 * Checks Storage's store of keys grouped under a space name. get returns the given default for a
 * missing key and after destroy. put returns false for a value it cannot store. remove drops one
 * key and leaves the others. destroy empties the whole "box" space.
 */
package com.galnolor.base.storege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnolor.fileexplorer.host.TvBox;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @After
    public void tearDown() {
        TvBox.clearStorage();
    }

    @Test
    public void putGetRemoveDestroyAndDefaultForMissingKey() {
        assertEquals("none", Storage.get("box", "name", "none"));
        assertTrue(Storage.put("box", "name", "Living room"));
        assertTrue(Storage.put("box", "volume", 7));
        // A plain Object cannot be stored, so put returns false.
        assertFalse(Storage.put("box", "thread", new Object())); // cannot be stored
        assertEquals("Living room", Storage.get("box", "name", "none"));

        assertTrue(Storage.remove("box", "name"));
        assertEquals("none", Storage.get("box", "name", "none"));
        // Removing "name" leaves "volume" in the same space untouched.
        assertEquals(Integer.valueOf(7), Storage.get("box", "volume", 0));

        Storage.destroy("box");
        assertEquals(Integer.valueOf(0), Storage.get("box", "volume", 0));
    }
}

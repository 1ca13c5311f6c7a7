/*
 * Checks that JsonPrefs values put and committed under one directory and name are read by a fresh
 * instance for the same pair, and that after clear a new instance sees only the defaults.
 */
package com.ak.base.io;

import static org.junit.Assert.assertEquals;

import com.ak.base.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JsonPrefsTest {

    @Test
    public void committedValuesSurviveANewInstanceAndClearRemovesThem() {
        AppContext.setContext(RuntimeEnvironment.getApplication());
        String dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "prefs").getAbsolutePath();

        JsonPrefs prefs = new JsonPrefs(dir, "settings");
        prefs.putString("channel", "c1");
        prefs.putLong("last", 42L);
        prefs.putInt("count", 3);
        prefs.commit();

        // A new instance shows the values were written out by commit rather than only held in the
        // first object.
        JsonPrefs reread = new JsonPrefs(dir, "settings");
        assertEquals("c1", reread.getString("channel", ""));
        assertEquals(42L, reread.getLong("last"));
        assertEquals(3, reread.getInt("count", 0));

        reread.clear();
        // Reopened after clear, so the check covers the stored data and not just the in-memory
        // state of reread.
        JsonPrefs cleared = new JsonPrefs(dir, "settings");
        assertEquals("none", cleared.getString("channel", "none"));
        // getLong without a default gives 0 for a missing key.
        assertEquals(0L, cleared.getLong("last"));
    }
}

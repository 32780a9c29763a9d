/*
 * Tests the units screen against the default SharedPreferences: it checks the radio button stored
 * under "US" when it opens, writes each click at once, and closes on save or back.
 */
package com.renrovo.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RadioButton;

import com.renrovo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    /**
     * Robolectric clears preferences between tests, so each test starts with "US" unset, which
     * shows km/h.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void unitsAreRestoredAndStoredAtOnce() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertTrue(((RadioButton) prefs.findViewById(R.id.kmHr)).isChecked());

        prefs.findViewById(R.id.mph).performClick();
        // Written on the click itself, before save is pressed.
        assertTrue(preferences.getBoolean("US", false));
        prefs.findViewById(R.id.save).performClick();
        assertTrue(prefs.isFinishing());

        // A new screen reads the value stored above, so mph is now checked.
        prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        assertTrue(((RadioButton) prefs.findViewById(R.id.mph)).isChecked());
        prefs.findViewById(R.id.kmHr).performClick();
        assertFalse(preferences.getBoolean("US", true));
        // Back just closes; the km/h choice was already stored on click.
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        Prefs prefs = Robolectric.buildActivity(Prefs.class).setup().get();
        prefs.findViewById(R.id.ppolicy).performClick();
        Intent page = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://privacy.example/policy", page.getDataString());
    }
}

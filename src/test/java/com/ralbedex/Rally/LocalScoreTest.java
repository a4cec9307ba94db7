/*
 * Tests that scores saved with saveScoreLocal come back through loadScoreLocal as
 * callbackLoadScore calls, which ShadowNativeGame records. A missing, altered or negative score
 * must yield no call at all.
 */
package com.ralbedex.Rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalScoreTest {
    private AppActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // received is static and spans the whole run; it is cleared after launch so callbacks made
        // by the launch, such as an auth, don't count.
        ShadowNativeGame.received.clear();
    }

    @Test
    public void savedScoresLoadBackToNativeCode() {
        AppActivity.saveScoreLocal("track_a", 300);
        AppActivity.saveScoreLocal("track_b", 41);

        AppActivity.loadScoreLocal("track_a");
        AppActivity.loadScoreLocal("track_b");

        // Local loads report rank 0: track_a saved as 300 comes back as track_a 300 0.
        assertEquals(List.of("callbackLoadScore track_a 300 0", "callbackLoadScore track_b 41 0"),
                ShadowNativeGame.received);
    }

    @Test
    public void missingTamperedOrNegativeScoresAreNotHandedOn() {
        AppActivity.loadScoreLocal("never_saved");

        AppActivity.saveScoreLocal("tampered", 70);
        // Overwrites the saved 70 without going through saveScoreLocal; the test expects the load
        // to reject the changed value.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("tampered", 99).commit();
        AppActivity.loadScoreLocal("tampered");

        AppActivity.saveScoreLocal("negative", -5);
        assertFalse(activity.getPreferences(Context.MODE_PRIVATE).contains("negative"));
        AppActivity.loadScoreLocal("negative");

        assertEquals(List.of(), ShadowNativeGame.received);
    }
}

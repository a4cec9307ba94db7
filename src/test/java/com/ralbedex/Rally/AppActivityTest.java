/*
 * Robolectric tests that launch AppActivity through its full lifecycle and check the engine view
 * and the ad loaded at launch. They also check the chooser and view intents started by the static
 * share and URL helpers, and when showAd shows the interstitial. Started intents are read back
 * from Robolectric's record of the activity, and shown ads are counted from log entries.
 */
package com.ralbedex.Rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Counts log entries tagged SuperKarts whose message is exactly showAd; PlayGamesTest counts
     * shown ads through it as well.
     */
    static long adsShown() {
        return ShadowLog.getLogsForTag("SuperKarts").stream().filter(l -> l.msg.equals("showAd")).count();
    }

    @Test
    public void launchShowsTheEngineViewAndLoadsAnAd() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertTrue(activity.isResumed());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The Cocos2dxActivity stub sets the view returned by onCreateView as the content, so that
        // view is the first child here.
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertEquals("rally-interstitial", activity.getString(R.string.ad_unit_id));
        // The InterstitialAd stub marks itself loaded only in loadAd, so this shows an ad was
        // requested during launch.
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void shareActivityOpensAChooserForPlainText() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AppActivity.shareActivity("some text", 0);

        // getNextStartedActivity hands back the earliest started intent not yet taken, which here
        // is the chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_activiry_title),
                chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("some text", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openUrlViewsTheUrl() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AppActivity.openUrl("http://localhost/x");

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://localhost/x", view.getDataString());
    }

    @Test
    public void showAdShowsTheLoadedAdUnlessAnAchievementWasJustUnlocked() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        AppActivity.showAd();
        assertEquals(1, adsShown());
        // The stub's show() clears loaded, so true here means a new ad was requested after the
        // shown one closed.
        assertTrue(activity.mInterstitialAd.isLoaded());

        AppActivity.initGame();
        // Best score 20 unlocks tire_shredder, which no other test reaches.
        AppActivity.saveScore("rally_best", 20);
        AppActivity.showAd();
        // Still one: the showAd right after the unlock showed nothing.
        assertEquals(1, adsShown());
    }
}

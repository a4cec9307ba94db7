/*
 * Tests Play Games sign-in, score submission, achievement unlocks and connection-failure handling
 * in AppActivity against the Play services stubs. Those stubs answer synchronously, so the helpers
 * held() and bestScore() read a result the moment they ask, passing a null client that the stubs
 * ignore. Native callbacks are checked through ShadowNativeGame.received, cleared before each
 * launch.
 */
package com.ralbedex.Rally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-in services keep their state for the whole run: each test keeps to its own scores. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        // Cleared before setup, unlike LocalScoreTest, so a callbackOnAuth made by the launch
        // itself is counted.
        ShadowNativeGame.received.clear();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    private static Set<String> held() {
        Set<String> ids = new HashSet<>();
        // The stub PendingResult calls back at once, so ids is filled before it is returned.
        Games.Achievements.load(null, false).setResultCallback(result ->
                result.getAchievements().iterator().forEachRemaining(a -> ids.add(a.getAchievementId())));
        return ids;
    }

    private static long bestScore() {
        // A one-element array lets the lambda write the score it receives.
        long[] score = {-1};
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(null, "best_score",
                LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .setResultCallback(result -> score[0] = result.getScore().getRawScore());
        return score[0];
    }

    @Test
    public void signInHandsNativeCodeAuthAndReconnectsAfterAStop() {
        // Once initGame ran in any test, the launch itself signs in; either way, once.
        AppActivity.initGame();
        assertEquals(List.of("callbackOnAuth"), ShadowNativeGame.received);

        controller.pause().stop();
        controller.start();
        // The stub client reports onConnected only when it was not already connected, so the
        // second auth means the stop disconnected and the start connected again.
        assertEquals(List.of("callbackOnAuth", "callbackOnAuth"), ShadowNativeGame.received);
    }

    @Test
    public void saveScoreSubmitsAndUnlocksOnlyMetThresholdsOnce() {
        AppActivity.initGame();
        AppActivity.saveScore("rally_best", 12);
        AppActivity.saveScore("rally_total", 150);

        // The held set covers unlocks from every test so far, so containsAll is used, and
        // sprint_master must not have been reached by any earlier test either.
        Set<String> held = held();
        assertTrue(held.containsAll(List.of("clutch_killer", "chassis_crasher", "lucky_break", "turbo_burner")));
        assertFalse(held.contains("sprint_master"));

        // Signed out, nothing is submitted or unlocked.
        controller.pause().stop();
        AppActivity.saveScore("rally_best", 35);
        assertFalse(held().contains("sprint_master"));
        // The stub leaderboard keeps the highest submission of the run, so a best below 35 means
        // this 35 was not submitted.
        assertTrue(bestScore() < 35);

        // A new activity learns the unlocks on sign-in, so it sends none again and the ad shows.
        Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity.saveScore("rally_best", 12);
        AppActivity.showAd();
        // One counted show means the resubmitted 12 triggered no unlock that would hold the ad
        // back.
        assertEquals(1, AppActivityTest.adsShown());
    }

    @Test
    public void loadScoreHandsNativeCodeTheLeaderboardScore() {
        AppActivity.initGame();
        AppActivity.saveScore("rally_total", 320);
        ShadowNativeGame.received.clear();

        AppActivity.loadScore("rally_total");

        // 320 is the stub's best for rally_total and 1 its fixed rank; local loads report rank 0
        // instead.
        assertEquals(List.of("callbackLoadScore rally_total 320 1"), ShadowNativeGame.received);
    }

    @Test
    public void connectionFailureStartsTheResolutionOnce() {
        // Recent Android versions require a mutability flag on every PendingIntent.
        PendingIntent signIn = PendingIntent.getActivity(activity, 0, new Intent("sign-in"),
                PendingIntent.FLAG_IMMUTABLE);
        // The stub ignores the status code 4; a non-null resolution makes hasResolution true, so a
        // resolution request is expected.
        activity.onConnectionFailed(new ConnectionResult(4, signIn));
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(9001, request.requestCode);

        activity.onConnectionFailed(new ConnectionResult(4, signIn));
        // The same request object means the second failure started no new resolution while the
        // first was pending.
        assertSame(request, shadowOf(activity).getLastIntentSenderRequest());

        activity.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.signin_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Auto sign-in was tried once: a later failure starts nothing.
        activity.onConnectionFailed(new ConnectionResult(4, signIn));
        assertSame(request, shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void connectionFailureWithoutResolutionShowsTheError() {
        // With no resolution, the BaseGameUtils stub shows the fallback message instead of
        // starting anything.
        activity.onConnectionFailed(new ConnectionResult(4, null));

        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(activity.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void signInResultOkConnects() {
        controller.pause().stop();
        // Cleared after the stop so only the connect caused by the OK result is counted.
        ShadowNativeGame.received.clear();
        activity.onActivityResult(9001, Activity.RESULT_OK, null);

        assertEquals(List.of("callbackOnAuth"), ShadowNativeGame.received);
    }
}

/*
 * Bridges a cocos2d-x racing game's native code to Android services: interstitial ads, text
 * sharing, opening URLs, locally stored scores, and Google Play Games leaderboards and
 * achievements. Native code calls the static methods, which reach the running activity through the
 * static myActivity set in onCreateView. Results go back through the native callbackLoadScore and
 * callbackOnAuth, both run on the GL thread. initGame starts the Games client connection; once
 * connected, onConnected reports sign-in and loads already-unlocked achievements, and saveScore
 * and loadScore then update total_score and best_score and run checkAchievements. The
 * new_acheivement flag is cleared by saveScore and set when an achievement unlocks, and while it
 * is set showAd shows no interstitial.
 */
package com.ralbedex.Rally;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.Iterator;
import java.util.zip.CRC32;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class AppActivity extends Cocos2dxActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onCreateView and dereferenced by every static method, so none of them may run before
     * the GL view has been created.
     */
    private static AppActivity myActivity;

    /**
     * Static, so it outlives a recreated activity in the same process; onStart reconnects only
     * once initGame has set it, so sign-in waits for the game to ask.
     */
    private static boolean gameInited = false;
    final String TAG = "SuperKarts";
    private GoogleApiClient mGoogleApiClient;
    private static int RC_SIGN_IN = 9001;
    private SharedPreferences sharedPref;
    /**
     * True from the moment checkAchievements unlocks something until the next saveScore call;
     * showAd reads it to skip the ad.
     */
    private boolean new_acheivement = false;

    /**
     * Parallel to achieves_total_ts and achieves_best_ts by index. Each index has a nonzero
     * threshold in exactly one of the two threshold arrays, and 0 means the achievement is not
     * judged by that measure: index 5 unlocks at a total of 100, index 6 at a best score of 50.
     */
    private final int[] achieves_id = {
        R.string.achievement_lucky_break,
        R.string.achievement_clutch_killer,
        R.string.achievement_chassis_crasher,
        R.string.achievement_tire_shredder,
        R.string.achievement_sprint_master,
        R.string.achievement_turbo_burner,
        R.string.achievement_outstanding_achievement,
        R.string.achievement_rookies_circle,
        R.string.achievement_wild_wankel,
        R.string.achievement_endurance_king,
        R.string.achievement_runner_up_trophy,
        R.string.achievement_leaders_club,
        R.string.achievement_gold_cup,
        R.string.achievement_schumacher_class,
        R.string.achievement_karting_legend
    };
    private final int[] achieves_total_ts = {10, 0, 0, 0, 0, 100, 0, 300, 0, 1000, 0, 0, 0, 0, 10000};
    private final int[] achieves_best_ts = {0, 5, 10, 20, 35, 0, 50, 0, 75, 0, 100, 125, 150, 200, 0};


    /**
     * Unlocked state per achievement index, filled from the server by loadAchievents and set by
     * checkAchievements, so an achievement is sent to Games at most once per activity instance.
     */
    private boolean[] achieves_unlock = new boolean[achieves_id.length];
    private int total_score = 0;
    private int best_score = 0;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Create an interstitial and set your Ad Unit ID.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        // Loading a new ad as soon as one is closed means a later showAd call normally finds a
        // loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Begin loading your interstitial.
        requestNewInterstitial();

        // Create the Google Api Client with access to Games
        sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        // Only built here; the connection starts in initGame or, after that, in onStart.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Log.d(TAG, "onCreateView()");
        myActivity = this;
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Request an 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }

    private static native void callbackLoadScore(String leaderboard, int score, int rank);

    private static native void callbackOnAuth();

    static final int SHARE_ACTIVITY_REQUEST = 1;

    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser, so the user picks the
     * target app under the share_activiry_title string.
     */
    public static void shareActivity(String text, long cb) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        myActivity.startActivity(
                Intent.createChooser(sendIntent, myActivity.getString(R.string.share_activiry_title)));
    }

    private void requestNewInterstitial() {
        // Requests from the emulator and from the listed device are served test ads instead of
        // live ones.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice(AdRequest.DEVICE_ID_EMULATOR).
                addTestDevice("5BF6611649E501B398C44814EB106465").
                build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static void showAd() {
        // The flag is read on the caller's thread before the show is posted to the UI thread,
        // which the ad object requires.
        if (!myActivity.new_acheivement) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Show the ad if it's ready.
                    if (myActivity.mInterstitialAd != null && myActivity.mInterstitialAd.isLoaded()) {
                        Log.d(myActivity.TAG, "showAd");
                        myActivity.mInterstitialAd.show();
                    }
                }
            });
        }
    }

    /**
     * Feeds score and score + 1 into a CRC32; update(int) takes only the low eight bits of each
     * value. A hash of 0 doubles as the failure result from the catch block, and callers treat 0
     * as no hash.
     */
    private long getHash(int score) {
        long hash = 0;
        try {
            CRC32 crc = new CRC32();
            crc.update(score);
            crc.update(score + 1);
            hash = crc.getValue();
        } catch (Exception e) {
            //keep going
            e.printStackTrace();
        }
        return hash;
    }

    public static void saveScoreLocal(String id, int score) {
        if (score >= 0) {
            long hash = myActivity.getHash(score);
            // A zero hash skips the write entirely, though the log line below still runs.
            if (hash != 0) {
                SharedPreferences.Editor editor = myActivity.sharedPref.edit();
                editor.putInt(id, score);
                // The hash is kept under the id with "1" appended, so "rally_best" stores its
                // check value under "rally_best1", the key loadScoreLocal reads.
                editor.putLong(id + "1", hash);
                // commit writes synchronously, so the score and its hash are on disk together
                // before this returns.
                editor.commit();
            }
            Log.d(myActivity.TAG, String.format("saveScore: %s %d %d", id, score, hash));
        }
    }

    /**
     * Reports the stored score to native code only when it matches its saved hash; a missing key
     * gives a stored hash of 0, which never matches. Rank 0 is passed since a local score has no
     * rank.
     */
    public static void loadScoreLocal(String lid) {
        int score = myActivity.sharedPref.getInt(lid, 0);
        long storedHash = myActivity.sharedPref.getLong(lid + "1", 0);
        long hash = myActivity.getHash(score);
        Log.d(myActivity.TAG, String.format("loadScore: %s %d %d", lid, score, storedHash));
        if (score < 0) score = 0;
        if (hash != 0 && hash == storedHash) {
            AppActivity.callbackLoadScore(lid, score, 0);
        }
    }

    public static void initGame() {
        Log.d(myActivity.TAG, "initGame");
        gameInited = true;
        // Only the connect call is posted to the UI thread; gameInited is set at once so a later
        // onStart also reconnects.
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(myActivity.TAG, "initGame: connecting");
                myActivity.mGoogleApiClient.connect();
            }
        });
    }

    /**
     * Compares the cached total_score and best_score against every nonzero threshold and unlocks
     * any index not yet marked. Because each index has a threshold in only one array, the two
     * loops never act on the same index; with total_score 350 and best_score 60, indices 0, 5, 7
     * and 1 through 4 and 6 are unlocked.
     */
    private static void checkAchievements() {
        for (int i = 0; i < myActivity.achieves_total_ts.length; i++) {
            if (myActivity.achieves_total_ts[i] != 0 &&
                    myActivity.total_score >= myActivity.achieves_total_ts[i]) {
                if (!myActivity.achieves_unlock[i]) {
                    myActivity.achieves_unlock[i] = true;
                    myActivity.new_acheivement = true;
                    // No result callback is attached; the local flag is already set, so later
                    // checks skip this index whatever the server reply.
                    Games.Achievements.unlock(myActivity.mGoogleApiClient, myActivity.getString(myActivity.achieves_id[i]));
                }
            }
        }

        for (int i = 0; i < myActivity.achieves_best_ts.length; i++) {
            if (myActivity.achieves_best_ts[i] != 0 &&
                    myActivity.best_score >= myActivity.achieves_best_ts[i]) {
                if (!myActivity.achieves_unlock[i]) {
                    myActivity.new_acheivement = true;
                    myActivity.achieves_unlock[i] = true;
                    Games.Achievements.unlock(myActivity.mGoogleApiClient, myActivity.getString(myActivity.achieves_id[i]));
                }
            }
        }
    }

    public static void saveScore(String rid, int score) {
        // Cleared before the checks below, so after this call it is true only if this very score
        // unlocked something.
        myActivity.new_acheivement = false;
        Log.d(myActivity.TAG, "saveScore");
        // When the client is not connected nothing is recorded: the cached scores stay as they
        // were and no achievement is checked.
        if ((myActivity.mGoogleApiClient != null) && myActivity.mGoogleApiClient.isConnected()) {
            // Any other rid submits nothing, but checkAchievements still runs against the old
            // cached scores.
            if (rid.equals("rally_total")) {
                myActivity.total_score = score;
                String lname = myActivity.getString(R.string.leaderboard_total_winnings);
                Games.Leaderboards.submitScore(myActivity.mGoogleApiClient, lname, score);
            } else if (rid.equals("rally_best")) {
                myActivity.best_score = score;
                String lname = myActivity.getString(R.string.leaderboard_best_score);
                Games.Leaderboards.submitScore(myActivity.mGoogleApiClient, lname, score);
            }
            checkAchievements();
        }
    }

    public static void loadScore(final String lid) {
        Log.d(myActivity.TAG, "loadScore");
        if ((myActivity.mGoogleApiClient != null) && myActivity.mGoogleApiClient.isConnected()) {
            // Every lid other than "rally_total" reads the best-score leaderboard.
            int lresource = lid.equals("rally_total") ? R.string.leaderboard_total_winnings : R.string.leaderboard_best_score;
            String lname = myActivity.getString(lresource);
            Games.Leaderboards.loadCurrentPlayerLeaderboardScore(myActivity.mGoogleApiClient,
                    lname,
                    LeaderboardVariant.TIME_SPAN_ALL_TIME,
                    LeaderboardVariant.COLLECTION_PUBLIC).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                    if (result != null) {
                        Log.d("loadScore", "result code=" + result.getStatus().getStatusCode());
                        // Status code 0 is success; any other code ends here and native code gets
                        // no callback.
                        if (result.getStatus().getStatusCode() == 0) {
                            final LeaderboardScore resultScore = result.getScore();
                            if (resultScore != null) {
                                // Moved to the GL thread so the native callback and the shared
                                // score fields are touched where the game engine runs.
                                myActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // getRawScore and getRank return long values and are cast
                                        // to int here and below.
                                        AppActivity.callbackLoadScore(lid, (int) resultScore.getRawScore(), (int) resultScore.getRank());
                                        // A lid other than these two strings still reports its
                                        // result but changes neither cached score.
                                        if (lid.equals("rally_total")) {
                                            myActivity.total_score = (int) resultScore.getRawScore();
                                        } else if (lid.equals("rally_best")) {
                                            myActivity.best_score = (int) resultScore.getRawScore();
                                        }
                                        checkAchievements();
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Marks as unlocked each local index whose achievement id matches one the server reports as
     * unlocked, so checkAchievements does not send it again. The two loops skip indices with a
     * zero threshold but together cover every index.
     */
    private void loadAchievents() {
        class AchievementClass implements ResultCallback<Achievements.LoadAchievementsResult> {
            @Override
            public void onResult(Achievements.LoadAchievementsResult result) {
                AchievementBuffer aBuffer = result.getAchievements();
                Iterator<Achievement> aIterator = aBuffer.iterator();
                while (aIterator.hasNext()) {
                    final Achievement ach = aIterator.next();
                    // Hidden and revealed achievements are ignored; only STATE_UNLOCKED ones set
                    // the flag.
                    if (ach.getState() == Achievement.STATE_UNLOCKED) {
                        for (int i = 0; i < myActivity.achieves_total_ts.length; i++) {
                            if (myActivity.achieves_total_ts[i] != 0) {
                                if (getString(myActivity.achieves_id[i]).equals(ach.getAchievementId())) {
                                    myActivity.achieves_unlock[i] = true;
                                }
                            }
                        }
                        for (int i = 0; i < myActivity.achieves_best_ts.length; i++) {
                            if (myActivity.achieves_best_ts[i] != 0) {
                                if (getString(myActivity.achieves_id[i]).equals(ach.getAchievementId())) {
                                    myActivity.achieves_unlock[i] = true;
                                }
                            }
                        }
                    }
                }
                // The buffer holds loaded data and must be closed once iteration ends.
                aBuffer.close();
            }
        }
        // Passing false lets the Games client answer from cached data instead of forcing a reload
        // from the server.
        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(new AchievementClass());
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Update UI and internal state based on sign in
        Log.d(TAG, "onConnected(): The player is signed in.");

        // Both the native auth callback and the achievement load are started from the GL thread.
        myActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppActivity.callbackOnAuth();
                loadAchievents();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Before initGame has run, starting the activity does not connect, so no sign-in prompt
        // appears early.
        if (gameInited) {
            Log.d(TAG, "onStart(): connecting");
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop(): disconnecting");
        // Disconnects on every stop; onStart reconnects only when gameInited is set.
        mGoogleApiClient.disconnect();
    }


    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Should the sign-in flow start automatically?
    private boolean mAutoStartSignInFlow = true;
    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG,"onConnectionFailed");
        // While a resolution is in progress further failures are ignored; onActivityResult clears
        // the flag when the sign-in screen returns.
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Turning off automatic sign-in means a later failure starts the flow again only if
            // mSignInClicked is set.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            // Attempt to resolve the connection failure using the
            // ConnectionResult and a custom Activity request code to
            // uniquely identify a particular type of request.
            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
                // No resolution was started, so the flag is cleared and a later failure is not
                // ignored as still in progress.
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG,"onConnectionSuspended(): attempting to connect");
        // Reconnects right away after a suspension, whatever the cause code.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d(TAG, "onActivityResult");
        // Only the result of the sign-in resolution started in onConnectionFailed is handled;
        // other request codes fall through.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                // A successful sign-in screen is followed by a new connect, which ends in
                // onConnected or onConnectionFailed.
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed.
                BaseGameUtils.showActivityResultError(this,
                        requestCode, resultCode, R.string.signin_failure);
            }
        }
    }

    public static void openUrl(final String url) {
        myActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The URL string is parsed as is and handed to whichever app handles ACTION_VIEW
                // for it; the start is posted to the UI thread.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Cocos2dxActivity.getContext().startActivity(it);
            }
        });
    }
}

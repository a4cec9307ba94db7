/*
 * Stand-in for the game's native library: a Robolectric shadow that gives AppActivity's native
 * callbacks a body which logs and records what native code would receive.
 */
package com.ralbedex.Rally;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(AppActivity.class)
public class ShadowNativeGame extends ShadowActivity {
    private static final String TAG = "native";
    /** Each callback received, as "callbackLoadScore id score rank" or "callbackOnAuth". */
    public static final List<String> received = new ArrayList<>();

    @Implementation
    protected static void callbackLoadScore(String leaderboard, int score, int rank) {
        record("callbackLoadScore " + leaderboard + " " + score + " " + rank);
    }

    @Implementation
    protected static void callbackOnAuth() {
        record("callbackOnAuth");
    }

    private static void record(String call) {
        Log.d(TAG, call);
        received.add(call);
    }
}

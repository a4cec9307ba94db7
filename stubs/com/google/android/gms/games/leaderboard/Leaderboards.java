/*
 * Stand-in for the Play Games leaderboards service: it keeps, for the life of the process, the best
 * score submitted to each leaderboard, with the player as its only entry (rank 1).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
    private final Map<String, Long> best = new HashMap<>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        // Keeps the higher score; Play Games may keep the lower, by leaderboard order.
        best.merge(leaderboardId, score, Math::max);
    }

    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(
            GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        Long score = best.get(leaderboardId);
        return new PendingResult<>(new LoadPlayerScoreResult(
                score == null ? null : new LeaderboardScore(score, 1)));
    }

    public static class LoadPlayerScoreResult {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public Status getStatus() {
            return new Status(0);
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }
}

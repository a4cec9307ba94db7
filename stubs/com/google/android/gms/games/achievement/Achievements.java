/*
 * Stand-in for the Play Games achievements service: it keeps, for the life of the process, the ids
 * that were unlocked, and loads them back as unlocked achievements.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Achievements {
    private final Set<String> unlocked = new LinkedHashSet<>();

    public void unlock(GoogleApiClient client, String id) {
        unlocked.add(id);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        // Lists only unlocked ids; Play Games lists every achievement with its state.
        List<Achievement> achievements = new ArrayList<>();
        for (String id : unlocked) {
            achievements.add(new Achievement(id, Achievement.STATE_UNLOCKED));
        }
        return new PendingResult<>(new LoadAchievementsResult(new AchievementBuffer(achievements)));
    }

    public static class LoadAchievementsResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(AchievementBuffer achievements) {
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }
}

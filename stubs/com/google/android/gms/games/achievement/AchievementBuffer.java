/* Stand-in for Play Games' achievement buffer: a list of loaded achievements. */
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    /**
     * No-op; the real buffer frees its data.
     */
    public void close() {
    }
}

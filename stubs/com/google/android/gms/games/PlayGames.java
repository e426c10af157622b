// Stand-in for Google Play Games services (a sign-in service, not served here): only what
// GoogleAchievementsManager calls, in a small synchronous shape of its own. It keeps the signed-in
// player, unlocked achievements, best submitted scores and churn statistics in memory. The player
// is signed out unless a test's own call signs one in; while signed out nothing is recorded and no
// screen intents or statistics are given.
package com.google.android.gms.games;

import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayGames {
    public static final int TIME_SPAN_DAILY = 0;
    public static final int COLLECTION_PUBLIC = 0;
    /** Result code of the service's screens when the player signed out there. */
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    /** Churn probability when no statistics are known. */
    public static final float UNSET_VALUE = -1f;
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final String ACTION_VIEW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
    public static final String EXTRA_TIME_SPAN = "com.google.android.gms.games.LEADERBOARD_TIME_SPAN";
    public static final String EXTRA_COLLECTION = "com.google.android.gms.games.LEADERBOARD_COLLECTION";

    private static String sPlayerId;
    private static float sChurnProbability = UNSET_VALUE;
    private static final Set<String> sUnlocked = Collections.synchronizedSet(new HashSet<String>());
    private static final Map<String, Long> sScores = Collections.synchronizedMap(new HashMap<String, Long>());

    public static synchronized boolean isSignedIn() { return sPlayerId != null; }

    public static synchronized void signOut() { sPlayerId = null; }

    public static void unlock(String achievementId) {
        if (isSignedIn()) sUnlocked.add(achievementId);
    }

    /** The board keeps the player's best score. */
    public static void submitScore(String leaderboardId, long score) {
        // Always keeps the higher score, while a real leaderboard set to order lower scores first
        // keeps the lowest instead.
        if (isSignedIn()) sScores.merge(leaderboardId, score, Math::max);
    }

    /** Null while signed out. */
    public static Intent getAchievementsIntent() {
        return isSignedIn() ? new Intent(ACTION_VIEW_ACHIEVEMENTS) : null;
    }

    /** Null while signed out. */
    public static Intent getLeaderboardIntent(String leaderboardId, int timeSpan, int collection) {
        return isSignedIn() ? new Intent(ACTION_VIEW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId)
                .putExtra(EXTRA_TIME_SPAN, timeSpan).putExtra(EXTRA_COLLECTION, collection) : null;
    }

    /** The signed-in player's churn probability (0 to 1), or UNSET_VALUE. */
    public static synchronized float getChurnProbability() { return isSignedIn() ? sChurnProbability : UNSET_VALUE; }

    // ---- test hooks ----

    public static synchronized void signIn(String playerId) { sPlayerId = playerId; }

    public static synchronized void setChurnProbability(float probability) { sChurnProbability = probability; }

    public static Set<String> getUnlockedAchievements() { return sUnlocked; }

    /** Best submitted score per leaderboard id. */
    public static Map<String, Long> getSubmittedScores() { return sScores; }

    public static synchronized void reset() {
        sPlayerId = null;
        sChurnProbability = UNSET_VALUE;
        sUnlocked.clear();
        sScores.clear();
    }
}

/*
 * Robolectric tests that drive GuruActivity's static entry points against the PlayGames test
 * double. The first test checks that sign-in status follows the games service and that achievement
 * and leaderboard names map to service ids, with unknown names dropped. It also checks that a
 * reconnect-required result from the achievements screen signs the player out. The second test
 * walks the churn-gift timer: the start is recorded on the first check, the player is ready after
 * three days at high churn probability, a low probability resets the start, and no gift is offered
 * after acceptance or while the gift setting is off.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.google.android.gms.games.PlayGames;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;
import java.util.Set;

public class AchievementsTest extends GuruTestBase {

    /**
     * Three days in seconds, 3*24*60*60 = 259200, matching the seconds-based start time stored
     * under _churn_start_time.
     */
    private static final long THREE_DAYS = 3 * 24 * 60 * 60;

    @Test
    public void achievementsAndLeaderboardsReachTheGamesServiceUnderMappedIds() {
        GuruActivity activity = launch();
        assertEquals(GoogleAchievementsManager.LOGIN_STATUS_SIGNED_OUT, GuruActivity.getAchievementsLoginStatus());
        PlayGames.signIn("player");
        assertEquals(GoogleAchievementsManager.LOGIN_STATUS_SIGNED_IN, GuruActivity.getAchievementsLoginStatus());

        GuruActivity.unlockAchievement("first_win");
        GuruActivity.unlockAchievement("no_such_achievement");
        // Only the mapped name reaches the service; the unknown one is dropped without error.
        assertEquals(Set.of("CgkI_ach_first_win"), PlayGames.getUnlockedAchievements());

        GuruActivity.postScoreToLeaderboard(1200, "daily_score");
        GuruActivity.postScoreToLeaderboard(5, "no_such_board");
        assertEquals(Map.of("CgkI_lb_daily_score", 1200L), PlayGames.getSubmittedScores());

        GuruActivity.showPublicDailyLeaderboard("total_stars");
        // Showing a leaderboard starts an activity for result, whose intent carries the mapped id,
        // the daily span and the public collection.
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayGames.ACTION_VIEW_LEADERBOARD, board.intent.getAction());
        assertEquals("CgkI_lb_total_stars", board.intent.getStringExtra(PlayGames.EXTRA_LEADERBOARD_ID));
        assertEquals(PlayGames.TIME_SPAN_DAILY, board.intent.getIntExtra(PlayGames.EXTRA_TIME_SPAN, -1));
        assertEquals(PlayGames.COLLECTION_PUBLIC, board.intent.getIntExtra(PlayGames.EXTRA_COLLECTION, -1));

        GuruActivity.showAchievements();
        ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlayGames.ACTION_VIEW_ACHIEVEMENTS, achievements.intent.getAction());

        // signing out on the service's screen signs the player out here
        shadowOf(activity).receiveResult(achievements.intent, PlayGames.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(GoogleAchievementsManager.LOGIN_STATUS_SIGNED_OUT, GuruActivity.getAchievementsLoginStatus());
    }

    @Test
    public void churnGiftOffersAfterThreeReadyDaysUntilAccepted() throws Exception {
        GuruActivity activity = launch();
        SharedPreferences prefs = activity.getSharedPreferences("GuruPrefsFile", 0);
        PlayGames.signIn("player");
        PlayGames.setChurnProbability(0.9f);

        // the app's clock under Robolectric starts near the epoch, where a start of 0 means "none"
        long now = 1_700_000_000L;
        // The clock is set in milliseconds while the stored start time is in seconds, hence the
        // factor of 1000.
        assertTrue(SystemClock.setCurrentTimeMillis(now * 1000));
        assertFalse(GuruActivity.isUserReadyToChurn());
        // The first check records now as the start time and returns false, since zero days have
        // passed.
        assertEquals(now, prefs.getLong("_churn_start_time", 0));
        // Backdating the start by exactly THREE_DAYS makes the next check true, so a full three
        // days is enough.
        prefs.edit().putLong("_churn_start_time", now - THREE_DAYS).commit();
        assertTrue(GuruActivity.isUserReadyToChurn());

        // gift disabled in guru.json
        GuruActivity.getGuruSettings().put("enable_one_time_gift", false);
        assertFalse(GuruActivity.isUserReadyToChurn());
        GuruActivity.getGuruSettings().put("enable_one_time_gift", true);

        // a player not ready resets the start, so the three days begin again
        PlayGames.setChurnProbability(0.2f);
        assertFalse(GuruActivity.isUserReadyToChurn());
        // The reset writes 0, not the current time, so the next check has to record a new start.
        assertEquals(0, prefs.getLong("_churn_start_time", -1));
        PlayGames.setChurnProbability(0.9f);
        // This check records a fresh start, so it returns false even at high probability until the
        // start is backdated again.
        assertFalse(GuruActivity.isUserReadyToChurn());
        prefs.edit().putLong("_churn_start_time", now - THREE_DAYS).commit();
        assertTrue(GuruActivity.isUserReadyToChurn());

        GuruActivity.acceptChurnGift();
        // Once the gift is accepted it is no longer offered, even though the other conditions held
        // just before.
        assertFalse(GuruActivity.isUserReadyToChurn());
    }
}

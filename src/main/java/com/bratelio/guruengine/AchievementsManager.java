/*
 * Abstract contract for an achievements and leaderboard service: subclasses receive activity
 * lifecycle events and activity results, report a login status, unlock achievements, post scores
 * and show leaderboards identified by string IDs.
 */
package com.bratelio.guruengine;

import android.content.Intent;

public abstract class AchievementsManager
{
	/**
	 * Each stage of the hosting activity's lifecycle has its own hook for subclasses to implement.
	 */
	abstract public void onStartActivity();
	abstract public void onStopActivity();
	abstract public void onResumeActivity();
	abstract public void onPauseActivity();
	abstract public void handleActivityResult( int requestCode, int resultCode, Intent intent );
	
	abstract public int getAchievementsLoginStatus();
	abstract public void showAchievements();
	abstract public void unlockAchievement( String achievementId );
	abstract public void postScoreToLeaderboard( long score, String scoreLeaderboardId );
	abstract public void showPublicDailyLeaderboard( String rgDailyLeaderboardId );
	abstract public boolean isUserReadyToChurn();
}

/*
 * Bridges the engine's achievement and leaderboard calls to Play Games services. The constructor
 * loads two id maps from raw JSON resources. Every unlock, score post or leaderboard screen first
 * translates the engine id through serviceId, and the call is skipped when there is no mapping.
 * Screens go through startScreen, which launches them for a result under REQUEST_ACHIEVEMENTS or
 * REQUEST_LEADERBOARD. The activity must route those results into handleActivityResult so that a
 * sign-out made on those screens takes effect. Sign-in state is never cached here; each query asks
 * PlayGames directly.
 */
package com.bratelio.guruengine;

import android.content.Intent;

import com.google.android.gms.games.PlayGames;
import com.telvator.cascadef2p.R;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * Achievements and leaderboards on Google Play Games services. The engine's ids are mapped to the
 * service's ids by the raw resources achievements and leaderboards (JSON objects); an id missing
 * there is logged and not sent.
 */
public class GoogleAchievementsManager extends AchievementsManager
{
	private static final String TAG = "GoogleAchievementsManager";
	
	/**
	 * Values returned by getAchievementsLoginStatus; there is no third state.
	 */
	public static final int LOGIN_STATUS_SIGNED_OUT = 0;
	public static final int LOGIN_STATUS_SIGNED_IN = 1;
	
	/**
	 * Request codes of the screens started here; handleActivityResult acts only on results that
	 * carry one of these two.
	 */
	public static final int REQUEST_ACHIEVEMENTS = 9001;
	public static final int REQUEST_LEADERBOARD = 9002;
	
	private final GuruActivity mActivity;
	private final JSONObject mAchievementIds;
	private final JSONObject mLeaderboardIds;
	
	/**
	 * Throws when either raw resource is missing or does not parse as one JSON object, so both
	 * must exist in every build that creates this manager.
	 */
	GoogleAchievementsManager( GuruActivity activity ) throws Exception
	{
		mActivity = activity;
		mAchievementIds = readIds( R.raw.achievements );
		mLeaderboardIds = readIds( R.raw.leaderboards );
	}
	
	private JSONObject readIds( int resId ) throws Exception
	{
		InputStream in = mActivity.getResources().openRawResource( resId );
		try
		{
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token. An empty resource makes next() throw NoSuchElementException,
			// and the finally block still closes the stream.
			return new JSONObject( new Scanner( in, "UTF-8" ).useDelimiter( "\\A" ).next() );
		}
		finally
		{
			in.close();
		}
	}
	
	/** The service's id for an engine id, or null (logged) when there is none. */
	private static String serviceId( JSONObject ids, String id )
	{
		// With a null fallback, optString gives null when the key is absent, and that null is the
		// signal every caller checks.
		String serviceId = ids.optString( id, null );
		if ( null == serviceId )
		{
			android.util.Log.w( TAG, "no service id for " + id );
		}
		return serviceId;
	}
	
	private void startScreen( Intent intent, int requestCode )
	{
		// A null intent is taken as signed out: it is logged and nothing is started.
		if ( null == intent )
		{
			android.util.Log.w( TAG, "not signed in; screen not shown" );
			return;
		}
		mActivity.startActivityForResult( intent, requestCode );
	}
	
	// The service keeps its own sign-in state, so the activity's lifecycle needs no work here.
	@Override
	public void onStartActivity() { }
	
	@Override
	public void onStopActivity() { }
	
	@Override
	public void onResumeActivity() { }
	
	@Override
	public void onPauseActivity() { }
	
	/**
	 * A player who signed out from one of the service's screens is signed out here too.
	 */
	@Override
	public void handleActivityResult( int requestCode, int resultCode, Intent intent )
	{
		// Only results of screens started here count, and only the reconnect-required code; any
		// other code, including a plain cancel, leaves sign-in untouched.
		if ( ( REQUEST_ACHIEVEMENTS == requestCode || REQUEST_LEADERBOARD == requestCode ) && PlayGames.RESULT_RECONNECT_REQUIRED == resultCode )
		{
			PlayGames.signOut();
		}
	}
	
	@Override
	public int getAchievementsLoginStatus()
	{
		return PlayGames.isSignedIn() ? LOGIN_STATUS_SIGNED_IN : LOGIN_STATUS_SIGNED_OUT;
	}
	
	@Override
	public void showAchievements()
	{
		startScreen( PlayGames.getAchievementsIntent(), REQUEST_ACHIEVEMENTS );
	}
	
	@Override
	public void unlockAchievement( String achievementId )
	{
		String id = serviceId( mAchievementIds, achievementId );
		if ( null != id )
		{
			PlayGames.unlock( id );
		}
	}
	
	@Override
	public void postScoreToLeaderboard( long score, String scoreLeaderboardId )
	{
		String id = serviceId( mLeaderboardIds, scoreLeaderboardId );
		if ( null != id )
		{
			PlayGames.submitScore( id, score );
		}
	}
	
	@Override
	public void showPublicDailyLeaderboard( String rgDailyLeaderboardId )
	{
		String id = serviceId( mLeaderboardIds, rgDailyLeaderboardId );
		if ( null != id )
		{
			// Uses the same id map as postScoreToLeaderboard, so one engine id serves both posting
			// scores and showing the board.
			startScreen( PlayGames.getLeaderboardIntent( id, PlayGames.TIME_SPAN_DAILY, PlayGames.COLLECTION_PUBLIC ), REQUEST_LEADERBOARD );
		}
	}
	
	@Override
	public boolean isUserReadyToChurn()
	{
		// The comparison is strict, so a probability of exactly 0.5 counts as not ready.
		return PlayGames.getChurnProbability() > 0.5f;
	}
}

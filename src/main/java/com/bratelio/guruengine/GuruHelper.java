/*
 * init must run before any other helper. It stores the activity used by
 * stopConnectivityChangeListener and initNotifications. It also registers a receiver that turns
 * each system connectivity broadcast into a BFG_CONNECTIVITY_CHANGED_NOTIFICATION post, which
 * bfgPurchaseInternal observes to retry product queries. isNetworkConnected goes through
 * bfgConnectivity, so bfgManager's base context must be set first. The native declarations carry
 * events from Java back into the engine.
 */
package com.bratelio.guruengine;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgConnectivity;
import com.telvator.cascadef2p.R;

import java.util.Locale;

/**
 * Platform helpers for the engine, and the engine's callbacks. The native methods are implemented
 * in the engine's library; the others run here in Java.
 */
public class GuruHelper
{
	/** The channel local notifications are posted to. */
	public static final String NOTIFICATION_CHANNEL_ID = "guru_local_notifications";

	/**
	 * Both are set by init; the receiver field goes back to null after
	 * stopConnectivityChangeListener.
	 */
	private static Activity mActivity;
	private static BroadcastReceiver mConnectivityReceiver;

	/**
	 * Keeps the activity and tells the purchase service of every connectivity change.
	 */
	public static void init( Activity activity )
	{
		mActivity = activity;
		// A receiver registered this way runs onReceive on the main thread, so every observer of
		// the post also runs there, synchronously.
		mConnectivityReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive( Context context, Intent intent )
			{
				NSNotificationCenter.postNotification( "BFG_CONNECTIVITY_CHANGED_NOTIFICATION" );
			}
		};
		// The broadcast comes on every change, whether the connection is lost or restored, so
		// observers must check availability themselves.
		activity.registerReceiver( mConnectivityReceiver, new IntentFilter( ConnectivityManager.CONNECTIVITY_ACTION ) );
	}

	public static void stopConnectivityChangeListener()
	{
		// Unregisters from the same activity init stored, which is the one the receiver was
		// registered with.
		mActivity.unregisterReceiver( mConnectivityReceiver );
		mConnectivityReceiver = null;
	}

	public static boolean isNetworkConnected()
	{
		return bfgConnectivity.networkIsAvailable();
	}

	/**
	 * The device's two-letter language code, such as "en".
	 */
	public static String getDeviceLanguage()
	{
		// Only the language is kept; region and script are dropped, so en-GB and en-US both give
		// en.
		return Locale.getDefault().getLanguage();
	}

	public static void initNotifications()
	{
		// Notification channels exist only from API 26. Below that, notifications need no channel,
		// so the check guards the call. Creating the channel again on a later launch only
		// refreshes its name, which follows the app_name resource.
		if ( Build.VERSION.SDK_INT >= 26 )
		{
			NotificationManager manager = (NotificationManager) mActivity.getSystemService( Context.NOTIFICATION_SERVICE );
			manager.createNotificationChannel( new NotificationChannel( NOTIFICATION_CHANNEL_ID, mActivity.getString( R.string.app_name ), NotificationManager.IMPORTANCE_DEFAULT ) );
		}
	}

	/**
	 * JNI binds each native by package, class, method name and parameter types. Renaming one,
	 * changing its parameters or moving this class breaks the link, and that shows as
	 * UnsatisfiedLinkError at the first call.
	 */
	public static native void nativeUpdate();
	public static native void onLocalNotificationEvent( int userData );
	public static native void onGameRequestDialogSucceeded();
	public static native void onGameRequestDialogCanceled();
	public static native void onGameRequestDialogError( String error );
	public static native void onSocialShareSucceeded( String post, String analyticsTag );
	public static native void onSocialShareFailed( String post, String analyticsTag );
	public static native void onPurchaseSucceeded( String productId );
	public static native void onPurchaseFailed( String productId );
	public static native void onSupersonicVideoAvailabilityChanged( boolean available );
	public static native void onSupersonicRewardedVideoAdOpened();
	public static native void onSupersonicRewardedVideoShowFail();
	public static native void onSupersonicVideoAdRewarded( String placementName, String rewardName, int rewardAmount );
	public static native void onSupersonicRewardedVideoAdClosed();
	public static native void onIronsourceInterstitialAdReady();
	public static native void onIronsourceInterstitialAdLoadFailed();
	public static native void onIronsourceInterstitialAdOpened();
	public static native void onIronsourceInterstitialAdClosed();
	public static native void onIronsourceInterstitialAdShowSucceeded();
	public static native void onIronsourceInterstitialAdShowFailed();
	public static native void handleDeepLink( String deepLink );
}

/*
 * Hosts the Android side of a native game engine that runs on SDL. The activity shows a splash
 * screen and asks for storage permission where needed. It then starts the BFG SDK, billing, Rave
 * social login, IronSource ads, achievements and music playback, and exposes static methods that
 * native code calls. Most native-facing calls post their work to the UI thread, and results travel
 * back as Runnables queued with SDLActivity.enqueueEvent into GuruHelper or GuruRave. Shared state
 * lives in static fields such as the current activity, the cached Rave user and friends, the
 * product maps and the media player, so the static methods need onCreate to have run. SDK startup
 * waits for launchGuru; the start, resume, pause and stop hooks only reach the SDKs after it has
 * run.
 */
package com.bratelio.guruengine;

import android.Manifest;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import co.ravesocial.bigfishscenepack.ui.scene.impl.FindFriendsScene;
import co.ravesocial.sdk.RaveCompletionListener;
import co.ravesocial.sdk.RaveException;
import co.ravesocial.sdk.RaveSocial;
import co.ravesocial.sdk.core.AccessTokenListener;
import co.ravesocial.sdk.core.RaveContact;
import co.ravesocial.sdk.core.RaveGift;
import co.ravesocial.sdk.core.RaveGiftRequest;
import co.ravesocial.sdk.core.RaveGiftsManager;
import co.ravesocial.sdk.core.RaveUser;
import co.ravesocial.sdk.login.RaveLoginStatusListener;

import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.UDIDManager;
import com.telvator.bfglib.bfgGdpr.bfgPolicyListener;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgPush.bfgPushManager;
import com.telvator.bfglib.bfgScreenReceiver;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgreporting.bfgRave;
import com.telvator.bfglib.bfgutils.bfgUtils;
import com.telvator.bfglib.deeplinking.bfgDeepLinkListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;

/**
 * Implements bfgRaveDelegate to receive sign-in and login events, and bfgDeepLinkListener to
 * receive deep links from the reporting SDK. The permission-result interface lets
 * onRequestPermissionsResult decide when the engine launches after a storage prompt.
 */
public class GuruActivity extends SDLActivity implements ActivityCompat.OnRequestPermissionsResultCallback, bfgRave.bfgRaveDelegate, bfgDeepLinkListener
{
    private static final String TAG = "GuruActivity";

    /**
     * Set once, by launchGuru. Every lifecycle hook, onBackPressed and onActivityResult checks it,
     * so no SDK call happens before the engine has been launched.
     */
    private boolean mGuruLaunched = false;
    /**
     * Tracks whether onGuruStart has run without a matching onGuruStop. This keeps the RaveSocial
     * and bfgManager start and stop calls paired, even though the start may be triggered from more
     * than one place.
     */
    private boolean mGuruStarted = false;
    private boolean mBFGSDKInitialized = false;
    /**
     * These two flags mirror the Android lifecycle, between onStart and onStop and between
     * onResume and onPause. The onGuru hooks combine them with mGuruLaunched because the launch
     * can happen before or after those callbacks.
     */
    private boolean mActivityStarted = false;
    private boolean mActivityResumed = false;
    private BroadcastReceiver mBFGScreenReceiver;
    /**
     * Held only until launchGuru passes it to bfgManager.initializeWithActivity, because a
     * permission prompt can delay the launch past onCreate.
     */
    private Bundle mSavedInstanceState;
    
    /**
     * Created with the activity but linked to it in onCreate. It is registered with bfgManager in
     * onStart and removed again in onStop and onDestroy.
     */
    private GuruPolicyListener mPolicyListener = new GuruPolicyListener();
    private static AchievementsManager mAchievementsManager;
    /**
     * Static handle to the live activity, set at the start of onCreate. The static methods called
     * from native code use it for context and UI-thread posting, so those that do not test it need
     * onCreate to have run first.
     */
    private static GuruActivity guruActivity;
    /**
     * True when total RAM is at least 2.5 GiB. It is computed once in onCreate and stays false if
     * the memory query throws.
     */
    private static boolean mIsFastDevice = false;
    /**
     * Store name derived in launchGuru from the package-name suffix. The known suffixes map to
     * "google" or "amazon"; any other suffix is kept raw. It stays empty until the launch.
     */
    public static String mStoreBuild = "";

    /**
     * Cached from RaveSocial after every login, logout, connect or token event, so the getters
     * below answer without calling the SDK. The friends field holds the JSON string built by
     * getSerializedFacebookFriends.
     */
    private static RaveUser mCurrentRaveUser;
    private static String mCurrentRaveFBFriends;
    private static Queue<Runnable> mRaveInitEventQueue = new LinkedList<>();
    /**
     * True from launchGuru until the queued event of the first login result runs. It is volatile
     * so that a read on one thread sees the write made by the queued event on another.
     */
    private static volatile boolean mRaveInitializing;
    /**
     * Set when the first login attempt fails. Nothing in this class clears it after that, and most
     * rave methods then return empty results or do nothing.
     */
    private static boolean mRaveInitError;
    private static boolean mRaveInitRequested = false;
    /**
     * Set just before IronSource.init is called. Each ad method below checks it, so IronSource is
     * never called before initialization has been requested.
     */
    private static boolean mIronSourceInitialized = false;

    // one-time activity indicator view
    private RelativeLayout mActivitySpinnerLayout;
    /**
     * Non-null while a spinner overlay is on screen. Both indicator methods use it to refuse a
     * second overlay and to find the one to remove.
     */
    private ProgressBar mActivitySpinnerView;
    
    // guru.json settings
    private static JSONObject mGuruSettings;

    //used for Play purchases
    private static Map<String, Hashtable<String, Object>> mProductInformation;
    /**
     * Maps each internal product name from the products resource to its store SKU. It is rebuilt
     * by notification_billing_init_succeeded and is null before that.
     */
    private static HashMap<String, String> mProductSKU;
    /**
     * Whether each internal product is consumable. Every product-information notification consumes
     * each product flagged true.
     */
    private static Map<String, Boolean> mProductIsConsumable;
    /**
     * Internal name of the single purchase in flight, or null. bfgPurchaseProduct refuses a new
     * purchase while it is set, and the purchase notifications clear it.
     */
    private static String mProductBeingPurchased;
    /**
     * Latches after the first product-information notification that covers every product, so the
     * full product table is logged only once.
     */
    private static boolean mInitialProductInfoReceived = false;
    
    // one-time splash screen
    private RelativeLayout mSplashScreenOuterLayout;
    private LinearLayout mSplashScreenInnerLayout;
    /**
     * Boxed flag set to true in onCreate and to false in dismissSplashScreen before the fade
     * starts, so a later dismiss call returns early.
     */
    public Boolean mIsSplashVisible;
    
    // splash screen loading spinner
    private ProgressBar mSplashLoadingSpinnerView;
    
    // native media services
    private static MediaPlayer mMediaPlayer;
    /**
     * Set by the completion listener or by stopMusic, and cleared by openMusic and playMusic.
     * isMusicPlaying may read it on a different thread from the UI thread that writes it, hence
     * volatile.
     */
    private static volatile boolean mMediaCompleted = false;
    /**
     * Guards closeMusic, so each player created by openMusic is handed off for release only once.
     */
    private static volatile boolean mMediaReleased = false;
    
    //Facebook integration
    private static CallbackManager m_facebookCallbackManager;
    /**
     * While false, shareText always uses the system share chooser; the Facebook share dialog is
     * only considered after it has been set to true.
     */
    public static boolean doAllowFacebookShare = false;
    /**
     * Set when a rewarded ad closes and a centred spinner is shown. The next onTick clears it and
     * hides that spinner.
     */
    private boolean mSpinnerShowAfterRewardedAd = false;
    /**
     * Set in onCreate when the preferences file is empty, which forces the explanation dialog
     * before any permission request.
     */
    private boolean mAlwaysRequestPermissionRationale = false;
    
    
    /**
     * Returns the parent's native library list with "bass" appended at the end, in the parent's
     * order. For example, a three-entry parent list yields a four-entry array with "bass" at index
     * 3.
     */
    @Override
    protected String[] getLibraries()
    {
        String[] superLibs = super.getLibraries();
        
        String[] newList = {"bass"};
        
        // create new array
        String[] retval = new String[superLibs.length + newList.length];
        
        // add super libs
        System.arraycopy(superLibs, 0, retval, 0, superLibs.length);
        
        // add new libs at end
        System.arraycopy(newList, 0, retval, superLibs.length, newList.length);
        
        // return list
        return retval;
    }
    
    /**
     * The order here matters. guruActivity and the policy listener are set first, the settings are
     * loaded before the engine can launch, and the splash is added last so that it sits above the
     * content the SDL parent has created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept for launchGuru, which may run much later if the user is shown a permission prompt
        // first.
        mSavedInstanceState = savedInstanceState;
        
        Log.v(TAG, " GuruActivity onCreate()");
        
        // init
        guruActivity = this;
        // The listener calls back into this activity when policies complete, so it must be linked
        // before onStart registers it.
        mPolicyListener.setGuruActivity(this);
        
        // initialize mobile ads
        OnInitializationCompleteListener listener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
               //Nothing to do here
            }
        };
        // The completion listener ignores the result, so nothing here waits for ad SDK startup.
        MobileAds.initialize(this, listener);
        
        SharedPreferences settings = getSharedPreferences("GuruPrefsFile", Context.MODE_PRIVATE);
        
        // do we need to request permissions rationale for fragment dialogs?
        if (settings.getAll().size() == 0)
        {
            // An empty preferences file means nothing has been stored yet. This is treated as a
            // first run, on which the permission is always explained before it is requested.
            mAlwaysRequestPermissionRationale = true;
        }
        
        // Device checks are best effort. Any failure leaves mIsFastDevice false and also skips the
        // deep-link listener registration that follows in the same block.
        try
        {
            // Check for low-end device
            ActivityManager actManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;

            Log.d(TAG, "Running on " + Build.MANUFACTURER + " " +  Build.MODEL + " Android " + Build.VERSION.RELEASE);
            Log.d(TAG, "Total memory size: " + totalMemory);
            // 2560 MiB is 2,684,354,560 bytes. A device reporting 3 GiB (3,221,225,472 bytes)
            // counts as fast; one reporting 2 GiB (2,147,483,648 bytes) does not.
            mIsFastDevice = totalMemory >= 2560L*1024*1024;
            Log.d(TAG, "Flag as fast device: " + mIsFastDevice);   
            // Deep links from the reporting SDK then arrive in onDeepLinkReceived.
            bfgGameReporting.sharedInstance().setDeepLinkListener(this);        	
        }
        catch(Throwable t) {}

        // load guru.json settings
        try
        {
            // read file into string
            int resId = getResources().getIdentifier("guru", "raw", getPackageName());
            // getIdentifier gives 0 for a missing resource, so openRawResource throws. The catch
            // then logs the error and leaves mGuruSettings null, which getGuruSettings passes on.
            InputStream inputStream = getResources().openRawResource(resId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            int n;
            // Copies the resource one char at a time until read returns -1, then turns the
            // collected buffer into the settings string.
            do {
                n = reader.read();
                if (n != -1)
                {
                    byteArrayOutputStream.write(n);
                }
            } while (n != -1);
            reader.close();
            String settingsText = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();
            
            // parse into JSONObject
            mGuruSettings = new JSONObject(settingsText);
            
            Log.e(TAG, "Guru settings parsed");
        }
        catch (Exception e)
        {
            Log.e(TAG, "exception reading Guru settings: " + e.toString(), e);
        }

        // did we ask permissions already?
        boolean didAskPermissions = requestExtendedPermissions(LAUNCH_PERMISSIONS_REQUEST_CODE);
        // requestExtendedPermissions returns false only when nothing is missing. In that case the
        // engine launches here; otherwise it launches from onRequestPermissionsResult once the
        // user has answered.
        if (!didAskPermissions)
        {
            // we already have all permissions, yippee...
            guruActivity.launchGuru();
            // At this point onStart and onResume have not run yet, so these two calls find their
            // activity flags false and do nothing. The later onStart and onResume complete the
            // startup.
            guruActivity.onGuruStart();
            guruActivity.onGuruResume();
        }
        
        // properly initialize layout parameters
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The same full-screen, centred params are used for the outer layout and for the inflated
        // splash inside it, so both fill the screen.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        
        // inflate inner layout from splash screen file
        int resId = getResources().getIdentifier("splashscreen", "layout", getPackageName());
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the outer RelativeLayout supplies its layout params when the
        // view is added.
        mSplashScreenInnerLayout = (LinearLayout)inflater.inflate(resId, null);
        
        // make it fit screen and center
        RelativeLayout.LayoutParams outerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // make a outer layout
        mSplashScreenOuterLayout = new RelativeLayout(this);
        mSplashScreenOuterLayout.setLayoutParams(params);
        // The black background covers the SDL surface until the splash is dismissed.
        mSplashScreenOuterLayout.setBackgroundColor(Color.BLACK);
        mSplashScreenOuterLayout.addView(mSplashScreenInnerLayout, params);
        
        // add the spinner 
        mSplashLoadingSpinnerView = new ProgressBar(guruActivity, null, android.R.attr.progressBarStyleLarge);
        // The indeterminate spinner runs while the engine loads and goes away together with the
        // outer layout.
        mSplashLoadingSpinnerView.setIndeterminate(true);

        // center horizontally near the bottom
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        mSplashScreenOuterLayout.addView(mSplashLoadingSpinnerView, spinnerParams);

        
        // add splash screen
        addContentView(mSplashScreenOuterLayout, outerParams);
        // Set only after the view is added. dismissSplashScreen, dismissSplashScreenStatic,
        // bfgLogMainMenuShown and _handleColdStart read it to decide whether the splash still
        // needs handling.
        mIsSplashVisible = true;
    }
    
    /**
     * Initializes IronSource for the Google Play build on a new thread, because the advertising-id
     * lookup blocks and may not run on the main thread. The thread prepares its own Looper, does
     * the lookup and init, then loops so that it stays alive. The user id given to IronSource
     * comes from raveGetUserId, which is empty when no Rave user is cached yet.
     */
    private  void initIronSourceForGooglePlay()
    {	
    	try
    	{
    		// init ironsource
    		Handler handler = new Handler();
    		// Looper.prepare and Looper.loop give this worker a message queue. The loop call
    		// blocks for the life of the thread, keeping it alive after init.
    		Thread thread = new Thread()
    		{	
    			@Override
    			public void run()
    			{
    				Looper.prepare();
    				
    				// get the google play advertising ID    				
    	    		String strAdvertisingID = null;
    	    		try 
    	    		{
    	    			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GuruActivity.this);
    	    			strAdvertisingID = GuruActivity.raveGetUserId();
    	    		}
    	    		catch (Exception ex)
    	    		{    	    			
    	    			Log.d(TAG, "exception getting advertising ID: " + ex.toString(), ex);
    	    		}
    	    		Log.d(TAG, "Initialize Supersonic for Google Play");
    				// Set before init, so the show and availability methods call IronSource as
    				// soon as init has been issued.
    				mIronSourceInitialized = true;
    				IronSource.setUserId(strAdvertisingID);
    				IronSource.init(GuruActivity.this, "YOUR_IRONSOURCE_APP_KEY_GOOGLE", IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        			
    				
    	    		Looper.loop();
    			}
    		};	
    		thread.start();

    	}
        catch (Throwable ex) 
        {
        	Log.e(TAG, "error in initIronSourceForGooglePlay: " + ex.toString());
        	ex.printStackTrace();
        }    	  	
    }
    /**
     * Runs on the caller's thread with no advertising-id lookup, using the cached Rave user id the
     * same way as the Google Play path.
     */
    private  void initIronSourceForAmazon()
    {	
    	// init ironsource
		mIronSourceInitialized = true;
		String strAdvertisingID = GuruActivity.raveGetUserId();
		Log.d(TAG, "Initialize Supersonic for Amazon");
		IronSource.setUserId(strAdvertisingID);
		IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY_AMAZON", IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
    }

    /**
     * Runs when the BFG policy flow finishes. Consent for third-party targeted advertising is
     * forwarded to IronSource, and Facebook event data use is limited when consent was refused.
     * The rewarded-video and interstitial listeners are attached before the store-specific
     * IronSource init is started.
     */
    public void onBFGPoliciesCompleted()
    {
    	// init ironsource
        bfgManager.sharedInstance();
        boolean hasConsentFor3rdPartyTargetedAdvertising = bfgManager.didAcceptPolicyControl("THIRDPARTYTARGETEDADVERTISING");
        if(!hasConsentFor3rdPartyTargetedAdvertising){
        	disableFacebookThirdPartyAds();
        }
        IronSource.setConsent(hasConsentFor3rdPartyTargetedAdvertising);

        SetupLevelplayRewardedVideoCallbacks();
        SetupLevelplayInterstitialCallbacks();
        

		// Takes the text after the last dot of the package name; with no dot, lastIndexOf returns
		// -1 and the whole name is kept. For example, a package ending in ".googletest" yields
		// "googletest", which is mapped to "google" below.
		String strStoreBuild = getPackageName().substring(getPackageName().lastIndexOf(".") + 1, getPackageName().length( ));

		if (strStoreBuild.equals("googletest"))
		{
			strStoreBuild = "google";
		}

		if (strStoreBuild.equals("cascadef2pamzn") || strStoreBuild.equals("cascadef2pamzntest"))
		{
			strStoreBuild = "amazon";
		}
		
		// Only the "amazon" result uses the Amazon init. Every other value, including any unmapped
		// suffix, takes the Google Play path.
		if (strStoreBuild.equals("amazon"))
		{
			// Amazon
			initIronSourceForAmazon();
		}
		else
		{
    		// ironsource
			initIronSourceForGooglePlay();
		}
		
    	
    }
    ////////////////////////////////////////////////////////////////////////////
    // Fire OS advertising ID
    ////////////////////////////////////////////////////////////////////////////
    @SuppressWarnings("unused")
	private String getAmazonAdvertisingId()
    {
        // Fallback returned whenever no Fire OS id is read: not an Amazon device, the setting is
        // absent, the user opted out, or an error occurred.
        String tempAdvertisingId = "cascade";
        try
        {
            if (Build.MANUFACTURER.equals("Amazon"))
            {
                ContentResolver cr = getContentResolver();
                // 2 is the default passed to getInt, so it comes back only when the
                // limit_ad_tracking setting does not exist. A value of 0 means tracking is allowed
                // and the id is read; any other value is treated as an opt-out.
                int limitAdTrackingInt = Settings.Secure.getInt(cr, "limit_ad_tracking", 2);
                
                if (0 == limitAdTrackingInt)
                {
                    tempAdvertisingId = Settings.Secure.getString(cr, "advertising_id");
                    Log.d(TAG, "Fire OS advertising ID obtained");
                }
                else if (2 == limitAdTrackingInt)
                {
                    Log.d(TAG, "this version of Fire OS does not support advertising_id");
                }
                else
                {
                    Log.d(TAG, "Fire OS user opted out of ad tracking");
                }
            }
            else
            {
                Log.d(TAG, "getAmazonAdvertisingId: not running on Fire OS");
            }
        }
        catch (Throwable t)
        {
            Log.e(TAG, "error in getAmazonAdvertisingId: " + t.toString(), t);
        }
        
        return tempAdvertisingId;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onRequestPermissionsResult
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    // extended permissions: check and request if necessary
    private static final int LAUNCH_PERMISSIONS_REQUEST_CODE = 101;
    /**
     * Each request code names what follows the user's answer: the launch code starts the engine,
     * and the other two retry raveLogin or raveLoginWithFacebook.
     */
    private static final int RAVELOGIN_PERMISSIONS_REQUEST_CODE = 102;
    private static final int RAVELOGIN_FACEBOOK_PERMISSIONS_REQUEST_CODE = 103;
    /**
     * Returns true when a permission request has been started, either directly or through an
     * explanation dialog, and false when nothing is missing. Only WRITE_EXTERNAL_STORAGE below API
     * 30 is checked, so on API 30 and later it always returns false and callers go ahead at once.
     */
    private boolean requestExtendedPermissions(final int requestCode)
    {
        // we should have permission for this
        List<String> permissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 30)
        {
	        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
	        {
	            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	        }
        }

        if (permissionList.size() > 0)
        {
            // check to see if we should show a rationale
            boolean shouldUserGuidance = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            
            // The system prompt is requested directly only when no rationale is due and this is
            // not a first run. Otherwise the explanation dialog is shown first.
            if (!shouldUserGuidance && !mAlwaysRequestPermissionRationale)
            {
                Log.d(TAG, "request permissions");
                ActivityCompat.requestPermissions(this, permissionList.toArray(new String[]{}), requestCode);
            }
            else
            {
                // The dialog is built on the UI thread. The system request is made only when the
                // user presses its neutral button, and it uses the same request code so the answer
                // is routed the same way.
                runOnUiThread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(GuruActivity.this);

                                // message user
                                Log.d(TAG, "message user about permissions");
                                try
                                {
                                    String packageName = getPackageName();
                                    
                                    String app_name = getString(getResources().getIdentifier("app_name", "string", packageName));
                                    String permissions_request_body = getString(getResources().getIdentifier("permissions_request_body", "string", packageName));
                                    // The body text may contain the marker "%1%", which is
                                    // replaced by the app name.
                                    permissions_request_body = permissions_request_body.replace("%1%", app_name);
                                    
                                    builder.setMessage(permissions_request_body);
                                    String permissions_request_button = getString(getResources().getIdentifier("permissions_request_button", "string", packageName));
                                    
                                    builder.setNeutralButton(permissions_request_button, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // ask for permission
                                            ActivityCompat.requestPermissions(GuruActivity.this, permissionList.toArray(new String[]{}), requestCode);
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();

                                    // Touching outside does not dismiss the dialog, so the request
                                    // normally goes through the button.
                                    alertDialog.setCanceledOnTouchOutside(false);

                                    alertDialog.show();
                                }
                                catch (Throwable t) 
                                {
                                    // If a string resource is missing or the dialog fails, the
                                    // request is made directly, so the caller waiting for
                                    // onRequestPermissionsResult is not left hanging.
                                    Log.e(TAG, "error messaging user about permissions: " + t.toString(), t);

                                    ActivityCompat.requestPermissions(GuruActivity.this, permissionList.toArray(new String[]{}), requestCode);
                                }
                            }
                        }
                );
            }
            // we are asking user for permission
            return true;
        }
        
        // no need to ask user for permissions
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        Log.d(TAG, "onRequestPermissionsResult, requestCode: " + requestCode + ", permissions: " + permissions);

        switch (requestCode)
        {
            case LAUNCH_PERMISSIONS_REQUEST_CODE:
            case RAVELOGIN_PERMISSIONS_REQUEST_CODE:
            case RAVELOGIN_FACEBOOK_PERMISSIONS_REQUEST_CODE:
                // A denial launches the engine exactly as a grant does. launchGuru guards itself
                // with mGuruLaunched, so a second launch result changes nothing. The login is
                // retried only on a grant: a retry calls requestExtendedPermissions again, which
                // after a permanent denial is denied again at once.
                if (requestCode == LAUNCH_PERMISSIONS_REQUEST_CODE)
                {
                    Log.d(TAG, "permissions granted, launch engine");
                    guruActivity.launchGuru();
                    guruActivity.onGuruStart();
                    guruActivity.onGuruResume();
                }
                else if ((requestCode == RAVELOGIN_PERMISSIONS_REQUEST_CODE || requestCode == RAVELOGIN_FACEBOOK_PERMISSIONS_REQUEST_CODE)
                        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Log.d(TAG, "permissions granted, try logging into RaveSocial again");
                    if (requestCode == RAVELOGIN_FACEBOOK_PERMISSIONS_REQUEST_CODE)
                    {
                        raveLoginWithFacebook();
                    }
                    else
                    {
                        raveLogin();
                    }
                }
                break;
                
            default:
                Log.d(TAG, "unknown request code: " + requestCode);
                break;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // launch guru engine after permissions have been granted
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void launchGuru()
    {
        // only run this once...
        if (!mGuruLaunched)
        {
            // Set first, so any later caller, such as a second permission result, returns at once.
            mGuruLaunched = true;
            Log.d(TAG, "launchGuru");

            // guru-related init
            GuruHelper.init(this);

            // screen receiver
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mBFGScreenReceiver =  new bfgScreenReceiver();
            // The screen on/off receiver is kept in a field so onGuruDestroy can unregister it.
            this.registerReceiver(mBFGScreenReceiver, filter);
            
            // activityCreated and settings initialization come before initializeWithActivity,
            // which receives the state saved before a restart, if there was any.
            bfgManager.activityCreated(this);
            bfgSettings.initializeWithContext(getApplicationContext());
            
            Log.d(TAG, "initialize BFG SDK");
            bfgManager.initializeWithActivity(this, mSavedInstanceState);
            // Reports any push payload carried by the intent that started the activity.
            bfgPushManager.reportPush(this, getIntent().getExtras());
            mBFGSDKInitialized = true;
            mRaveInitError = false;
            // Rave initialization begins here. The flag stays true until bfgRaveUserDidLogin or
            // bfgRaveUserLoginError runs its queued event.
            mRaveInitializing = true;
            // The delegate is set after the flags, so the first callback already finds
            // mRaveInitializing true and mRaveInitError false.
            bfgRave.sharedInstance().setDelegate(this);
            
            // check for first-launch. if it is NOT the first launch, go ahead and register for push notifications
            boolean firstlaunch = bfgSettings.getBoolean("first_launch", false);
            // first_launch defaults to false, so push registration happens unless that setting is
            // stored as true.
            if ( !firstlaunch ) 
            {   
                bfgPushManager.registerForPushNotifications();
            } // end if(!firstlaunch)
            mSavedInstanceState = null;
            
            // register for cold start notification
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);            
            
            // Registers the purchase observers and starts the billing service. Product loading
            // continues in notification_billing_init_succeeded when billing reports success.
            initializePurchases();
            
            // guru-related initialization
            GuruHelper.initNotifications();
            
            // store build from package name suffix
            mStoreBuild = guruActivity.getPackageName().substring(guruActivity.getPackageName().lastIndexOf(".") + 1, guruActivity.getPackageName().length( ));
            
            // local builds
            if (mStoreBuild.equals("googletest"))
            {
                mStoreBuild = "google";
            }

            // Both Amazon package suffixes map to "amazon". Any other suffix stays as it is and
            // gets no achievements manager below.
            if (mStoreBuild.equals("cascadef2pamzn") || mStoreBuild.equals("cascadef2pamzntest"))
            {
                mStoreBuild = "amazon";
            }
            
            Log.v(TAG, "Store Build: " + mStoreBuild);       
            
            // Google
            if (mStoreBuild != null)
            {
                // The manager class is looked up by name, so builds without it keep
                // mAchievementsManager null, and every achievement and leaderboard call becomes a
                // no-op.
                if (mStoreBuild.equals("google") && doesClassExist("com.bratelio.guruengine.GoogleAchievementsManager"))
                {
                    try {
                        Class<?> managerClass = Class.forName("com.bratelio.guruengine.GoogleAchievementsManager");
                        // The manager must declare a constructor taking a GuruActivity. A missing
                        // constructor or one that throws is logged, and the manager stays null.
                        Constructor<?> constructor = managerClass.getDeclaredConstructor(GuruActivity.class);
                        mAchievementsManager = (AchievementsManager) constructor.newInstance(guruActivity);
                    }
                    catch(Throwable t) {
                        Log.e(TAG, "error instanciating GoogleAchievementsManager: " + t.toString(), t);
                    }
                }
                
                // Amazon
                else if (mStoreBuild.equals("amazon") && doesClassExist("com.bratelio.guruengine.AmazonAchievementsManager"))
                {
                    try {
                        Class<?> managerClass = Class.forName("com.bratelio.guruengine.AmazonAchievementsManager");
                        Constructor<?> constructor = managerClass.getDeclaredConstructor(GuruActivity.class);
                        mAchievementsManager = (AchievementsManager) constructor.newInstance(guruActivity);
                    }
                    catch(Throwable t) {
                        Log.e(TAG, "error instanciating AmazonAchievementsManager: " + t.toString(), t);
                    }
                }            
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // bfgRaveDelegate -- it's our friend, Rave!
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void bfgRaveSignInSucceeded()
    {
        // Only logged. The login results that change state arrive in bfgRaveUserDidLogin and
        // bfgRaveUserLoginError.
        Log.d(TAG, "bfgRaveSignInSucceeded");

    }

    public void bfgRaveSignInCancelled()
    {
        Log.d(TAG, "bfgRaveSignInCancelled");

    }

    public void bfgRaveSignInFailedWithError(java.lang.Exception e)
    {
        Log.d(TAG, "bfgRaveSignInFailedWithError: " + e.toString());

    }

    public void bfgRaveUserDidLogin(bfgRave.LoginDetails details)
    {
        // The user and the friends list are cached on the callback thread before the event is
        // queued, so native code reads fresh values when it handles the event. Either lookup
        // failing is logged and leaves the old cache in place.
        Log.d(TAG, "bfgRaveUserDidLogin: " + details);
        try {
            mCurrentRaveUser = RaveSocial.getCurrentUser();
        } catch (Exception e) {
            Log.w(TAG, "bfgRaveUserDidLogin: getCurrentUser threw: "+e);
        }
        try {
            mCurrentRaveFBFriends = getSerializedFacebookFriends();
        } catch (Exception e) {
            Log.w(TAG, "bfgRaveUserDidLogin: getSerializedFacebookFriends threw: "+e);
        }
        // On the native event queue, the first such event ends Rave initialization: the flag is
        // cleared, init is reported as done and a token update is started. Any later event is
        // treated as a login change and is queued again, so it runs after the events already
        // waiting, and then emits an auth-status notification.
        SDLActivity.enqueueEvent(
                new Runnable()
                {
                    public void run()
                    {
                        // this event was posted after a call to login, which means we got a user
                        if (mRaveInitializing) {
                            mRaveInitializing = false;
                            Log.d(TAG, "Rave initialized with logged in user: " + mCurrentRaveUser);
                            mRaveInitError = false;
                            GuruRave.RaveSetInitDone(true);
                            GuruRave.RaveUpdateAccessTokenAsync();
                        }
                        else {
                            // this must have been a login event; queue it up again and it'll get processed
                            // after the other event...
                            SDLActivity.enqueueEvent(
                                    new Runnable()
                                    {
                                        public void run()
                                        {
                                            // if we got a user and are not guest, emit notification
                                            if (isLoggedInRaveNotGuest()) {
                                                Log.d(TAG, "login: emit Rave authentication status change notification");
                                            }
                                            // this must have been a logout with guest user; notify
                                            else {
                                                Log.d(TAG, "logout: emit Rave authentication status change notification");
                                            }
                                            GuruRave.EmitAuthStatusChangeNotification();
                                        }
                                    }
                            );
                        }
                    }
                }
        );
    }

    public void bfgRaveUserLoginError(java.lang.Exception e)
    {
        // A login error during startup ends initialization with mRaveInitError set. That disables
        // most rave methods for the rest of the process.
        Log.e(TAG, "bfgRaveUserLoginError: " + e.toString());
        SDLActivity.enqueueEvent(
                new Runnable()
                {
                    public void run()
                    {
                        Log.d(TAG, "Rave initialized with no login");
                        mRaveInitError = true;
                        mRaveInitializing = false;
                        // Init is reported as done with false, and a token update is still
                        // requested so native code finishes its own startup path.
                        GuruRave.RaveSetInitDone(false);
                        GuruRave.RaveUpdateAccessTokenAsync();
                    }
                }
        );
    }

    public void bfgRaveSignInCOPPAResult(boolean earlyTerminationRequired)
    {
        Log.d(TAG, "bfgRaveSignInCOPPAResult: " + earlyTerminationRequired);

    }

    public void bfgRaveUserDidLogout()
    {
        // Logout only notifies native code; the cached user is refreshed by the callers that log
        // out, such as raveLogout.
        Log.d(TAG, "bfgRaveUserDidLogout");
        SDLActivity.enqueueEvent(
                new Runnable()
                {
                    public void run()
                    {
                        Log.d(TAG, "logout: emit Rave authentication status change notification");
                        GuruRave.EmitAuthStatusChangeNotification();
                    }
                }
        );
    }

    public void bfgRaveProfileFailedWithError(java.lang.Exception e)
    {
        Log.d(TAG, "bfgRaveProfileFailedWithError: " + e.toString());

    }

    public void bfgRaveProfileSucceeded()
    {
        Log.d(TAG, "bfgRaveProfileSucceeded");

    }

    public void bfgRaveProfileCanceled()
    {
        Log.d(TAG, "bfgRaveProfileCanceled");

    }

    public void bfgRaveChangeDisplayNameDidSucceed()
    {
        Log.d(TAG, "bfgRaveChangeDisplayNameDidSucceed");

    }

    public void bfgRaveChangeDisplayNameDidFailWithError(java.lang.Exception e)
    {
        Log.d(TAG, "bfgRaveChangeDisplayNameDidFailWithError: " + e.toString());

    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public native access for C++ code
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static String getAndroidStore() {
        // Empty until launchGuru has derived the store name.
        return mStoreBuild;
    }
    
    public static boolean isFastDevice()
    {
        return mIsFastDevice;
    }
    
    /**
     * Leanplum variables are not backed on this side. The key list is empty, the type is
     * "unknown", and each typed getter returns zero, false or an empty string.
     */
    public static String getLeanplumVarKeys()
    {
        return "";
    }
    
    public static String getLeanplumVarType(String strName)
    {
        return "unknown";
    }
    
    public static int getLeanplumVarIntegerValue(String strName)
    {
        return 0;
    }
    
    public static double getLeanplumVarDoubleValue(String strName)
    {
        return 0;
    }
    
    public static String getLeanplumVarStringValue(String strName)
    {
        return "";
    }
    
    public static boolean getLeanplumVarBooleanValue(String strName)
    {
        return false;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // doesClassExist - returns true if the class currently exists
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public boolean doesClassExist(String className)
    {
        try
        {
            // Passing false skips static initialization, so probing runs none of the class's code.
            // A missing class, which throws an Exception, and a linkage failure, which throws an
            // Error, both give false.
            Class.forName(className, false, GuruActivity.class.getClassLoader());
        }
        catch(Error e)
        {
            return false;
        }
        catch(Exception e)
        {
            return false;
        }
        
        return true;
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // public getters
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static JSONObject getGuruSettings()
    {
        // Null when the guru resource was missing or did not parse, so callers must check before
        // reading it.
        return mGuruSettings;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // dismiss splash screen
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static void dismissSplashScreenStatic()
    {
        // The null check covers calls made before onCreate has set guruActivity; the flag check
        // avoids posting a second fade.
        if (null != guruActivity && guruActivity.mIsSplashVisible) 
        {
            guruActivity.dismissSplashScreen();
        }
    }
    
    /**
     * Fades the splash out over 50 ms on the UI thread and then removes it from its parent. The
     * flag flips before the post, so repeated calls return early and only one fade is ever
     * started.
     */
    public void dismissSplashScreen()
    {
        Log.v(TAG, "dismissSplashScreen");
        
        if ( !mIsSplashVisible )
        {
            return;
        }
        
        mIsSplashVisible = false;
        
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                
                if(mSplashScreenOuterLayout != null)
                {
                    AlphaAnimation fadeOut = new AlphaAnimation( 1.0f , 0.0f ) ; 
                    fadeOut.setDuration( 50 ) ;
                    fadeOut.setInterpolator(new LinearInterpolator());
                    // setFillAfter keeps the view transparent between the end of the fade and its
                    // removal, so it does not flash back.
                    fadeOut.setFillAfter( true ) ;
                    
                    fadeOut.setAnimationListener( new Animation.AnimationListener() 
                    {
                        public void onAnimationEnd(Animation animation)
                        {
                            // The removal is posted rather than done inside onAnimationEnd, so the
                            // view tree is not changed while the animation callback is still
                            // running.
                            new Handler().post( new Runnable() 
                            {  
                                public void run() 
                                {  
                                    try
                                    {
                                        if(mSplashScreenOuterLayout != null)
                                        {
                                            ((ViewGroup)mSplashScreenOuterLayout.getParent()).removeView(mSplashScreenOuterLayout);
                                            // Nulled so that _handleColdStart and later dismiss
                                            // calls see the splash is gone.
                                            mSplashScreenOuterLayout = null;
                                        }
                                    }
                                    catch (Exception ex)
                                    {                           
                                        Log.d(TAG, "exception in removeSplashscreen: " + ex.toString());
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        
                        @Override
                        public void onAnimationRepeat(Animation animation) 
                        {
                            
                        }
                        
                        @Override
                        public void onAnimationStart(Animation animation) 
                        {
                            
                        }
                    });
                    
                    mSplashScreenOuterLayout.startAnimation(fadeOut);
                }
            }
        });
        

    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // NSNotification handlers
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void _handleColdStart(NSNotification notification)
    {
        // start up SDL
        Log.d(TAG, "_handleColdStart");

        
        // do SDL stuff
        launchSDLNative();
        
        // layout?
        if (mActivityStarted)
        {
            // Called by the notification center when the promo dashboard continue notification
            // posts, as registered in launchGuru. launchSDLNative starts the native side first;
            // then, if the activity is started and the splash should still show, the splash layout
            // is added again. Any failure to add it is logged.
            try
            {
                if (null != mSplashScreenOuterLayout && mIsSplashVisible) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    addContentView(mSplashScreenOuterLayout, params);
                }
            }
            catch (Exception ex)
            {           
                Log.e(TAG, "exception adding splashscreen: " + ex.toString(), ex);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // activity lifecycle -- just the ones we care about. when necessary.
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override 
    public void onTick()
    {
        // Runs the native update on every tick. The spinner shown when a rewarded ad closed is
        // removed on the first tick after that, so it stays up from the ad's close until native
        // code is ticking again.
        GuruHelper.nativeUpdate();
        
        // used to remove spinner after rewarded ad is finished closing
        if (mSpinnerShowAfterRewardedAd)
        {
            Log.d(TAG, "remove spinner after rewarded ad");
            mSpinnerShowAfterRewardedAd = false;
            showActivityIndicator(false);
        }
    }

    
    /**************************************************************************/
    // These are the native functions that are required by the Guru Engine
    /**************************************************************************/




    public static String getDeviceType()
    {
        return  android.os.Build.MODEL;
    }

    public static boolean IsAppPackageSetupForFacebook()
    {
        Log.v(TAG, "IsAppPackageSetupForFacebook");
        Context context = guruActivity;
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no string resource named app_id is packaged; that is the
        // only test made.
        int fb_app_id = context.getResources().getIdentifier("app_id", "string", packageName);
        if (fb_app_id == 0)
            return false;

        return true;
    }

    // this function gets called when the configuration changes
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.v(TAG, "onConfigurationChanged()");
        
        // do normal stuff
        super.onConfigurationChanged(config);
    }
    
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        
        // clean up
        bfgManager.removePolicyListener(mPolicyListener);
        // onGuruDestroy releases billing, the screen receiver and the connectivity listener first.
        // After super.onDestroy the process exits, so no static state such as guruActivity or the
        // Rave flags outlives this activity.
        onGuruDestroy();
        
        // do super
        super.onDestroy();
        
        // make sure everything goes away
        System.exit(0);
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "onStart");
        super.onStart();
        // Set before onGuruStart, whose condition needs it; the launch itself may already have
        // happened in onCreate.
        mActivityStarted = true;
        onGuruStart();
        // Policy callbacks are only wanted while the activity is started; onStop removes the
        // listener again.
        bfgManager.addPolicyListener(mPolicyListener);
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "onStop");
        super.onStop();
        bfgManager.removePolicyListener(mPolicyListener);
        // Cleared before onGuruStop, because its condition requires the activity to be stopped.
        mActivityStarted = false;
        onGuruStop();
    }
    
    @Override
    protected void onPause()
    {
        Log.d(TAG, "onPause");
        super.onPause();

        // IronSource hears about pause and resume only after its init has been requested in
        // onBFGPoliciesCompleted.
        if(mIronSourceInitialized)IronSource.onPause(this);
        
        // Cleared before onGuruPause, which only acts when the activity is no longer resumed.
        mActivityResumed = false;
        onGuruPause();
    }

    @Override
    protected void onResume()
    {
        Log.d(TAG, "onResume");
        super.onResume();

        if(mIronSourceInitialized)IronSource.onResume(this);

        // Set before onGuruResume, which only acts while the activity is resumed.
        mActivityResumed = true;
        onGuruResume();
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onStart/onStop callbacks -- manages bfgManager and Rave
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void onGuruStart()
    {
        // Runs the start work once per start cycle, whichever comes last: the launch or onStart.
        // Example: with a permission prompt, onStart runs first and does nothing here; the grant
        // then calls launchGuru and this method, which now starts everything.
        if (mGuruLaunched && mActivityStarted && !mGuruStarted)
        {
            Log.d(TAG, "onGuruStart");
            mGuruStarted = true;

            try
            {
                // RaveSocial failures are logged, so bfgManager and achievements still start.
                RaveSocial.onStart(this);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in RaveSocial.onStart: " + t.toString(), t);
            }
            
            if (mBFGSDKInitialized)
            {
                bfgManager.start(this);
            }
            
            if (null != mAchievementsManager) {
                mAchievementsManager.onStartActivity();
            }
        }
    }

    private void onGuruStop()
    {
        // Mirror of onGuruStart. It runs only after a start and once onStop has cleared
        // mActivityStarted, and each SDK stop sits in its own try so one failure does not skip the
        // rest.
        if (mGuruLaunched && !mActivityStarted && mGuruStarted)
        {
            Log.d(TAG, "onGuruStop");
            mGuruStarted = false;
            
            if (null != mAchievementsManager) {
                mAchievementsManager.onStopActivity();
            }

            try
            {
                RaveSocial.onStop();
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in RaveSocial.onStop: " + t.toString(), t);
            }

            try
            {
                bfgManager.stop(this);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in bfgManager.stop: " + t.toString(), t);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onPause/onResume callbacks -- manages bfgManager and achievements
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void onGuruPause()
    {
        Log.e(TAG, "Entered onGuruPause with mGuruLaunched = " + mGuruLaunched + " and mActivityResumed = " + mActivityResumed);
        // Acts only when the engine is launched and onPause has already cleared mActivityResumed.
        // Achievements pause before bfgManager, the reverse of the order in onGuruResume.
        if (mGuruLaunched && !mActivityResumed) {
            if (null != mAchievementsManager) {
                mAchievementsManager.onPauseActivity();
            }

            try
            {
                Log.e(TAG, "onGuruPause() calling bfgManager.pause()");
                bfgManager.pause(this);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in bfgManager.pause: " + t.toString(), t);
            }
        }
    }
    
    private void onGuruResume()
    {
        Log.e(TAG, "Entered onGuruResume with mGuruLaunched = " + mGuruLaunched + " and mActivityResumed = " + mActivityResumed);
        // No guard against repeats: this runs on each onResume once the engine is launched, and
        // once more right after a launch that happens while the activity is resumed.
        if (mGuruLaunched && mActivityResumed)
        {            
            try
            {
                Log.e(TAG, "onGuruResume() calling bfgManager.resume()");
                bfgManager.resume(this);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in bfgManager.resume: " + t.toString(), t);                
            }

            if (null != mAchievementsManager) {
                mAchievementsManager.onResumeActivity();
            }
            
            // getIntent still returns the launching intent. A notification that arrives through
            // onNewIntent is handled there instead, because onNewIntent does not replace the
            // intent read here.
            Intent launchIntent = getIntent();
            if (null != launchIntent)
            {
                // handle local notification
                int is_notification = launchIntent.getIntExtra("g_is_notification", 0);
                // A local notification marks its intent with g_is_notification and carries its id
                // in g_userdata. The same id cancels the system notification and is passed on to
                // native code.
                if (0 != is_notification) {
                    
                    // get user data
                    final int nUserData = launchIntent.getIntExtra("g_userdata", 0);
                    
                    // cancel it
                    ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nUserData);    
                    
                    // tell native
                    Log.v(TAG, "onResume: received local notification");

                    // The native handler runs from the engine's event queue. The extras are
                    // cleared right after, so the next resume does not deliver the same
                    // notification again.
                    SDLActivity.enqueueEvent(
                            new Runnable() {
                                public void run() {
                                    try {
                                        GuruHelper.onLocalNotificationEvent(nUserData);
                                    }
                                    catch (Exception e) {
                                        Log.e(TAG, "exception in GuruHelper.onLocalNotificationEvent: " + e.toString());
                                    }
                                    catch (Error err) {
                                        Log.e(TAG, "error in GuruHelper.onLocalNotificationEvent: " + err.toString());
                                    }
                                }
                            }
                    );
                    
                    // clear intent extras
                    launchIntent.replaceExtras((Bundle)null);
                }
                

            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onDestroy callback -- destroy bfgManager stuff
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void onGuruDestroy()
    {
        // Tears down only what launchGuru set up. The connectivity listener is stopped in its own
        // try, so a failure in the first block does not skip it.
        if (mGuruLaunched)
        {
            // clean it up

            try {
                bfgPurchase.sharedInstance().cleanupService();

                if (null != mBFGScreenReceiver) {
                    // Nulled after unregistering, so a second call does not try to unregister the
                    // receiver again.
                    this.unregisterReceiver(mBFGScreenReceiver);
                    mBFGScreenReceiver = null;
                }
            } catch (Exception e) {
                Log.e(TAG, "exception cleaning up the BFG SDK: " + e.toString(), e);
            }

            try
            {
                GuruHelper.stopConnectivityChangeListener();
            } catch (Exception e)
            {
                Log.e(TAG, "exception in GuruHelper.stopConnectivityChangeListener: " + e.toString(), e);
            }

        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onNewIntent callback
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void onNewIntent(Intent intent)
    {
        // Reports the push payload first, then handles a local notification the same way
        // onGuruResume does. This path is needed because the new intent is not what getIntent
        // returns.
        super.onNewIntent(intent);

    	try
    	{
    		bfgPushManager.reportPush(this, intent.getExtras());
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "exception in bfgPushManager.reportPush: " + e.toString(), e);
    	}

        Log.v(TAG, "onNewIntent");

        if (null != intent)
        {
            // handle local notification
            int is_notification = intent.getIntExtra("g_is_notification", 0);
            if (0 != is_notification) {

                // get user data
                final int nUserData = intent.getIntExtra("g_userdata", 0);
                
                // cancel it
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nUserData);
                
                // tell native
                Log.v(TAG, "onNewIntent: received local notification");

                // As on the resume path, the notification id is cancelled, sent to native code
                // through the event queue, and the extras are cleared so it is not handled twice.
                SDLActivity.enqueueEvent(
                        new Runnable() {
                            public void run() {
                                try {
                                    GuruHelper.onLocalNotificationEvent(nUserData);
                                }
                                catch (Throwable t) {
                                    Log.e(TAG, "error in GuruHelper.onLocalNotificationEvent: " + t.toString());
                                }
                            }
                        }
                );
                
                // clear intent extras
                intent.replaceExtras((Bundle)null);
            }

        }
    }
   
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onBackPressed
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed()
    {
        // super runs first; the BFG SDK is told the activity finished only when the engine was
        // launched, and any failure is logged.
        super.onBackPressed();
        
        // we need to tell the guru guy
        if (mGuruLaunched)
        {
            try
            {
                bfgManager.activityFinished(this);
            }
            catch(Throwable t)
            {
                Log.e(TAG, "error in bfgManager.activityFinished: " + t.toString(), t);
            }
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onActivityResult
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        super.onActivityResult(requestCode, responseCode, intent);

        // Results go to billing, achievements and Facebook only after launch, since those objects
        // are set up then.
        if (mGuruLaunched)
        {
            if (mBFGSDKInitialized) {
                bfgPurchase.sharedInstance().handleActivityResult(requestCode, responseCode, intent);
            }
            if (null != mAchievementsManager) {
                mAchievementsManager.handleActivityResult(requestCode, responseCode, intent);
            }
            if (null != m_facebookCallbackManager)
            {
                m_facebookCallbackManager.onActivityResult(requestCode, responseCode, intent);
            }
            
            // After any activity result, product information is requested again for every mapped
            // SKU on the UI thread of the SDK's parent activity; notification_productinformation
            // then refreshes the prices.
            bfgManager.getParentViewController().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            
                            // acquire product information again for each product
                            if (null != mProductSKU)
                            {
                                List<String> productKeys = new ArrayList<>();
                                
                                for(Map.Entry<String, String> entry : mProductSKU.entrySet()) {
                                    productKeys.add(entry.getValue());
                                }
                                
                                Log.d(TAG, "Acquire products info again for: " + productKeys);
                                bfgPurchase.sharedInstance().acquireProductInformation(productKeys);
                            }
                        }
                    }
            );                      
        }
    }
    /**************************************************************************/
    // Most of these are no-ops on Android.
    /**************************************************************************/
    
    public static void setLeanplumUserAttribute(String attribName, String attribValue)
    {

    }
    
    public static void trackLeanplumEvent(String attribName)
    {

    }
    
    public static void trackLeanplumEventWithParams(String eventName, String params, String values)
    {

    }

    /**************************************************************************/
    // These are the native functions used by splash screen and ui
    /**************************************************************************/
    public static void composeEmail(String btos, String _subject, String _emailText, boolean _isHtml)
    {
    	Log.d(TAG, "composeEmail");

        if ( null != guruActivity ) {
            // Recipients arrive as one string separated by ';', so two entries joined by one ';'
            // become two recipients. An empty string adds no recipient field.
            String[] array = btos.split(";");

            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            emailIntent.setType("text/rfc822");

            if (btos.length() > 0 && array.length > 0) {
                emailIntent.putExtra(Intent.EXTRA_EMAIL, array);
            }

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, _subject);

            if (_isHtml) {
                // With _isHtml set, the body is converted to styled text; otherwise it is passed
                // as plain text.
                emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(_emailText));
            } else {
                emailIntent.putExtra(Intent.EXTRA_TEXT, _emailText);
            }

            // A chooser is always shown, and nothing reports back whether a mail was sent.
            guruActivity.startActivity(Intent.createChooser(emailIntent, "Send email"));
        }
    }
    
    public static void openFacebookGameRequestDialog(String message, String title, String targetUserIds)
    {
        Log.d(TAG, "openFacebookGameRequestDialog: message=" + message + ", title=" + title + ", targetUserIds=" + targetUserIds);
        
        if (null != guruActivity)
        {
            try
            {
                // The callback manager is created once and shared with shareText; onActivityResult
                // forwards results to it so the dialog callbacks fire.
                if (null == m_facebookCallbackManager)
                {
                    m_facebookCallbackManager = CallbackManager.Factory.create();
                }
                
                // The dialog and its callbacks are created on the first call and then reused, so
                // later calls keep the activity that was current at that time.
                if (null == m_gameRequestDialog)
                {
                    m_gameRequestDialog = new GameRequestDialog(guruActivity);
                    m_gameRequestDialog.registerCallback(
                            m_facebookCallbackManager,
                            new FacebookCallback<GameRequestDialog.Result>() {
                                public void onSuccess(GameRequestDialog.Result result) {
                                    Log.d(TAG, "GameRequestDialog: onSuccess with request id: " + result.getRequestId());
                                    // Success, cancel and error go straight to GuruHelper from the
                                    // Facebook callback, without the native event queue.
                                    GuruHelper.onGameRequestDialogSucceeded();
                                }

                                public void onCancel() {
                                    Log.d(TAG, "GameRequestDialog: onCancel");
                                    GuruHelper.onGameRequestDialogCanceled();
                                }

                                public void onError(FacebookException error) {
                                    Log.d(TAG, "GameRequestDialog: onError: " + error.toString());
                                    GuruHelper.onGameRequestDialogError(error.toString());
                                }

                            }
                    );
                }
                
                GameRequestContent.Builder builder = new GameRequestContent.Builder()
                        .setMessage(message);
                
                if (null != title && title.length() != 0)
                {
                    builder.setTitle(title);
                }
                
                if (null != targetUserIds && targetUserIds.length() != 0)
                {
                    String[] targetUserArray = targetUserIds.split(";");
                    // Recipients are ';'-separated ids, passed as a list; with an empty or null
                    // string no recipients are set.
                    builder.setRecipients(Arrays.asList(targetUserArray));
                }
                
                GameRequestContent content = builder.build();
                
                m_gameRequestDialog.show(content);
            }
            catch (Exception e)
            {
                Log.e(TAG, "exception in showGameRequestDialog: " + e.toString(), e);
            }
        }
    }

    private static GameRequestDialog m_gameRequestDialog;
    
    public String googleAppKey() {
        return "";
    }

    public String getSharedIconURL()
    {
    	return "";
    }

    public String getSharedGameName()
    {
    	return "";
    }

    public static void disableFacebookThirdPartyAds(){
        Log.d(TAG, "disableFacebookThirdPartyAds");
        if(null != guruActivity)
        {
            // Limits Facebook SDK event and data use. onBFGPoliciesCompleted calls it when
            // third-party ad consent is refused.
            FacebookSdk.setLimitEventAndDataUsage(guruActivity, true);
        }
    }

    /**
     * Chooses between the Facebook share dialog and the system chooser. Facebook is used only when
     * doAllowFacebookShare is set, a non-guest Rave user has a Facebook id, and the dialog can
     * show the needed content type. An image share falls back to a link share when the image
     * cannot be loaded, and outcomes reach native code through onSocialShareSucceeded or
     * onSocialShareFailed.
     */
    public static void shareText(final String text, final String analyticsTag, final String imagePath, final String link)
    {
    	Log.d(TAG, "shareText, link: "+link);
    	
    	if (null != guruActivity)
    	{
			// we want to try to share with Facebook if we're logged in
    		try
    		{
        		boolean canShowFacebookPost = false;
                // Guests and users who are not logged in get no Facebook id, which rules out the
                // Facebook path.
                final String facebookId = (isLoggedInRaveNotGuest() ? raveGetFacebookUserID() : null);
                if (null != facebookId && facebookId.length() != 0)
                {
                    // With an image path, whether the dialog can show photo content decides;
                    // otherwise link content decides.
                    if (null != imagePath && imagePath.length() != 0)
                    {
                        canShowFacebookPost = ShareDialog.canShow(SharePhotoContent.class);
                    }
                    else
                    {
                        canShowFacebookPost = ShareDialog.canShow(ShareLinkContent.class);
                    }
                }
                if (canShowFacebookPost && doAllowFacebookShare)
                {
                	// An offline device gets the offline dialog instead of a share, and no share
                	// result is queued for native code.
                	if ( GuruHelper.isNetworkConnected() ) {

                		Log.d(TAG, "can show Facebook share dialog, do it now");

                		final ShareDialog shareDialog = new ShareDialog(guruActivity);

                		Log.d(TAG, "image: "+imagePath);
                		ShareContent content = null;

                		if (null == m_facebookCallbackManager)
                		{
                			m_facebookCallbackManager = CallbackManager.Factory.create();
                		}

                		// Try to share an image if we can
                		if (null == content && null != imagePath && imagePath.length() != 0)
                		{
                			SharePhotoContent shareContent = null;
                			try
                			{
                				// try android paths
                				Bitmap shareImage = BitmapFactory.decodeFile(imagePath);
                				// decodeFile returns null for a path that is not a readable image
                				// file, which leads to the asset lookup below.
                				if (null != shareImage)
                				{
                					Log.d(TAG, "share image");
                					SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImage).setCaption(text+" "+link).build();
                					shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                				}
                			}
                			catch(Throwable t)
                			{
                				Log.e(TAG, "error decoding image for sharing: " + t.toString(), t);
                			}
                			content = shareContent;
                			if (null == shareContent)
                			{
                				try
                				{
                					// try asset paths
                					AssetManager manager = guruActivity.getAssets();
                					// The same path is tried as an asset name; a missing asset
                					// throws, which is logged, and content stays null.
                					Bitmap shareImage = BitmapFactory.decodeStream(manager.open(imagePath));
                					if (null != shareImage)
                					{
                						Log.d(TAG, "share image from assets");
                						SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImage).setCaption(text+" "+link).build();
                						shareContent = new SharePhotoContent.Builder().addPhoto(photo).build();
                					}
                				}
                				catch(Throwable t)
                				{
                					Log.e(TAG, "error decoding image for sharing: " + t.toString(), t);
                				}
                			}
                			content = shareContent;
                		}
                		// if we failed to share an image, share a link instead
                		if (null == content)
                		{
                			Log.d(TAG, "share link");
                			// Link share: the quote is the value of getSharedGameName, which
                			// returns an empty string here, followed by a newline and the text.
                			content = new ShareLinkContent.Builder()
                			.setQuote(guruActivity.getSharedGameName() + "\n" + text)
                			.setContentUrl(Uri.parse(link))
                			.build();
                		}

                		// The dialog is new on each call, so its callback is registered on every
                		// share; results reach it through onActivityResult and the shared callback
                		// manager.
                		shareDialog.registerCallback(
                				m_facebookCallbackManager,
                				new FacebookCallback<Sharer.Result>() {
                					@Override
                					public void onSuccess(Sharer.Result result) {
                						Log.d(TAG, "Facebook share successful with tag: " + analyticsTag);

                						SDLActivity.enqueueEvent(
                								new Runnable() {
                									public void run() {
                										GuruHelper.onSocialShareSucceeded(text, analyticsTag);
                									}
                								}
                								);
                					}

                					@Override
                					public void onCancel() {
                						Log.d(TAG, "Facebook share canceled with tag: " + analyticsTag);

                						// A cancel is reported to native code as a failure, just
                						// like an error.
                						SDLActivity.enqueueEvent(
                								new Runnable() {
                									public void run() {
                										GuruHelper.onSocialShareFailed(text, analyticsTag);
                									}
                								}
                								);
                					}

                					@Override
                					public void onError(FacebookException error) {
                						Log.e(TAG, "Facebook share error: " + error.toString() + "  with tag: " + analyticsTag);

                						SDLActivity.enqueueEvent(
                								new Runnable() {
                									public void run() {
                										GuruHelper.onSocialShareFailed(text, analyticsTag);
                									}
                								}
                								);
                					}
                				}
                				);
                		shareDialog.show(content);
                	}
                	else {
                		Log.d(TAG, "can show Facebook share dialog, but device is offline");

                		showFeatureOfflineMessage();
                	}
                }
                else
                {
                	Log.d(TAG, "not logged into Facebook or failed to share post; share intent");
                	// System share path: the text and link go into one body, so "Play now" with
                	// link L becomes "Play now", a blank line, then "Get it from L". A non-null
                	// imagePath is attached as a file URI.
                	Intent shareImageIntent = new Intent(Intent.ACTION_SEND);
                	shareImageIntent.setType("text/plain");
                	shareImageIntent.putExtra(Intent.EXTRA_TEXT, text + "\n\n" + "Get it from " + link);
                	if (null != imagePath)
                	{
                		shareImageIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                	}
                	guruActivity.startActivity(Intent.createChooser(shareImageIntent, "Share..."));
                	
    				// Reported as failed at once, because the chooser gives no result back.
    				SDLActivity.enqueueEvent(
    						new Runnable() {
    							public void run() {
    								GuruHelper.onSocialShareFailed(text, analyticsTag);
    							}
    						}
    						);

                }
    		}
    		catch (Exception e)
    		{
    			Log.e(TAG, "exception in shareText: " + e.toString(), e);
    		}
    	}
    	
    }
    
    /**
     * Adds or removes a transparent full-screen overlay holding a spinner at the bottom centre, on
     * the UI thread. It shares mActivitySpinnerView with showCenteredActivityIndicator, so only
     * one overlay exists at a time and either method can remove it.
     */
    public static void showActivityIndicator(final boolean bShow)
    {
    	Log.d(TAG, "showActivityIndicator: " + bShow);
    	
    	if (null != guruActivity)
    	{
    		guruActivity.runOnUiThread(new Runnable() {
    	    	@Override
    	    	public void run()
    	    	{
    	    		try
    	    		{
    					if (bShow)
    					{
    						// no activity, or invalid attempt to add twice
    						if (null == guruActivity || null != guruActivity.mActivitySpinnerView)
    						{
    							// A second show while one overlay is up is ignored, keeping a
    							// single overlay.
    							return;
    						}
    						
    						// make new layout params
    						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    						
    						// create the layout
    						guruActivity.mActivitySpinnerLayout = new RelativeLayout(guruActivity);
    						guruActivity.mActivitySpinnerLayout.setLayoutParams(params);
    						guruActivity.mActivitySpinnerLayout.setBackgroundColor(Color.TRANSPARENT);
    						
    			    		// add the spinner 
    			    		guruActivity.mActivitySpinnerView = new ProgressBar(guruActivity, null, android.R.attr.progressBarStyleLarge);
    			    		guruActivity.mActivitySpinnerView.setIndeterminate(true);

    			    		// center horizontally near the bottom
    			    		RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    			    		spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    			    		spinnerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    			    		guruActivity.mActivitySpinnerLayout.addView(guruActivity.mActivitySpinnerView, spinnerParams);
    						guruActivity.addContentView(guruActivity.mActivitySpinnerLayout, params);	
    						
    						
    					}
    					else
    					{
    						// Hiding with no overlay does nothing. The layout field keeps its old
    						// value but is replaced by the next show.
    						if (null != guruActivity && null != guruActivity.mActivitySpinnerView)
    				    	{
    							((ViewGroup)guruActivity.mActivitySpinnerLayout.getParent()).removeView(guruActivity.mActivitySpinnerLayout);
    							guruActivity.mActivitySpinnerView = null;
    				    	}
    					}
    	    		}
    	    		catch (Throwable t)
    	    		{
    	    			Log.e(TAG, "error in showActivityIndicator:" + t.toString(), t);
    	    		}
    	    	}
    		});
    	}

    }
    
    /**
     * Same as showActivityIndicator except that the spinner is centred both ways; the rewarded-ad
     * close handler uses it.
     */
    public static void showCenteredActivityIndicator(final boolean bShow)
    {
        Log.d(TAG, "showCenteredActivityIndicator: " + bShow);
        
        if (null != guruActivity)
        {
            guruActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        if (bShow)
                        {
                            // no activity, or invalid attempt to add twice
                            if (null == guruActivity || null != guruActivity.mActivitySpinnerView)
                            {
                                return;
                            }
                            
                            // make new layout params
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            
                            // create the layout
                            guruActivity.mActivitySpinnerLayout = new RelativeLayout(guruActivity);
                            guruActivity.mActivitySpinnerLayout.setLayoutParams(params);
                            guruActivity.mActivitySpinnerLayout.setBackgroundColor(Color.TRANSPARENT);
                            
                            
                            // add the spinner 
                            guruActivity.mActivitySpinnerView = new ProgressBar(guruActivity, null, android.R.attr.progressBarStyleLarge);
                            guruActivity.mActivitySpinnerView.setIndeterminate(true);

                            // center horizontally and vertically
                            RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            spinnerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            spinnerParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            guruActivity.mActivitySpinnerLayout.addView(guruActivity.mActivitySpinnerView, spinnerParams);
                            guruActivity.addContentView(guruActivity.mActivitySpinnerLayout, params); 
                            
                            
                        }
                        else
                        {
                            if (null != guruActivity && null != guruActivity.mActivitySpinnerView)
                            {
                                ((ViewGroup)guruActivity.mActivitySpinnerLayout.getParent()).removeView(guruActivity.mActivitySpinnerLayout);
                                guruActivity.mActivitySpinnerView = null;
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "error in showCenteredActivityIndicator:" + t.toString(), t);
                    }
                }
            });
        }

    }
    
    // rave functions
    public static boolean isRaveInitializing()
    {
        return mRaveInitializing;
    }
    
    public static boolean isRaveInitialized()
    {
        // Asks the SDK directly, independent of the mRaveInitializing flag kept here.
        return bfgRave.sharedInstance().isRaveInitialized();
    }
    
    /**
     * Returns false while the first login result is pending or after it failed, without asking the
     * SDK.
     */
    public static boolean isLoggedInRave()
    {
        // if rave isn't initialized, can't possibly be logged in
        if (isRaveInitializing() || mRaveInitError)
        {
            return false;
        }

        // check with the SDK
        return RaveSocial.isLoggedIn();
    }
    
    /**
     * True only for a logged-in user who is neither a guest nor personalized, as reported by
     * RaveSocial, and only once initialization succeeded.
     */
    public static boolean isLoggedInRaveNotGuest()
    {
        // if rave isn't initialized, can't possibly be logged in
        if (isRaveInitializing() || mRaveInitError)
        {
            return false;
        }
        
        // check with the SDK
        return (RaveSocial.isLoggedIn() && !RaveSocial.isLoggedInAsGuest() && !RaveSocial.isPersonalized());
    }
    
    /**
     * Unlike isLoggedInRaveNotGuest, this reads the cached mCurrentRaveUser rather than the SDK,
     * so it reflects the last cache refresh.
     */
    public static boolean isRaveValidUserNotGuest()
    {
        // if rave isn't initialized, can't possibly be logged in
        if (isRaveInitializing() || mRaveInitError)
        {
            return false;
        }

        // check for user
        if (null != mCurrentRaveUser && !mCurrentRaveUser.isGuest())
        {
            return true;
        }

        return false;

    }
    
    public static void initRave()
    {
        // not used
    }

    /**
     * Fetches a Rave access token and hands it to native code. It always runs on the main thread,
     * re-posting itself when called elsewhere. A guest, a missing session or any SDK exception
     * ends in onFetchTokenException, which sends an empty token, and a 25-second timer leads to
     * the same outcome if the SDK never calls back.
     */
    public static void raveFetchAccessToken()
    {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            guruActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    raveFetchAccessToken();
                }
            });
            return;
        }

        Log.d(TAG, "raveFetchAccessToken");
        // Returns without any notification while initialization is pending or has failed.
        if (isRaveInitializing() || mRaveInitError)
        {
            return;
        }

        boolean sessionAvailable = false;
        try {
            sessionAvailable = RaveSocial.isLoggedIn() && !RaveSocial.isLoggedInAsGuest();
        } catch (Exception e) {
            Log.w(TAG, "raveFetchAccessToken: session check threw, treating as no session: " + e);
            onFetchTokenException();
            return;
        }
        if (!sessionAvailable) {
            Log.d(TAG, "raveFetchAccessToken: user has no valid session (guest or not logged in), skipping token fetch");
            onFetchTokenException();
            return;
        }

        Handler timeoutHandler = new Handler(Looper.getMainLooper());
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "raveFetchAccessToken: timed out \u2014 OkHttp callback never delivered");
                onFetchTokenException();
            }
        };
        // 25000 ms. The listener cancels the timer when the fetch completes, and the catch below
        // cancels it when the call itself throws.
        timeoutHandler.postDelayed(timeoutRunnable, 25000);

        Log.d(TAG, "raveFetchAccessToken: isNetworkAvailable=" + RaveSocial.isNetworkAvailable() + " thread=" + Thread.currentThread().getName());
        try {
            RaveSocial.usersManager.fetchAccessToken(new AccessTokenListener() {
                @Override
                public void onComplete(String data, RaveException e) {
                    timeoutHandler.removeCallbacks(timeoutRunnable);
                    if (e != null) {
                        Throwable cause = e.getCause();
                        Log.e(TAG, "raveFetchAccessToken: onComplete error type=" + e.getClass().getSimpleName() +
                                " msg=" + e.getMessage() +
                                " cause=" + (cause != null ? cause.getClass().getSimpleName() + ": " + cause.getMessage() : "none"));
                    } else {
                        Log.d(TAG, "raveFetchAccessToken: onComplete success, data=" + (data != null ? "[token]" : "null"));
                    }
                    // The cached user and friends are refreshed even when the fetch failed, so
                    // native code sees the SDK's current state.
                    try {
                        mCurrentRaveUser = RaveSocial.getCurrentUser();
                    } catch (Exception ue) {
                        Log.w(TAG, "raveFetchAccessToken: getCurrentUser threw: "+ue);
                    }
                    try {
                        mCurrentRaveFBFriends = getSerializedFacebookFriends();
                    } catch (Exception fe) {
                        Log.w(TAG, "raveFetchAccessToken: getSerializedFacebookFriends threw: "+fe);
                    }
                    // A null token becomes an empty string, the same value onFetchTokenException
                    // sends.
                    final String token = (data == null ? "" : data);
                    SDLActivity.enqueueEvent(new Runnable() {
                        public void run() {
                            GuruRave.RaveSetAccessToken(token);
                            GuruRave.EmitAuthStatusChangeNotification();
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "raveFetchAccessToken: fetchAccessToken threw: " + e);
            timeoutHandler.removeCallbacks(timeoutRunnable);
            onFetchTokenException();
        }
    }

    /**
     * Refreshes the cached user and friends on the UI thread, then tells native code, through the
     * event queue, that the token is empty and the auth status may have changed.
     */
    public static void onFetchTokenException(){
        Log.d(TAG, "onFetchTokenException");
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mCurrentRaveUser = RaveSocial.getCurrentUser();
                } catch (Exception ue) {
                    Log.w(TAG, "onFetchTokenException: getCurrentUser threw: "+ue);
                }
                try {
                    mCurrentRaveFBFriends = getSerializedFacebookFriends();
                } catch (Exception fe) {
                    Log.w(TAG, "onFetchTokenException: getSerializedFacebookFriends threw: "+fe);
                }
                SDLActivity.enqueueEvent(
                        new Runnable()
                        {
                            public void run()
                            {
                                GuruRave.RaveSetAccessToken("");
                                GuruRave.EmitAuthStatusChangeNotification();
                            }
                        }
                );
            }
        });
    }
    
    /**
     * Presents the Rave sign-in screen. A missing permission first starts a request and returns;
     * onRequestPermissionsResult calls this again on a grant. An already authenticated user
     * returns with no notification.
     */
    public static void raveLogin()
    {
		Log.d(TAG, "raveLogin");
		
        // did we ask permissions already?
		if (null != guruActivity && guruActivity.requestExtendedPermissions(RAVELOGIN_PERMISSIONS_REQUEST_CODE))
		{
	        Log.d(TAG, "RaveSocial::raveLogin: missing permissions, asking user again");
		    return;
		}

		if (RaveSocial.isAuthenticated()) {
			Log.d(TAG, "RaveSocial::raveLogin: user is already authenticated");
			return;
		}
		
    	guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
                    // The listener refreshes the caches and queues a native event: LOGGED_IN
                    // starts a token update, LOGGED_OUT emits the auth-status change, and any
                    // other status queues nothing.
                    RaveSocial.setLoginListener(new RaveLoginStatusListener() {
                        @Override
                        public void onLoginStatusChanged(@NonNull final RaveLoginStatusListener.RaveLoginStatus status, @Nullable final RaveException e) {
                            Log.d(TAG, "RaveSocial::loginListener: onComplete with exception: " + e + " and status: " + status);
                            mCurrentRaveUser = RaveSocial.getCurrentUser();
                            mCurrentRaveFBFriends = getSerializedFacebookFriends();
                            SDLActivity.enqueueEvent(
                                    new Runnable() {
                                        public void run() {
                                            if(status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN) {
                                                GuruRave.RaveUpdateAccessTokenAsync();
                                            }else if(status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT) {
                                                GuruRave.EmitAuthStatusChangeNotification();
                                            }
                                        }
                                    }
                            );
                        }
                    });

            		// Sign-in is presented through the BFG Rave wrapper, whose delegate callbacks
            		// land in the bfgRave methods above.
            		bfgRave.sharedInstance().presentSignIn(GuruActivity.guruActivity);
            	}
            	catch (Throwable t)
            	{
            		Log.e(TAG, "error in raveLogin: " + t.toString(), t);
            	}
            }
    	});
    }
    
    public static void raveShowAccountInfo()
    {
    	Log.d(TAG, "raveShowAccountInfo");
    	
        // Profile and friend scenes are skipped only after an init failure; they are still allowed
        // while initialization is pending.
        if (mRaveInitError)
        {
            return;
        }
        
    	guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
				bfgRave.sharedInstance().presentProfile(GuruActivity.guruActivity);
            }
    	});
    }
    public static void raveFindFriends() {
        if (mRaveInitError)
        {
            return;
        }

        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new FindFriendsScene(GuruActivity.guruActivity).show();
            }
        });
    }
    /**
     * Same flow as raveLogin, but retried under its own request code, checked for network first,
     * and without the already-authenticated shortcut.
     */
    public static void raveLoginWithFacebook()
    {
        Log.d(TAG, "raveLoginWithFacebook");
        
        // did we ask permissions already?
        if (null != guruActivity && guruActivity.requestExtendedPermissions(RAVELOGIN_FACEBOOK_PERMISSIONS_REQUEST_CODE))
        {
            Log.d(TAG, "RaveSocial::raveLoginWithFacebook: missing permissions, asking user again");
            return;
        }

        guruActivity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
                if (GuruHelper.isNetworkConnected())
                {
                    try
                    {
                        RaveSocial.setLoginListener(new RaveLoginStatusListener() {
                            @Override
                            public void onLoginStatusChanged(@NonNull final RaveLoginStatusListener.RaveLoginStatus status, @Nullable final RaveException e) {

                                    Log.d(TAG, "RaveSocial::raveLoginWithFacebook: onLoginStatusChanged: status=" + status + ", e=" + e);
                                mCurrentRaveUser = RaveSocial.getCurrentUser();
                                mCurrentRaveFBFriends = getSerializedFacebookFriends();
                                SDLActivity.enqueueEvent(
                                        new Runnable() {
                                            public void run() {
                                                if(status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_IN) {
                                                    GuruRave.RaveUpdateAccessTokenAsync();
                                                }else if(status == RaveLoginStatusListener.RaveLoginStatus.LOGGED_OUT) {
                                                    GuruRave.EmitAuthStatusChangeNotification();
                                                }
                                            }
                                        }
                                );
                            }
                        });
                        bfgRave.sharedInstance().presentSignIn(GuruActivity.guruActivity);
                    } catch(Throwable t)
                    {
                        Log.e(TAG, "error in raveLoginWithFacebook: " + t.toString(), t);
                    }
                }
                else
                {
                    Log.d(TAG, "raveLoginWithFacebook: device is offline");
                    showFeatureOfflineMessage();
                }
			}
        });
    }

    public static void raveLogout()
    {
    	Log.d(TAG, "raveLogout");
    	
        if (mRaveInitError)
        {
            return;
        }
        
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // After logout the caches are refreshed from RaveSocial, and native code gets an
                // auth-status change whether or not the logout reported an error.
                RaveSocial.logOut(new RaveCompletionListener() {
                	@Override
                    public void onComplete(@Nullable final RaveException e)
                    {
                        Log.d(TAG, "RaveSocial::raveLogout: onComplete with exception: " + e);
                        mCurrentRaveUser = RaveSocial.getCurrentUser();
                        mCurrentRaveFBFriends = getSerializedFacebookFriends();
                        SDLActivity.enqueueEvent(
                            new Runnable() {
                                public void run() {
                                    GuruRave.EmitAuthStatusChangeNotification();
                                }
                            }
					    );
                    }
                });
            }
        });
    }
    
    public static boolean raveCheckReadinessOf(String plugin)
    {
        Log.d(TAG, "raveCheckReadinessOf");
        // Plugin readiness is only asked once initialization has finished without error; before
        // that the answer is false.
        if (isRaveInitializing() || mRaveInitError)
        {
            return false;
        }

        return (RaveSocial.isPluginReady(plugin));
    }
    
    public static void raveConnectToService(String service)
    {
    	Log.d(TAG, "raveConnectToService");
    	
        if (mRaveInitError)
        {
            return;
        }
        
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	// Connects the current user to the named service. The result goes to
            	// GuruRave.ServiceConnected as (true, "") on success or (false, error text) on
            	// failure, after the caches are refreshed.
            	RaveSocial.connectTo(service, new RaveCompletionListener()
                {
					@Override
                    public void onComplete(@Nullable final RaveException e)
                    {
						Log.d(TAG, "RaveSocial::raveConnectToService: onComplete with exception: " + e);
                        mCurrentRaveUser = RaveSocial.getCurrentUser();
                        mCurrentRaveFBFriends = getSerializedFacebookFriends();
                        SDLActivity.enqueueEvent(
                            new Runnable() {
                                public void run() {
                                    if (e == null)
                                    {
                                        GuruRave.ServiceConnected(true,"");
                                    }
							        else
									{
								        GuruRave.ServiceConnected(false, e.toString());
							        }
                                }
                            }
					    );
                    }
                });
            }
        });
    }
    
    public static String raveGetUserId()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        // Reads the cache, so it is empty until a login event or token fetch has stored a user.
        if (null != mCurrentRaveUser)
        {
            return mCurrentRaveUser.getRaveId();
        }
        else
        {
            return "";
        }
    }
    
    public static String raveGetFacebookUserID()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        if (null != mCurrentRaveUser)
        {
        	return mCurrentRaveUser.getFacebookId();
        }
        else
        {
        	return "";
        }
    }
    
    /**
     * Builds {"raveUser": {...}} from the cached user, with the Rave id under uuid, raveId and
     * raveUser and the picture URL under both photo keys. With no cached user the inner object is
     * empty; after an init failure the whole result is an empty string.
     */
    public static String raveGetCurrentUserProfile()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        JSONObject userObj = new JSONObject();
        if (null != mCurrentRaveUser)
        {
            try 
            {
                userObj.put("uuid",mCurrentRaveUser.getRaveId());
                userObj.put("raveId",mCurrentRaveUser.getRaveId());
                userObj.put("raveUser",mCurrentRaveUser.getRaveId());
                userObj.put("playerName", mCurrentRaveUser.getDisplayName());
                userObj.put("facebookId", mCurrentRaveUser.getFacebookId());
                userObj.put("playerPhoto", mCurrentRaveUser.getPictureURL());
                userObj.put("playerPhotoURL", mCurrentRaveUser.getPictureURL());
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetCurrentUserProfile: " + ex.toString(), ex);
            }    
        }
    
        JSONObject retProfile = new JSONObject();
        try 
        {
            retProfile.put("raveUser",userObj);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetCurrentUserProfile: " + ex.toString(), ex);
        }
        return retProfile.toString();
    }
	public static boolean raveIsCurrentUserAuthenticated()
	{
		return bfgRave.sharedInstance().isCurrentAuthenticated();
	}
    /**
     * Refreshes gifts only for a cached non-guest user. UpdateGiftsSuccess receives the error
     * text, or an empty string on success; for any other user nothing is sent to native code.
     */
    public static void raveUpdateGifts() {
        if (mRaveInitError)
        {
            return;
        }

        if ( isRaveValidUserNotGuest() )
        {
            Log.d(TAG, "raveUpdateGifts");
            
            RaveSocial.giftsManager.updateGifts(new RaveCompletionListener() {
                @Override
                public void onComplete(@Nullable final RaveException e)
                {
                    Log.d(TAG, "RaveSocial::raveUpdateGifts: onComplete with exception: " + e);
					
                    SDLActivity.enqueueEvent(
                        new Runnable() {
                            public void run() {
                                if (e != null)
                                {
                                    GuruRave.UpdateGiftsSuccess(e.toString());
							    }
						        else
								{
									GuruRave.UpdateGiftsSuccess("");
							    }
                            }
                        }
					);
                }
			});
        }
        else
        {
            Log.d(TAG, "raveUpdateGifts: not logged in");
        }
    }
    
    /**
     * Same pattern as raveUpdateGifts, reported through UpdateGiftRequestSuccess.
     */
    public static void raveUpdateGiftRequests()
    {
        if (mRaveInitError)
        {
            return;
        }
        
        if ( isRaveValidUserNotGuest() )
        {
            Log.d(TAG, "raveUpdateGiftRequests");
            
            RaveSocial.giftsManager.updateGiftRequests(new RaveCompletionListener()
            {
                @Override
                public void onComplete(@Nullable final RaveException e)
            	{
                    Log.d(TAG, "RaveSocial::raveUpdateGiftRequests: onComplete with exception: " + e);
                    SDLActivity.enqueueEvent(
                        new Runnable() {
                            public void run() {
                                if (e != null)
                                {
                                    GuruRave.UpdateGiftRequestSuccess(e.toString());
                                }
							    else
                                {
                                    GuruRave.UpdateGiftRequestSuccess("");
                                }
                            }
                        }
					);
 				}
    		});
        }
        else
        {
            Log.d(TAG, "raveUpdateGiftRequests: not logged in");
        }
    }
    
    /**
     * Serializes the SDK's gift list as {"gifts": [...]}, with timeSent in epoch milliseconds. A
     * gift whose fields throw is logged and left out, while the rest are kept; an empty list gives
     * an empty array.
     */
    public static String raveGetGifts()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        JSONObject giftsObj = new JSONObject();
        JSONArray giftsArray = new JSONArray();
        
        List<RaveGift> gifts = RaveSocial.giftsManager.getGifts();
        
        for(RaveGift gift : gifts) {
            try 
            {
                JSONObject curObj = new JSONObject();
                curObj.put("isGift", true);
                curObj.put("isGiftRequest", false);
                curObj.put("giftId", gift.getGiftId());
                curObj.put("timeSent", gift.getTimeSent().getTime());
                // giftType prefers the type's name, falls back to the type key, and is omitted
                // when both are missing.
                if(gift.getGiftType() != null && gift.getGiftType().getName() != null)
                {
                    curObj.put("giftType", gift.getGiftType().getName());
                }
                else if(gift.getGiftTypeKey() != null)
                {
                    curObj.put("giftType", gift.getGiftTypeKey());
                }
                curObj.put("senderRaveId", gift.getSenderRaveId());
                giftsArray.put(curObj);
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetGifts: " + ex.toString(), ex);
            }
        }

        try 
        {
            giftsObj.put("gifts",giftsArray);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetGifts: " + ex.toString(), ex);
        }
        return giftsObj.toString();
    }
    
    /**
     * Same shape as raveGetGifts, with requestId, requestType and requesterRaveId; the array also
     * sits under the "gifts" key.
     */
    public static String raveGetGiftRequests()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        JSONObject giftRequestObj = new JSONObject();
        JSONArray giftRequestArray = new JSONArray();
        
        List<RaveGiftRequest> gifts = RaveSocial.giftsManager.getGiftRequests();

        for(RaveGiftRequest gift : gifts) {
            try 
            {
                JSONObject curObj = new JSONObject();
                curObj.put("isGift", false);
                curObj.put("isGiftRequest", true);
                curObj.put("requestId", gift.getRequestId());
                curObj.put("timeSent", gift.getTimeSent().getTime());
                if(gift.getGiftType() != null && gift.getGiftType().getName() != null)
                {
                    curObj.put("requestType", gift.getGiftType().getName());
                }
                else if(gift.getGiftTypeKey() != null)
                {
                    curObj.put("requestType", gift.getGiftTypeKey());
                }
                curObj.put("requesterRaveId", gift.getRequesterRaveId());
                giftRequestArray.put(curObj);
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetGiftRequests: " + ex.toString(), ex);
            }
        }

        try 
        {
            giftRequestObj.put("gifts",giftRequestArray);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetGiftRequests: " + ex.toString(), ex);
        }
        
        return giftRequestObj.toString();
    }
    
    /**
     * Users arrive comma-separated, so "u1,u2" becomes two ids. The callback reports to native
     * code with the error text or an empty string, plus the original user string and gift name.
     */
    public static void raveSendGifts(String giftName, String listofusers)
    {
        if (mRaveInitError)
        {
            return;
        }
        
        final List<String> usersList = Arrays.asList(listofusers.split(","));
    
        RaveSocial.giftsManager.getGiftTypeByName(giftName);

        // giftName is passed to the SDK as the gift key.
        RaveSocial.giftsManager.sendGiftWithKeyToUsers(giftName, usersList, new RaveGiftsManager.RaveGiftResultListener() {
            @Override
            public void onComplete(List<String> sentToUsers, List<String> receivedIDs, List<String> notRegisteredOnRave, @Nullable RaveException e) {
                Log.d(TAG, "RaveSocial::raveSendGifts: onComplete with exception: " + e);
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            if (e != null)
                            {
                                GuruRave.SendGiftSuccess(e.toString(), listofusers, giftName);
                            }
                            else
                            {
                                GuruRave.SendGiftSuccess("", listofusers, giftName);
                            }
                        }
                    }
                );
            }
        });
    }
    
    public static void raveRequestGift(String giftName, String listofusers)
    {
        Log.d(TAG, "raveRequestGift");
        
        if (mRaveInitError)
        {
            return;
        }
        // Uses the same comma-separated user list as raveSendGifts; the result goes to
        // RequestGiftSuccess with the original user string.
        final List<String> usersList = Arrays.asList(listofusers.split(","));
        RaveSocial.giftsManager.requestGiftFromUsersById(giftName, usersList, new RaveGiftsManager.RaveGiftResultListener() {
            @Override
            public void onComplete(List<String> sentToUsers, List<String> receivedIDs, List<String> notRegisteredOnRave, @Nullable RaveException e) {
                Log.d(TAG, "RaveSocial::raveSendGifts: onComplete with exception: " + e);
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            if (e != null)
                            {
                                GuruRave.RequestGiftSuccess(e.toString(), listofusers);
                            }
                            else
                            {
                                GuruRave.RequestGiftSuccess("", listofusers);
                            }
					    }
                    }
                );
            }
        });
    }
    
    public static void raveGrantGiftRequestsWithIDs(String listofrequests)
    {
        Log.d(TAG, "raveGrantGiftRequestsWithIDs");
        
        if (mRaveInitError)
        {
            return;
        }   

        // Each comma-separated id is granted with its own SDK call. Results are only logged, and
        // native code gets no callback.
        String [] requests_ids = listofrequests.split(",");
        for (int i = 0; i < requests_ids.length; i++)
        {
            RaveSocial.giftsManager.grantGiftRequestById(requests_ids[i], new RaveCompletionListener(){
    			@Override
                public void onComplete(@Nullable final RaveException e)
                {
                    Log.d(TAG, "RaveSocial::raveGrantGiftRequestsWithIDs: onComplete with exception: " + e);
                }
			});
        }
    }
        
    public static boolean raveIsGiftType(String giftName)
    {
        Log.d(TAG, "raveIsGiftType");
        
        if (mRaveInitError)
        {
            return false;
        }
        return RaveSocial.giftsManager.getGiftTypeByName(giftName) != null;
    }
    
    public static void raveAcceptGift(String giftId)
    {
        Log.d(TAG, "raveAcceptGift");
        
        if (mRaveInitError)
        {
            return;
        }
        
        // The result goes to AcceptGiftSuccess, with an empty string on success.
        RaveSocial.giftsManager.acceptGiftById(giftId, new RaveCompletionListener()
        {
			@Override
            public void onComplete(@Nullable final RaveException e)
            {
                Log.d(TAG, "RaveSocial::raveAcceptGift: onComplete with exception: " + e);
                SDLActivity.enqueueEvent(
                        new Runnable() {
                            public void run() {
                                if (e != null)
                                {
                                    GuruRave.AcceptGiftSuccess(e.toString());
                                }
                                else
                                {
                                    GuruRave.AcceptGiftSuccess("");
                                }
                            }
                        }
                );
            }
        });
    }
    
    /**
     * Refreshes Facebook contacts for a cached non-guest user; on success, the cached friends JSON
     * is rebuilt before UpdateFacebookCallback("") is called. Users who do not qualify get the
     * same empty-text callback at once, so native code always hears back unless init failed.
     */
    public static void raveUpdateFacebook()
    {
        if (mRaveInitError)
        {
            return;
        }
        if ( isRaveValidUserNotGuest() )
        {
            RaveSocial.contactsManager.updateFacebook(new RaveCompletionListener() {
                @Override
                public void onComplete(@Nullable final RaveException e) {
                    SDLActivity.enqueueEvent(
                        new Runnable() {
                            public void run() {
                                if (e != null)
                                {
                                    Log.d(TAG, "RaveSocial::raveUpdateFacebook: onComplete with exception: " + e);
                                    GuruRave.UpdateFacebookCallback(e.toString());
                                }
                                else
                                {
                                    // Rebuilt inside the queued event, just before native code is
                                    // told, so the cached friends match the update that just
                                    // finished.
                                    mCurrentRaveFBFriends = getSerializedFacebookFriends();
                                    GuruRave.UpdateFacebookCallback("");
                                }
                            }
                        }
                    );
                }
            });
        }
        else
        {
            SDLActivity.enqueueEvent(
                new Runnable() {
                    public void run() {
                        GuruRave.UpdateFacebookCallback("");
                    }
                }
            );
        }    
    }
    
    
    /**
     * Serializes the SDK's Facebook contacts as {"facebookFriends": [...]}, each entry tagged with
     * profileType "Rave". A contact with no user, or whose fields throw, is logged and skipped;
     * after an init failure the result is an empty string.
     */
    public static String getSerializedFacebookFriends()
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        JSONObject facebookObj = new JSONObject();
        JSONArray facebookArray = new JSONArray();
        
        List<RaveContact> contacts = RaveSocial.contactsManager.getFacebook();
        
        for (RaveContact contact : contacts)	{
            try 
            {
                RaveUser user = contact.getUser();
                
                JSONObject baseObj = new JSONObject();
                
                baseObj.put("uuid", user.getRaveId());
                baseObj.put("raveId", user.getRaveId());
                baseObj.put("playerName", user.getDisplayName());
                baseObj.put("facebookId", user.getFacebookId());
                baseObj.put("playerPhoto", user.getPictureURL());
                baseObj.put("playerPhotoURL", user.getPictureURL());
                baseObj.put("profileType", "Rave");
                
                facebookArray.put(baseObj);
                
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetFacebookFriendsCached: " + ex.toString(), ex);
            }
        }

        try 
        {
            facebookObj.put("facebookFriends",facebookArray);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetFacebookFriendsCached: " + ex.toString(), ex);
        }
        
        return facebookObj.toString();
    }

    public static String raveGetFacebookFriendsCached()
    {
        // Returns the last serialized value, or null if nothing has been stored yet.
        return mCurrentRaveFBFriends;
    }
    
    public static String raveGetCachedPlayerProfileForRaveUserID(String uuid)
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        // Looks the user up in the SDK's cache; an unknown id yields {"raveUser": {}}.
        RaveUser user = RaveSocial.usersManager.getUserById(uuid);

        JSONObject userObj = new JSONObject();
        if(user != null)
        {
            try 
            {
                userObj.put("uuid", user.getRaveId());
                userObj.put("raveId", user.getRaveId());
                userObj.put("playerName", user.getDisplayName());
                userObj.put("facebookId", user.getFacebookId());
                userObj.put("playerPhoto", user.getPictureURL());
                userObj.put("playerPhotoURL", user.getPictureURL());
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetCachedPlayerProfileForRaveUserID: " + ex.toString(), ex);
            }
        }

        JSONObject retProfile = new JSONObject();
        try 
        {
            retProfile.put("raveUser",userObj);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetCachedPlayerProfileForRaveUserID: " + ex.toString(), ex);
        }
        
        return retProfile.toString();
    }
    
    /**
     * Returns the current user's profile when fbuuid is their own Facebook id, otherwise the first
     * Facebook contact with that id, wrapped as {"raveUser": {...}}. No match leaves the inner
     * object empty.
     */
    public static String raveGetCachedPlayerProfileForFacebookUserID(String fbuuid)
    {
        if (mRaveInitError)
        {
            return "";
        }
        
        JSONObject userObj = new JSONObject();
        
        List<RaveContact> listContacts = RaveSocial.contactsManager.getFacebook();

        //Is this us!
        if ( null != mCurrentRaveUser && null != mCurrentRaveUser.getFacebookId() && mCurrentRaveUser.getFacebookId().equals(fbuuid))
        {
            try 
            {
                userObj.put("uuid", mCurrentRaveUser.getRaveId());
                userObj.put("raveId", mCurrentRaveUser.getRaveId());
                userObj.put("playerName", mCurrentRaveUser.getDisplayName());
                userObj.put("facebookId", mCurrentRaveUser.getFacebookId());
                userObj.put("playerPhoto", mCurrentRaveUser.getPictureURL());
                userObj.put("playerPhotoURL", mCurrentRaveUser.getPictureURL());
            } 
            catch (Exception ex) 
            {
                Log.e(TAG, "exception in raveGetCachedPlayerProfileForFacebookUserID: " + ex.toString(), ex);
            }
        }
        else
        {
            for (RaveContact contact : listContacts)	
            {
                RaveUser user = contact.getUser();
                if(user != null && user.getFacebookId().equals(fbuuid)) {
                    try 
                    {
                        userObj.put("uuid", user.getRaveId());
                        userObj.put("raveId", user.getRaveId());
                        userObj.put("playerName", user.getDisplayName());
                        userObj.put("facebookId", user.getFacebookId());
                        userObj.put("playerPhoto", user.getPictureURL());
                        userObj.put("playerPhotoURL", user.getPictureURL());
                        // The break is inside the try, so the loop ends at the first matching
                        // contact whose fields serialize.
                        break;
                    } 
                    catch (Exception ex) 
                    {
                        Log.e(TAG, "exception in raveGetCachedPlayerProfileForFacebookUserID: " + ex.toString(), ex);
                    }
                }
            }
        }

        JSONObject retProfile = new JSONObject();
        try 
        {
            retProfile.put("raveUser", userObj);
        } 
        catch (Exception ex) 
        {
            Log.e(TAG, "exception in raveGetCachedPlayerProfileForFacebookUserID: " + ex.toString(), ex);
        }
        return retProfile.toString();
    }
    
    /**
     * Opens the URL in the SDK's web browser on the UI thread, or shows the offline dialog when
     * there is no network.
     */
    public static void bfgShowWebBrowser(final String url)
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
            		if (GuruHelper.isNetworkConnected())
            		{
            			bfgManager.sharedInstance().showWebBrowser(url);
            		}
            		else
            		{
            			showFeatureOfflineMessage();
            		}
            	}
            	catch (Throwable t)
            	{
            		Log.e(TAG, "exception in bfgShowWebBrowser: " + t.toString(), t);
            	}
            }
        });            
    }
    
    /**
     * Posts an empty task, so this button does nothing here; the splash newsletter and rate-app
     * entries below behave the same way.
     */
    public static void bfgShowMoreGames()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            }
        });            
    }
    
    public static void bfgShowSupport()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
            		if (GuruHelper.isNetworkConnected())
            		{
            	        // The device language picks a localized help page for "es", "ja" and "ru";
            	        // every other language gets the default page.
            	        String locale = GuruHelper.getDeviceLanguage();
            	        if ("es".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher.example/help/index.html?rn=1801");
            	        }
            	        else if ("ja".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-jp.example/help/index.html?rn=2361&style=mobile");
            	        }
            	        else if ("ru".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-ru.example/help.html");
            	        }
            	        else { // "en", and all other
            	            bfgManager.sharedInstance().showWebBrowser("https://help.publisher.example/hc/en-us");
            	        }
            		}
            		else
            		{
            			showFeatureOfflineMessage();
            		}
            	}
            	catch (Throwable t)
            	{
            		Log.e(TAG, "exception in bfgShowSupport: " + t.toString(), t);
            	}
            }
        });            
    }

    public static void bfgShowTerms()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
            		if (GuruHelper.isNetworkConnected())
            		{
            	        // Spanish, Italian, Japanese and Russian get localized pages by URL; all
            	        // other languages use the SDK's own terms screen.
            	        String locale = GuruHelper.getDeviceLanguage();
            	        if ("es".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-es.example/company/terms.html");
            	        }
            	        else if ("it".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-it.example/company/terms.html");
            	        }
            	        else if ("ja".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-jp.example/company/terms.html");
            	        }
            	        else if ("ru".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-ru.example/company/terms.html");
            	        }
            	        else { // "en", and all other
            	            bfgManager.sharedInstance().showTerms();
            	        }
            		}
            		else
            		{
            			showFeatureOfflineMessage();
            		}
            	}
            	catch (Throwable t)
            	{
            		Log.e(TAG, "exception in bfgShowTerms: " + t.toString(), t);
            	}
            }
        });            
    }
    
    public static void bfgShowPrivacy()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            	try
            	{
            		if (GuruHelper.isNetworkConnected())
            		{
            	        // Same language choice as bfgShowTerms; the default case uses the SDK's
            	        // own privacy screen.
            	        String locale = GuruHelper.getDeviceLanguage();
            	        if ("es".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-es.example/company/privacy.html");
            	        }
            	        else if ("it".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-it.example/company/privacy.html");
            	        }
            	        else if ("ja".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-jp.example/company/privacy.html");
            	        }
            	        else if ("ru".equals(locale)) {
            	            bfgManager.sharedInstance().showWebBrowser("http://www.publisher-ru.example/company/privacy.html");
            	        }
            	        else { // "en", and all other
            	            bfgManager.sharedInstance().showPrivacy();
            	        }
            		}
            		else
            		{
            			showFeatureOfflineMessage();
            		}
            	}
            	catch (Throwable t)
            	{
            		Log.e(TAG, "exception in bfgShowPrivacy: " + t.toString(), t);
            	}
            }
        });            
    }
    
    public static void bfgShowSplashNewsletter()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            }
        });            
    }
    
    public static void bfgMainMenuRateApp()
    {
        guruActivity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
            }
        });            
    }
    
    public static boolean bfgCanShowMainMenuRateButton()
    {
        return false;
    }
    
    /**
     * Asks for confirmation, then throws from the button handler on the UI thread, so the
     * exception is uncaught and the app ends.
     */
    public static void bfgTestCrash()
    {
		guruActivity.runOnUiThread(new Runnable() {
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(GuruActivity.guruActivity);
				builder.setCancelable(false);
				builder.setTitle("Test crash?");
				builder.setMessage("Do you really want to crash Cascade and trigger a Crashlytic report?");
				builder.setPositiveButton("Crash now",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								throw new RuntimeException("Test Crashlytics integration");
							}
						});
				builder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.setOwnerActivity(guruActivity);
				alert.show();
			}
		});
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // net utilities
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private static void showStoreOfflineMessage()
    {
    	if (null != guruActivity)
    	{
    		guruActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run()
    			{
    				try
    				{
    					String title = bfgUtils.getStringFromRes("no_connection_title");
    					String okText = bfgUtils.getStringFromRes("ok");
    					String message;
    					
    					// The message depends on the billing service's store name: "Amazon" gets
    					// the Amazon text, any other name gets the Google text.
    					if ( bfgPurchase.sharedInstance().getAppstoreName().equals("Amazon") )
    					{
    						message = bfgUtils.getStringFromRes("no_connection_store_amazon");
    					}
    					else
    					{
    						message = bfgUtils.getStringFromRes("no_connection_store_google");
    					}
    					
    					AlertDialog.Builder builder = new AlertDialog.Builder(guruActivity);
    					builder.setCancelable(false);
    					builder.setTitle(title);
    					builder.setMessage(message);
    					builder.setPositiveButton(okText,
    							new DialogInterface.OnClickListener()
    							{
    								public void onClick(DialogInterface dialog, int which)
    								{
    									dialog.dismiss();
    								}
    							});
    					AlertDialog alert = builder.create();
    					alert.setOwnerActivity(guruActivity);
    					alert.show();
    				}
    				catch (Throwable t)
    				{
    					Log.e(TAG, "error showing dialog: " + t.toString(), t);
    				}
    			}
    		});
    	}
    }
    
    private static void showFeatureOfflineMessage()
    {
    	if (null != guruActivity)
    	{
    		guruActivity.runOnUiThread(new Runnable() {
    			@Override
    			public void run()
    			{
    				try
    				{
    					// The strings come from the BFG resource helper; any failure is logged and
    					// no dialog appears.
    					String message = bfgUtils.getStringFromRes("no_connection");
    					String title = bfgUtils.getStringFromRes("no_connection_title");
    					String okText = bfgUtils.getStringFromRes("ok");
    					
    					AlertDialog.Builder builder = new AlertDialog.Builder(guruActivity);
    					builder.setCancelable(false);
    					builder.setTitle(title);
    					builder.setMessage(message);
    					builder.setPositiveButton(okText,
    							new DialogInterface.OnClickListener()
    							{
    								public void onClick(DialogInterface dialog, int which)
    								{
    									dialog.dismiss();
    								}
    							});
    					AlertDialog alert = builder.create();
    					alert.setOwnerActivity(guruActivity);
    					alert.show();
    				}
    				catch (Throwable t)
    				{
    					Log.e(TAG, "error showing dialog: " + t.toString(), t);
    				}
    			}
    		});
    	}
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // bfgLogging
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static void bfgLogMainMenuShown()
    {
        // Reaching the main menu also dismisses the splash, so the splash never outlasts the first
        // menu.
        if ( null != guruActivity && guruActivity.mIsSplashVisible )
        {
            guruActivity.dismissSplashScreen();
        }
        
        Log.d(TAG, "bfgLogMainMenuShown");
        try
        {
        	bfgGameReporting.sharedInstance().logCustomPlacement("main menu shown");
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogMainMenuShown: " + t.toString(), t);
        }
    }
    

    public static void bfgLogOptionsShown()
    {
        Log.d(TAG, "bfgLogOptionsShown");
        try
        {
        	bfgGameReporting.sharedInstance().logCustomPlacement("options shown");
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogOptionsShown: " + t.toString(), t);
        }
    }
    
    public static void bfgLogPurchaseMainMenuShown()
    {
        Log.d(TAG, "bfgLogPurchaseMainMenuShown");
        try
        {
        	bfgGameReporting.sharedInstance().logCustomPlacement("purchase main menu shown");
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogPurchaseMainMenuShown: " + t.toString(), t);
        }
    }
    
    public static void bfgLogGameCompleted()
    {
        Log.d(TAG, "bfgLogGameCompleted");
        try
        {
        	bfgGameReporting.sharedInstance().logCustomPlacement("game completed");
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogGameCompleted: " + t.toString(), t);
        }        
    }
    
    public static void bfgLogPaywallShown(final String cppString)
    {
        Log.d(TAG, "bfgLogPaywallShown: " + cppString);
        try
        {
        	bfgGameReporting.sharedInstance().logCustomPlacement(cppString);        	
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogPaywallShown: " + t.toString(), t);
        }
    }

    public static void bfgLogLevelBegin(int level)
    {
        Log.d(TAG, "bfgLogLevelBegin: " + level);
        try
        {
        	// Levels are reported as decimal strings, so 12 becomes "12".
        	bfgGameReporting.sharedInstance().logLevelStart(Integer.toString(level));
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogLevelBegin: " + t.toString(), t);
        }
    }

    public static void bfgLogLevelEnd(int level)
    {
        Log.d(TAG, "bfgLogLevelEnd: " + level);
        try
        {
        	bfgGameReporting.sharedInstance().logLevelFinished(Integer.toString(level));
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in bfgLogLevelEnd: " + t.toString(), t);
        }
    }
    
    public static void bfgLogAchievementEarned(final String cppString) 
    {
        Log.d(TAG, "bfgLogAchievementEarned: " + cppString);
        try
        {
            // stored as a custom placement
        	bfgGameReporting.sharedInstance().logCustomPlacement(cppString);
        }
        catch (Throwable t) 
        {
            Log.e(TAG, "exception in bfgLogAchievementEarned: " + t.toString(), t);
        }
    }
    
    public static void bfgLogCustomPlacement(final String cppString) 
    {
        try
        {
            Log.d(TAG, "bfgLogCustomPlacement: " + cppString);
            bfgGameReporting.sharedInstance().logCustomPlacement(cppString);
        }
        catch (Throwable t) 
        {
            Log.e(TAG, "exception in bfgLogAchievementEarned: " + t.toString(), t);
        }
    }
    
    public static void bfgPreloadCustomPlacement(final String cppString) 
    {
        Log.d(TAG, "bfgPreloadCustomPlacement: " + cppString);
        
        // no longer to be used
    }
    
    /**
     * Logs a custom event with up to three detail strings and extra key-value pairs. The pairs
     * arrive packed as two strings split on character code 1 and matched by index: keys "a·b" and
     * values "1·2", with · for that character, give {a=1, b=2}. If there are fewer values than
     * keys, the index error is caught and the pairs already added are kept.
     */
    public static void bfgLogCustomEvent(final String cppString, int value, int level, String details1, String details2, String details3, String additionalKeys, String additionalValues) 
    {

        // The delimiter we are expecting
        final String delimiter = Character.toString((char) 1);

        // Split them up using the splitter
        String[] additionalKeysArray = additionalKeys.split(delimiter);
        String[] additionalValuesArray = additionalValues.split(delimiter);

        // Set up a hashtable
        Hashtable<String, String> additionalDetail = new Hashtable<String, String>();

        try
        {

            // Use the two arrays to create the detailed_events parameter
            for (int i = 0; i < additionalKeysArray.length; i++)
                additionalDetail.put(additionalKeysArray[i], additionalValuesArray[i]);
        }
        catch (Exception e)
        {
            Log.d(TAG, "exception in bfgLogCustomEvent: " + e.toString(), e);
            Log.d(TAG, "packedAdditionalKeys: " + additionalKeys);
            Log.d(TAG, "packedAdditionalValues: " + additionalValues);
            Log.d(TAG, "additionalKeysArray length: " + additionalKeysArray.length);
            Log.d(TAG, "addditionalValuesArray length: " + additionalValuesArray.length);
        }

        Log.d(TAG, "bfgLogCustomEvent name: " + cppString +
                ", value: " + value +
                ", level: " + level +
                ", details1: " + details1 +
                ", details2: " + details2 +
                ", details3: " + details3 +
                ", details: " + additionalDetail);
        
        try
        {
        	// The name and the three details are URL-encoded before they reach the reporting SDK,
        	// so "level up" becomes "level+up".
        	String encodedName = URLEncoder.encode(cppString);
        	String encodedDetails1 = URLEncoder.encode(details1, "UTF-8");
        	String encodedDetails2 = URLEncoder.encode(details2, "UTF-8");
        	String encodedDetails3 = URLEncoder.encode(details3, "UTF-8");

        	bfgGameReporting.sharedInstance().logCustomEvent(encodedName, value, level,
                     encodedDetails1, encodedDetails2, encodedDetails3, additionalDetail);
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in logCustomEvent: " + t.toString(), t);
        }
    }
    
    public static void logFacebookEvent(String eventName)
    {

    }
    
    public static void bfgLogToCrashlytics(String message)
    {

    }
    
    public static void bfgLogHasOffersEvent(String eventInfo)
    {
        Log.d(TAG, "bfgLogHasOffersEvent: " + eventInfo);
    }

    public static void bfgLogRewardedVideoEvent(String providerKey, String videoLocation)
    {
        // A null provider or location is replaced by the text "null", so the reporting call always
        // gets strings.
        if (null == providerKey)
        {
            providerKey = "null";
        }
        if (null == videoLocation)
        {
            videoLocation = "null";
        }

        Log.d(TAG, "bfgLogRewardedVideoEvent: Provider = " + providerKey + ", videoLocation = " + videoLocation );

        try
        {
            Log.d(TAG, "logRewardedVideoSeenWithProvider" );
            bfgGameReporting.sharedInstance().logRewardedVideoSeenWithProvider(providerKey, videoLocation);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in logRewardedVideoSeenWithProvider: " + t.toString(), t);
        }
    
    }

    public static String getAnalyticsUserID()
    {
    	try
    	{
    		// An empty string is returned if the BFG id cannot be read.
    		return UDIDManager.bfgUDID();
    	}
    	catch (Throwable t)
    	{
    		Log.e(TAG, "exception in getAnalyticsUserID: " + t.toString(), t);
    		return "";
    	}
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // other native stuff
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static void nativeQuit()
    {
		if (null != guruActivity)
    	{
    		// finish leads to onDestroy, which ends the process.
    		guruActivity.finish();
    	}
    }
    
    public int getAPKExpansionVersionCode()
    {
        return 1;
    }
    
    public long getApkExpansionFileSize()
    {
        return 1L;
    }

    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // achievements
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int getAchievementsLoginStatus()
    {
        // Returns 0 when there is no achievements manager or the manager throws.
        int nReturn = 0;
        
        try
        {
        	if (null != mAchievementsManager)
        	{
        		nReturn = mAchievementsManager.getAchievementsLoginStatus();
        	}
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in getAchievementsLoginStatus: " + t.toString(), t);
        	return 0;
        }

        return nReturn;
    }
    
    public static void showAchievements()
    {
    	Log.d(TAG, "showAchievements");
    	
        if (null != mAchievementsManager)
        {
        	mAchievementsManager.showAchievements();
        }
    }
    
    public static void unlockAchievement(String achievementString)
    {
        try
        {
        	Log.d(TAG, "unlockAchievement: " + achievementString);
        	if (null != mAchievementsManager)
        	{
        		mAchievementsManager.unlockAchievement(achievementString);
        	}
        }
        catch (Throwable t)
        {
        	Log.e(TAG, "exception in unlockAchievement: " + t.toString(), t);
        }
    }
    
    public static void showPublicDailyLeaderboard(String groupId)
    {
        try {
            Log.d(TAG, "showPublicDailyLeaderboard: " + groupId);
            if (null != mAchievementsManager)
            {
            	mAchievementsManager.showPublicDailyLeaderboard(groupId);
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "exception in showPublicDailyLeaderboard: " + t.toString(), t);
        }
    }
    
    /**
     * Every achievement and leaderboard call does nothing without a manager, and only launchGuru
     * can create one.
     */
    public static void postScoreToLeaderboard(long score, String groupId)
    {
        try {
            Log.d(TAG, "postScoreToLeaderboard: " + score + ", " + groupId);
            if (null != mAchievementsManager) {
                mAchievementsManager.postScoreToLeaderboard(score, groupId);
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "exception in postScoreToLeaderboard: " + t.toString(), t);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // one-time gift for churning users
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static boolean isUserReadyToChurn()
    {
        // can the user even churn?
        try {
            // Returns true only when the enable_one_time_gift setting is true, the gift has not
            // been accepted, the achievements manager says the user fits, and at least three days
            // have passed since that was first seen.
            JSONObject guruSettings = GuruActivity.getGuruSettings();
            final boolean canUserChurn = (guruSettings != null && guruSettings.has("enable_one_time_gift") ? guruSettings.getBoolean("enable_one_time_gift") : false);
            if (canUserChurn && null != guruActivity)  {

                // has user already accepted gift?
                SharedPreferences prefs = guruActivity.getSharedPreferences("GuruPrefsFile", Context.MODE_PRIVATE);
                final boolean giftAccepted = prefs.getBoolean("_one_time_gift_accepted", false);
                if (!giftAccepted) {

                    // ask achievements to see if the user is ready to churn
                    if (null != mAchievementsManager)
                    {
                        // A negative answer from the manager resets the stored start to 0, so the
                        // three days are measured again from the next positive check.
                        if(mAchievementsManager.isUserReadyToChurn()) {
                            // we're ready to churn a user. if we haven't recorded the start time yet, let's make note of it now
                            long current_time = System.currentTimeMillis() / 1000;
                            // The first positive check stores the current time in seconds; later
                            // positive checks measure from that stored value.
                            long churn_start = prefs.getLong("_churn_start_time", 0);
                            if (0 == churn_start) {
                                churn_start = current_time;
                                prefs.edit().putLong("_churn_start_time", churn_start).commit();
                            }
                            // if it has been a while since we started making churned user offers, call the user a churned user
                            final long three_days_in_seconds = 3*24*60*60;
                            long churned_user_duration = current_time - churn_start;
                            // 3*24*60*60 is 259,200 seconds. A start at 1,000,000 gives false at
                            // 1,259,199 and true from 1,259,200 on.
                            return churned_user_duration >= three_days_in_seconds;
                        } else {
                            // user doesn't look like a good candidate for a one-time-only gift; reset the churning start time
                            prefs.edit().putLong("_churn_start_time", 0).commit();
                        }
                    }
                }
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "exception in isUserReadyToChurn: " + t.toString(), t);
        }
        return false;
    }

    public static void acceptChurnGift()
    {
        Log.d(TAG, "accept one-time gift for churning user");
        try
        {
            if(null != guruActivity) {
                SharedPreferences prefs = guruActivity.getSharedPreferences("GuruPrefsFile", Context.MODE_PRIVATE);
                // Once stored, this flag makes isUserReadyToChurn return false for good, since
                // nothing in this class clears it.
                prefs.edit().putBoolean("_one_time_gift_accepted", true).commit();
            }
        }
        catch (Throwable t) {
            Log.e(TAG, "exception in acceptChurnGift: " + t.toString(), t);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Supersonic RewardedVideos
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    
    public static boolean isSupersonicRewardedVideoAvailable()
    {
        try 
        {
            // Without init, availability reads as false.
            if(mIronSourceInitialized)return IronSource.isRewardedVideoAvailable();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in isSupersonicVideoAvailable: " + t.toString(), t);
        }

        return false;
    }
    
    public static boolean isSupersonicRewardedVideoPlacementCapped(String placementName)
    {
        try 
        {
            Log.d(TAG, "isSupersonicRewardedVideoPlacementCapped: " + placementName);
            // Without init, or on an error, every placement counts as capped.
            if(mIronSourceInitialized)return IronSource.isRewardedVideoPlacementCapped(placementName);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in isSupersonicRewardedVideoPlacementCapped: " + t.toString(), t);
        }

        return true;
    }
    
    public static void showSupersonicRewardedVideo()
    {
        try 
        {
            Log.d(TAG, "showSupersonicRewardedVideo");
            // Shows nothing before init; failures are logged.
            if(mIronSourceInitialized)IronSource.showRewardedVideo();
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in showSupersonicVideo: " + t.toString(), t);
        }
    }
    
    public static void showSupersonicRewardedVideoWithPlacement(String placementName)
    {
        try 
        {
            Log.d(TAG, "showSupersonicRewardedVideoWithPlacement: " + placementName);
            if(mIronSourceInitialized)IronSource.showRewardedVideo(placementName);
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in showSupersonicRewardedVideoWithPlacement: " + t.toString(), t);
        }
    }



    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Ironsource Interstitials
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static boolean isIronsourceInterstitialReady(){

        try {
            if(mIronSourceInitialized) return IronSource.isInterstitialReady();
        }catch (Throwable t){
            Log.e(TAG, "exception in isIronsourceInterstitialReady: " + t.toString(), t);
        }

        return false;

    }
    public static boolean isIronsourceInterstitialPlacementCapped(String placementKey){

        try{
            // Without init, or on an error, this returns false, meaning not capped.
            if(mIronSourceInitialized)return IronSource.isInterstitialPlacementCapped(placementKey);
        }catch (Throwable t){
            Log.e(TAG, "exception in isIronsourceInterstitialPlacementCapped: " + t.toString(), t);
        }

        return false;
    }

    public static void showIronsourceInterstitial(){
        try{
            if(mIronSourceInitialized)IronSource.showInterstitial();
        }catch (Throwable t){
            Log.e(TAG, "exception in showIronsourceInterstitial: " + t.toString(), t);
        }
    }

    public static void showIronsourceInterstitialWithPlacement(String placementKey){
        try{
            if(mIronSourceInitialized)IronSource.showInterstitial(placementKey);
        }catch (Throwable t){
            Log.e(TAG, "exception in showIronsourceInterstitialWithPlacement: " + t.toString(), t);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Chartboost Interstitials (no-ops)
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void cacheChartboostInterstitial(String location) {}
    /**
     * The Chartboost calls are stubs: nothing is cached or shown, and no interstitial is ever
     * reported.
     */
    public static boolean hasChartboostInterstitial(String location){
        return false;
    }
    public static void showChartboostInterstitial(String location){
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // purchases
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static String bfgGetProductPrice(String internalId)
    {
    	// Returns the store's price text for an internal product, or an empty string when the
    	// product or its price is unknown.
    	try
    	{
    		if (null != mProductInformation && mProductInformation.containsKey(internalId))
    		{
    			Hashtable<String, Object> productInformation = mProductInformation.get(internalId);
    			if (productInformation.containsKey("price"))
    			{
    				// get price from data
    				String price = productInformation.get("price").toString();
    				
    				// prepend currencySymbol on Amazon (must parse currencyCode), alreay present on Google
    				if (null != mStoreBuild && mStoreBuild.equals("amazon") && price != null && price.length() != 0 && Character.isDigit(price.charAt(0)) && productInformation.containsKey("currency"))
    				{
    					// On Amazon, a price starting with a digit gets the symbol of its currency
    					// code in front, so "0.99" with "USD" becomes "$0.99" in a US locale. An
    					// unknown code throws, is logged, and the bare number is returned.
    					try
    					{
    						// get unformatted string
    						String currencyCode = productInformation.get("currency").toString();
    						
    						// get currency symbol from string
    						Currency currency = Currency.getInstance(currencyCode);
    						String currencySymbol = currency.getSymbol();
    						
    						// prepend symbol to formatted number
    						price = currencySymbol + price;
    					}
    					catch (Throwable t)
    					{
    						Log.e(TAG, "exception in bfgGetProductPrice getting the currency symbol: " + t.toString(), t);
    					}
    				}
    				
    				// return final price
    				return price;
    			}    			
    		}
    	}
    	catch (Throwable t)
    	{
    		Log.e(TAG, "exception in bfgGetProductPrice: " + t.toString(), t);
    	}
        return "";
    }
    
    /**
     * Starts a purchase for an internal product id and returns true when the request has been
     * scheduled, not when it has succeeded. It refuses unknown ids, a second purchase while one is
     * in flight, and offline devices. The outcome reaches native code through onPurchaseSucceeded
     * or onPurchaseFailed.
     */
    public static boolean bfgPurchaseProduct(final String internalId)
    {
        boolean bRetVal = false;

        // check for network
        if (GuruHelper.isNetworkConnected())
        {
            // known product?
            if (null == mProductSKU || !mProductSKU.containsKey(internalId))
            {
                Log.d(TAG, "bfgPurchaseProduct: unknown product " + internalId);
            }
            // already purchasing?
            else if (null == mProductBeingPurchased)
            {
                final String sku = mProductSKU.get(internalId);
                Log.d(TAG, "bfgPurchaseProduct: purchase " + internalId + "=> " + sku);
                // Claimed before posting, so a second call made before the UI task runs is
                // refused.
                mProductBeingPurchased = internalId;
                bfgManager.getParentViewController().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Connectivity is checked again on the UI thread because it may
                                // have changed since the post. Both failure paths release the
                                // claim and report the failure.
                                if (GuruHelper.isNetworkConnected())
                                {
                                    Log.d(TAG, "bfgPurchaseProduct: device is online, request purchase");
                                    if (!bfgPurchase.sharedInstance().beginPurchase(sku))
                                    {
                                        mProductBeingPurchased = null;
                                        onPurchaseFailed(internalId);
                                    }
                                }
                                else
                                {
                                    Log.d(TAG, "bfgPurchaseProduct: device is offline");
                                    showStoreOfflineMessage();
                                    mProductBeingPurchased = null;
                                    onPurchaseFailed(internalId);
                                }
                                
                            }
                        }
                );
                bRetVal = true;
            }
            else
            {
                Log.d(TAG, "bfgPurchaseProduct: purchase already in progress for product: " + mProductBeingPurchased);
            }
        }
        else
        {
            Log.d(TAG, "bfgPurchaseProduct: device is offline");
            // Offline at call time: the dialog shows and false is returned, with no failure event.
            showStoreOfflineMessage();
        }
        return bRetVal;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // media playback
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static boolean openMusic(String musicFileName)
    {
        // Creates a new player and prepares it synchronously; returns false if the file cannot be
        // opened or prepared. The volatile flags are reset so that isMusicPlaying and closeMusic
        // treat it as a fresh player.
        boolean bRetVal = true;
        mMediaCompleted = false;
        mMediaReleased = false;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer player) {
                        mMediaCompleted = true;
                    }
                }
        );
    	try
    	{
    		// cut "/APK/assets/" off beginning of path
    		if (musicFileName.toLowerCase().startsWith("/APK/assets/".toLowerCase()))
    		{
    			// 12 is the length of "/APK/assets/", compared ignoring case, so
    			// "/apk/assets/music/theme.ogg" becomes the asset name "music/theme.ogg".
    			musicFileName = musicFileName.substring(12);
    		}
    		
    		// absolute path
    		if (musicFileName.startsWith("/"))
    		{
                // Any other path starting with "/" is opened as a file; the descriptor is handed
                // to the player before the stream closes.
                File file = new File(musicFileName);
                FileInputStream inputstream = new FileInputStream(file);

                Log.d(TAG, "openMusic with absolute path: " + musicFileName);
                mMediaPlayer.setDataSource(inputstream.getFD());
                inputstream.close();
    		}
    		else // use assets
    		{
    			Log.d(TAG, "openMusic with asset path: " + musicFileName);
    			// Relative names are opened from the APK assets with their offset and length.
    			AssetFileDescriptor afd = guruActivity.getAssets().openFd(musicFileName);
    			mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
    			afd.close();
    		}
    		mMediaPlayer.prepare();
    	}
    	catch (Throwable t)
    	{
    		Log.e(TAG, String.format("error loading %1$s: %2$s", musicFileName, t.toString()), t);
    		bRetVal = false;
    	}
    	return bRetVal;
    }
    
    public static void closeMusic()
    {
        // Releases the player once. The static reference is cleared at once, so isMusicPlaying
        // turns false, and the release itself runs on the UI thread after any play, pause or stop
        // already posted there.
        if (!mMediaReleased && null != mMediaPlayer && null != guruActivity)
        {
            Log.d(TAG, "closeMusic");
        	mMediaReleased = true;
        	final MediaPlayer mediaPlayer = mMediaPlayer;
        	mMediaPlayer = null;
        	guruActivity.runOnUiThread(
        			new Runnable() {
        				public void run() {
	            	    	try {
                                mediaPlayer.release();
                            } catch(Exception e) {}
                        }
    		    	}
    		);
        }
    }
    
    public static void playMusic(final boolean bLooping)
    {
        if (null != guruActivity)
        {
            Log.d(TAG, "playMusic");
        	guruActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			// Reset on the UI thread so that a finished track counts as playing again
        			// after a restart. With no player, the call throws inside the try and is
        			// ignored.
        			mMediaCompleted = false;
    	        	try {
                        mMediaPlayer.setLooping(bLooping);
                        mMediaPlayer.start();
                    } catch(Exception e) {}
        		}
        	});
        }
    }
    
    public static void setMusicVolume(final float volume)
    {
        if (null != guruActivity)
        {
        	guruActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    try {
                        // The same value goes to both channels and is passed to MediaPlayer
                        // unchanged.
                        mMediaPlayer.setVolume(volume, volume);
                    } catch(Exception e) {}
                }
            });
        }
    }
    
    public static void stopMusic()
    {
        if (null != guruActivity)
        {
            Log.d(TAG, "stopMusic");
        	guruActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
			    	try {
                        mMediaPlayer.stop();
                    } catch(Exception e) {}
			    	// Marked completed even if stop threw, so isMusicPlaying reports false after a
			    	// stop.
			    	mMediaCompleted = true;
        		}
    		});
		}
    }
    
    public static void pauseMusic()
    {
        if (null != guruActivity)
        {
            Log.d(TAG, "pauseMusic");
        	guruActivity.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
			    	try {
                        // A paused track still counts as playing, since only completion or stop
                        // sets mMediaCompleted.
                        mMediaPlayer.pause();
                    } catch(Exception e) {}
        		}
    		});
    	}
    }
    
    public static boolean isMusicPlaying()
    {
        return (null != mMediaPlayer && (false == mMediaCompleted));
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // initializePurchases
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void initializePurchases()
    {
        // purchase stuff
        Log.d(TAG, "initializePurchases"); 
        
        // Each observer names the method of this class that receives the notification, so renaming
        // a handler means changing its string too. Billing setup starts last, after every observer
        // is in place.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_succeeded","NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_billing_init_failed","NOTIFICATION_BILLING_INITIALIZE_FAILED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation","NOTIFICATION_PURCHASE_PRODUCTINFORMATION",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_productinformation_failed","NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_askuser","NOTIFICATION_PURCHASE_ASKUSER",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_started","NOTIFICATION_PURCHASE_STARTED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_succeeded","NOTIFICATION_PURCHASE_SUCCEEDED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_purchase_failed","NOTIFICATION_PURCHASE_FAILED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_succeeded","NOTIFICATION_RESTORE_SUCCEEDED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_failed","NOTIFICATION_RESTORE_FAILED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_restore_completed","NOTIFICATION_RESTORE_COMPLETED",null);
        // The app pause and resume notifications stop and resume the billing service.
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resigned","bfg_app_pause",null);        
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_application_resumed","bfg_app_resume",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_get_user_id_succeeded","NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_consumption_succeeded","NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_consumption_failed","NOTIFICATION_PURCHASE_CONSUMPTION_FAILED",null);
        NSNotificationCenter.defaultCenter().addObserver(this, "notification_verification_succeeded","NOTIFICATION_VERIFICATION_SUCCEEDED",null);
        bfgPurchase.sharedInstance().setupService(bfgManager.getParentViewController());
    }
    
    /**
     * Loads the products resource, a JSON object keyed by internal name whose entries hold "sku"
     * and "consumable", e.g. {"coins":{"sku":"s1","consumable":true}}. It rebuilds the product
     * maps and asks the store for information on every SKU. A missing resource or a malformed
     * entry is logged, and the maps keep what was built so far.
     */
    public void notification_billing_init_succeeded(NSNotification notification)
    {
        Log.d(TAG, "notification_billing_init_succeeded");
        
        try
        {
        	// read file into string
            int resId = getResources().getIdentifier("products", "raw", getPackageName());
            InputStream inputStream = getResources().openRawResource(resId);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            int n;
            do {
                n = reader.read();
                if (n != -1)
                {
                    byteArrayOutputStream.write(n);
                }
            } while (n != -1);
            reader.close();
            String productsJson = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();

            // acquire product info from the store
            List<String> productIdList = new ArrayList<>();
            JSONObject rootObj = new JSONObject(productsJson);

            Iterator<String> keys = rootObj.keys();

            // hashtable used to cross-reference
            mProductSKU = new HashMap<>();
            mProductIsConsumable = new HashMap<>();
            // Fresh maps replace any earlier ones, so a second billing init starts from an empty
            // price table.
            mProductInformation = new HashMap<>();

            while (keys.hasNext())
            {
                String internalName = keys.next();

                JSONObject productEntry = rootObj.getJSONObject(internalName);
                String SKUName = productEntry.getString("sku");
                boolean bConsumable = productEntry.getBoolean("consumable");

                productIdList.add(SKUName);
                Log.d(TAG, "Add product mapping: " + internalName + " = " + SKUName + ", consumable: " + bConsumable);
               
                mProductSKU.put(internalName, SKUName);
                mProductIsConsumable.put(internalName, bConsumable);
            }
            
            Log.d(TAG, "Acquire products info for: " + productIdList);
            bfgPurchase.sharedInstance().acquireProductInformation(productIdList);
        }
        catch (Exception e)
        {
            Log.e(TAG, "exception reading products config: " + e.toString(), e);
        }
    }
    
    public void notification_billing_init_failed(NSNotification notification)
    {
        Log.d(TAG, "notification_billing_init_failed");
        
    }
    
    /**
     * Copies the store's information for every mapped SKU into mProductInformation, keyed by
     * internal name.
     */
    public void notification_productinformation(NSNotification notification)
    {
        int nFound = 0;
        
        for(Map.Entry<String, String> entry : mProductSKU.entrySet())
        {
            Hashtable<String, Object> productInformation = bfgPurchase.sharedInstance().productInformation(entry.getValue());
            
            if (null != productInformation)
            {
            	mProductInformation.put(entry.getKey(), productInformation);
                nFound++;                
            }
        }
        
        // With three products, a notification that finds two does not log; the first one that
        // finds all three logs the table and sets the latch.
        if (!mInitialProductInfoReceived && nFound >= mProductSKU.size())
        {
            mInitialProductInfoReceived = true;
            Log.d(TAG, "notification_productinformation: received information for all products");
            
            // log results
            for(Map.Entry<String, String> entry : mProductSKU.entrySet())
            {
                Hashtable<String, Object> productInformation = mProductInformation.get(entry.getKey());
                Log.d(TAG, " " + entry.getKey() + ": " + productInformation);
            }
        }
        
        // On every information notification, each consumable SKU is consumed again, picking up
        // purchases left unconsumed from earlier sessions.
        bfgManager.getParentViewController().runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // anything we can consume from previous sessions?
                    Log.d(TAG, "process consumables");
                    for(Map.Entry<String, String> entry : mProductSKU.entrySet())
                    {
                        if (mProductIsConsumable.get(entry.getKey()))
                        {
                            bfgPurchase.sharedInstance().consumePurchase(entry.getValue());
                        }
                    }
                }
            }
        );
    }
    
    public void notification_productinformation_failed(NSNotification notification)
    {
        Log.d(TAG, "notification_productinformation_failed");
        
    }
    
    public void notification_application_resigned(NSNotification notification)
    {
        Log.d(TAG, "notification_application_resigned");
        bfgPurchase.sharedInstance().stopUsingService();
    }
    
    public void notification_application_resumed(NSNotification notification)
    {
        Log.d(TAG, "notification_application_resumed");
        bfgPurchase.sharedInstance().resumeUsingService();
    }
    
    public void notification_restore_succeeded(NSNotification notification)
    {
        Log.d(TAG, "notification_restore_succeeded");
        
    }
    
    public void notification_restore_failed(NSNotification notification)
    {
        Log.d(TAG, "notification_restore_failed");
        
    }
    
    public void notification_restore_completed(NSNotification notification)
    {
        Log.d(TAG, "notification_restore_completed");
        
    }
    
    public void notification_purchase_succeeded(NSNotification notification)
    {
        // The notification object is the purchased SKU.
        String sku = (String) notification.getObject();
        Log.d(TAG, "notification_purchase_succeeded, SKU: " + sku);

        // this is what we wanted, right?
        if (null != mProductSKU && null != mProductBeingPurchased && mProductSKU.containsKey(mProductBeingPurchased) && sku.equalsIgnoreCase(mProductSKU.get(mProductBeingPurchased)))
        {
            // Success needs the SKU to match, ignoring case, the SKU of the product in flight.
            // Either way the claim is released before native code is told.
            final String productId = mProductBeingPurchased;
            mProductBeingPurchased = null;
            onPurchaseSucceeded(productId);
        }
        else
        {
            Log.d(TAG, " doesn't match product that was being purchased, fail: " + mProductBeingPurchased);
            final String productId = mProductBeingPurchased;
            mProductBeingPurchased = null;
            onPurchaseFailed(productId);
        }
    }

    public void notification_purchase_started(NSNotification notification)
    {
        String sku = (String) notification.getObject();
        Log.d(TAG, "notification_purchase_started, SKU: " + sku);
        
    }
        
    public void notification_purchase_failed(NSNotification notification)
    {
        String sku = (String) notification.getObject();
        Log.d(TAG, "notification_purchase_failed, SKU: " + sku);

        // Only a purchase started by bfgPurchaseProduct is failed and explained with a dialog; a
        // failure with nothing in flight is just logged.
        if (null != mProductBeingPurchased)
        {
            final String productId = mProductBeingPurchased;
            mProductBeingPurchased = null;
            onPurchaseFailed(productId);

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    try
                    {
                        String packageName = getPackageName();
                        AlertDialog.Builder builder = new AlertDialog.Builder(GuruActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(getResources().getIdentifier("purchase_canceled_caption", "string", packageName)));
                        builder.setMessage(getString(getResources().getIdentifier("purchase_canceled_body", "string", packageName)));
                        builder.setNeutralButton(getString(getResources().getIdentifier("purchase_canceled_button", "string", packageName)),
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }
                        );
                        AlertDialog alert = builder.create();
                        alert.setOwnerActivity(guruActivity);
                        alert.show();
                    }
                    catch (Throwable t)
                    {
                        Log.e(TAG, "error in notification_purchase_failed: " + t.toString(), t);
                    }
                }
            });
        }
    }
    
    public void notification_consumption_succeeded(NSNotification notification)
    {
        String sku = (String) notification.getObject();
        Log.d(TAG, "notification_consumption_succeeded, SKU: " + sku);
        
    }
    
    public void notification_consumption_failed(NSNotification notification)
    {
        
    }

    public void notification_askuser(NSNotification notification)
    {
        Log.d(TAG, "notification_askuser");
        bfgManager.getParentViewController().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run()
                    {
                        Log.d(TAG, "complete purchase for " + notification.getObject());
                        // The notification object is the SKU. The purchase is completed on the UI
                        // thread of the SDK's parent activity without asking the user anything
                        // here.
                        bfgPurchase.sharedInstance().completePurchase((String) notification.getObject());
                    }
                }
        );
        
    }
    
    public void notification_get_user_id_succeeded(NSNotification notification)
    {
        Log.d(TAG, "notification_get_user_id_succeeded");
        
    }
    
    public void notification_verification_succeeded(NSNotification notification)
    {
        try
        {
            Log.d(TAG, "notification_verification_succeeded");
            
            String productSKU = (String) notification.getObject();
            
            String price;
            double revenue = 0.0;
            String currencyCode = "";

            Hashtable<String, Object> productInformation = bfgPurchase.sharedInstance().productInformation(productSKU);

            if (null != productInformation)
            {
            	price = (String) productInformation.get("price");
            	String priceMicros = (String) productInformation.get("priceMicros");
                currencyCode = (String) productInformation.get("currency");
                if (null != priceMicros)
                {
                	// priceMicros is the price times one million, so "1990000" gives 1.99.
                	revenue = Double.parseDouble(priceMicros) / 1000000.0;
                }
                else if (null != price)
                {
                    StringBuilder priceDigits = new StringBuilder();
                    StringBuilder currencyText = new StringBuilder();

                    // Without micros, digits, dots and commas form the number and everything else
                    // forms the currency text, so "$4.99" gives 4.99 and "$".
                    for (int c = 0; c < price.length(); c++)
                    {
                        char currentChar = price.charAt(c);

                        if (currentChar >= '0' && currentChar <= '9' || currentChar == '.' || currentChar == ',')
                        {
                            priceDigits.append(currentChar);
                        }
                        else
                        {
                            currencyText.append(currentChar);
                        }
                    }
                    // if the price string equals the currency code, use its non-numeric characters as the currency
                    if (null != price && null != currencyCode && price.equals(currencyCode))
                    {
                        currencyCode = currencyText.toString();
                    }

                    revenue = Double.parseDouble(priceDigits.toString());
                }
            }
            
            Log.d(TAG, "Report purchase, price=" + revenue + ", currency=" + currencyCode);
            Currency currency;
            try
            {
                currency = Currency.getInstance(currencyCode);
            }
            catch (Exception e)
            {
                Log.e(TAG, "unsupported currency for ISO 3166, use USD");
                currency = Currency.getInstance("USD");
            }
            
        }
        catch (Throwable t)
        {
            Log.e(TAG, "exception in notification_verification_succeeded: " + t.toString(), t);
        }
    }

    /**
     * Hands the result to native code through the event queue; callers clear
     * mProductBeingPurchased before calling.
     */
    private static void onPurchaseSucceeded(final String productId)
    {
        Log.d(TAG, "onPurchaseSucceeded: " + productId);
        SDLActivity.enqueueEvent(
                new Runnable() {
                    public void run() {
                        GuruHelper.onPurchaseSucceeded(productId);
                    }
                }
        );
    }

    private static void onPurchaseFailed(final String productId)
    {
        Log.d(TAG, "onPurchaseFailed: " + productId);
        SDLActivity.enqueueEvent(
                new Runnable() {
                    public void run() {
                        GuruHelper.onPurchaseFailed(productId);
                    }
                }
        );
    }

    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Supersonic callbacks
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private void SetupLevelplayRewardedVideoCallbacks()
    {
        // Every rewarded-video event that native code uses is queued to GuruHelper; clicks are
        // only logged.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {

            @Override
            public void onAdAvailable(AdInfo adInfo) {

                Log.d(TAG, "Supersonic: onRewardedVideoAvailabilityChanged true");

                //Emit the notification!
                SDLActivity.enqueueEvent(new Runnable() {
                    public void run() {
                        GuruHelper.onSupersonicVideoAvailabilityChanged(true);
                    }
                });

            }

            @Override
            public void onAdUnavailable() {

                Log.d(TAG, "Supersonic: onRewardedVideoAvailabilityChanged false");

                // Emit the notification!
                SDLActivity.enqueueEvent(new Runnable() {
                    public void run() {
                        GuruHelper.onSupersonicVideoAvailabilityChanged(false);
                    }
                });

            }

            @Override
            public void onAdOpened(AdInfo adinfo) {

                Log.d(TAG, "Supersonic: onRewardedVideoAdOpened");
                
                // Emit the notification!
                SDLActivity.enqueueEvent(new Runnable() {
                    public void run() {
                        GuruHelper.onSupersonicRewardedVideoAdOpened();
                    }
                });

            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adinfo) {

                Log.d(TAG, "onRewardedVideoShowFail " + error);

                // Emit the notification!
                SDLActivity.enqueueEvent(new Runnable() {
                    public void run() {
                        GuruHelper.onSupersonicRewardedVideoShowFail();
                    }
                });

            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adinfo) {

                Log.d(TAG, "Supersonic: onRewardedVideoAdClicked " + placement);

            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adinfo) {

                Log.d(TAG, "Supersonic: onRewardedVideoAdRewarded " + placement);

                //Emit the notification!
                SDLActivity.enqueueEvent(new Runnable() {
                    public void run() {
                        // An event without a placement grants nothing to native code.
                        if(placement != null) {
                            GuruHelper.onSupersonicVideoAdRewarded(placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
                        }
                    }
                });

            }


            @Override
            public void onAdClosed(AdInfo adinfo) {
                Log.d(TAG, "Supersonic: onRewardedVideoAdClosed");
            
                // A centred spinner covers the gap after the ad closes; onTick removes it.
                if (!mSpinnerShowAfterRewardedAd)
                {
                    Log.d(TAG, "show spinner after rewarded ad");
                    mSpinnerShowAfterRewardedAd = true;
                    showCenteredActivityIndicator(true);                    
                }
                                
                // The close event reaches native code 200 ms later. The Handler is bound to the
                // looper of the thread running this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Emit the notification!
                        SDLActivity.enqueueEvent(new Runnable() {
                            public void run() {
                                GuruHelper.onSupersonicRewardedVideoAdClosed();

                            }
                        });
                        
                    }
                    
                }, 200);
            }

        });

    }

    private void SetupLevelplayInterstitialCallbacks()
    {
        // Forwards each interstitial event to its GuruHelper handler through the native event
        // queue; clicks are only logged.
        IronSource.setLevelPlayInterstitialListener(new LevelPlayInterstitialListener() {

            // Call after interstitial advertisement has finished loading.
            @Override
            public void onAdReady(AdInfo adInfo){
                Log.d(TAG, "onIronsourceInterstitialAdReady");

                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdReady();
                        }
                    }
                );
            }

            // Call after interstitial advertisement has failed to load
            @Override
            public void onAdLoadFailed(IronSourceError error){
                Log.d(TAG, "onIronsourceInterstitialAdLoadFailed " + error);
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdLoadFailed();
                        }
                    }
                );
            }

            // Call after interstitial advertisement is opened
            @Override
            public void onAdOpened(AdInfo adInfo){
                Log.d(TAG, "onIronsourceInterstitialAdOpened");
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdOpened();
                        }
                    }
                );

            }

            // Call after interstitial closed
            @Override
            public void onAdClosed(AdInfo adInfo){
                Log.d(TAG, "onIronsourceInterstitialAdClosed");
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdClosed();
                        }
                    }
                );
            }

            // Call after interstitial advertisement has successfully been shown
            @Override
            public void onAdShowSucceeded(AdInfo adInfo){
                Log.d(TAG, "onIronsourceInterstitialAdShowSucceeded");
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdShowSucceeded();
                        }
                    }
                );
            }

            // Call after interstitial advertisement has failed to show for some reason
            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo){
                Log.d(TAG, "onIronsourceInterstitialAdShowFailed " + error);
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.onIronsourceInterstitialAdShowFailed();
                        }
                    }
                );

            }

            // Call after interstitial advertisement has been clicked
            @Override
            public void onAdClicked(AdInfo adInfo){
                Log.d(TAG, "Ironsource Interstitial: onInterstitialAdClicked");
            }

        });
    }

    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // onDeferredDeepLinkReceived
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public void didReceiveDeferredDeepLink (final String deepLink, String deepLinkError, int providerType, long callbackInterval)
    {
        final String deepLinkProvider;
        
        // The provider label is used only in the log lines below.
        switch (providerType)
        {
	        case 65535: // all providers
	        	deepLinkProvider = "All";
	        	break;
	        case 4: // publisher provider
	        	deepLinkProvider = "Publisher";
	        	break;
	        default:
	        	deepLinkProvider = "Unknown";
	        	break;
        }
        
        
        // A non-empty link goes to GuruHelper.handleDeepLink. Otherwise only an error text is
        // logged, and an empty link with no error is ignored.
        if (deepLink != null && !deepLink.isEmpty())
        {
            // Deferred Deep Link retrieved successfully
            Log.d (TAG, "Received Deferred Deep link: " + deepLink + " from provider: " + deepLinkProvider + ", time in millis since provider launch: " + callbackInterval);
            SDLActivity.enqueueEvent(
                new Runnable() {
                    public void run() {
                        GuruHelper.handleDeepLink(deepLink);
                    }
                }
            );        
        }

        else if (deepLinkError != null && !deepLinkError.isEmpty())
        {
            Log.d (TAG, "Deferred Deep link retrieve error: " + deepLinkError + " from provider: " + deepLinkProvider + ", time in millis since provider launch: " + callbackInterval);
        }
    }
    
    /**
     * Bridges BFG policy events to the activity. setGuruActivity must run before
     * onPoliciesCompleted, which holds because onCreate links it and onStart registers it
     * afterwards.
     */
    private class GuruPolicyListener implements bfgPolicyListener
    {
        
        private GuruActivity mActivity;

        @Override
        public void willShowPolicies()
        {
            Log.d(TAG, "Policies are being shown");
        }

        @Override
        public void onPoliciesCompleted()
        {
            Log.d(TAG, "Policies have been completed");
            bfgManager.sharedInstance();
            // Consent is read again here only for the log line; onBFGPoliciesCompleted reads it
            // itself.
            boolean hasConsentFor3rdPartyTargetedAdvertising = bfgManager.didAcceptPolicyControl("THIRDPARTYTARGETEDADVERTISING");
            
            mActivity.onBFGPoliciesCompleted();

            Log.w(TAG, "3rd Party Targeted Ads are " + (hasConsentFor3rdPartyTargetedAdvertising ? "Enabled" : "Disabled"));
        }
        
        public void setGuruActivity(GuruActivity guruActivity)
        {
            mActivity = guruActivity;
        }
    }

    @Override
    public void onDeepLinkReceived(String deepLink, Map<String,String> allProperties, String error) {
        // An error wins over any link, and a non-empty link is handed to native code. An empty
        // link falls back to the "path" property: an empty link with path "/level/5" sends
        // "/level/5". A null link, or no path, is only logged.
        if (!TextUtils.isEmpty(error)) {
            Log.d(TAG, "onDeepLinkReceived received error: [" + error + "]");
        }
        else if (null == deepLink) {
            Log.d(TAG, "onDeepLinkReceived received null deepLink");
        }
        else if (0 < deepLink.length()) {
            Log.d(TAG, "onDeepLinkReceived received deep link: [" + deepLink + "]");
            SDLActivity.enqueueEvent(
                new Runnable() {
                    public void run() {
                        GuruHelper.handleDeepLink(deepLink);
                    }
                }
            );
            return;
        }
        else {
            final String pathDeepLink = allProperties.get("path");
            if (!TextUtils.isEmpty(pathDeepLink)) {
                Log.d(TAG, "onDeepLinkReceived received deep link in path entry: [" + pathDeepLink + "]");
                SDLActivity.enqueueEvent(
                    new Runnable() {
                        public void run() {
                            GuruHelper.handleDeepLink(pathDeepLink);
                        }
                    }
                );
                return;
            }
            else {
                Log.d(TAG, "onDeepLinkReceived did not receive a deep link string or path entry");
            }
        }
    }
}

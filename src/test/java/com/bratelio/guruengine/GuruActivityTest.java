/*
 * Drives GuruActivity through what Android and the engine put it through: a cold launch, the
 * storage-permission flow on API 29, lifecycle changes, notification intents, rewarded-ad
 * spinners, music playback, activity indicators and the engine's query calls. Each test begins
 * from the state GuruTestBase clears and launches the activity through its helpers. It then idles
 * the main looper, so posted UI work and engine frames have run before anything is asserted.
 * Engine callbacks are read from nativeCalls and frames, and notifications through
 * NSNotificationCenter observers such as Posts. The spinner count walks the whole window, so the
 * splash's own ProgressBar is always part of it.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.games.PlayGames;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.model.Placement;
import com.telvator.bfglib.NSNotification;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.cascadef2p.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** GuruActivity as Android starts it and as the engine calls it. */
public class GuruActivityTest extends GuruTestBase {

    @Test
    public void appStart() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The memory info has to be set before launch. 2560 × 1024 × 1024 bytes is 2.5 GiB, and
        // isFastDevice is true at exactly this value, so the threshold comparison includes
        // equality.
        memory.totalMem = 2560L * 1024 * 1024; // exactly the fast-device threshold
        shadowOf(app().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Signing in before launch lets the achievements login status below report 1.
        PlayGames.signIn("player");
        GuruActivity activity = launch();
        assertTrue(GuruActivity.getGuruSettings().getBoolean("enable_one_time_gift"));
        assertTrue(activity.findViewById(R.id.splashimage).isShown());
        // Right after launch the only spinner in the tree is the splash's.
        assertEquals(1, spinners(activity));
        assertEquals("google", GuruActivity.getAndroidStore());
        assertTrue(GuruActivity.isFastDevice());
        assertEquals(1, GuruActivity.getAchievementsLoginStatus()); // 0 without an achievements manager
        assertNull(ShadowDialog.getLatestDialog()); // API 30+: no storage permission asked
    }

    @Test
    public void firstRunOnApi29ExplainsThePermissionAndTheResultLaunchesTheEngine() {
        // SDK_INT is forced to 29 for this body only, and withSdk29 puts it back even when an
        // assertion throws.
        withSdk29(() -> {
            GuruActivity activity = launch();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // On the first run an explanation dialog comes before any system request, so nothing
            // has been requested yet.
            assertTrue(text(dialog).startsWith("Cascade Game saves"));
            assertNull(shadowOf(activity).getLastRequestedPermission());
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ShadowLooper.idleMainLooper();
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            assertEquals(0, frames); // the engine waits for the result
            // A grant result of 0 is PackageManager.PERMISSION_GRANTED. Once it arrives, the store
            // is set and the engine starts producing frames.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
            ShadowLooper.idleMainLooper();
            assertEquals("google", GuruActivity.getAndroidStore());
            assertTrue(frames > 0);
        });
    }

    @Test
    public void afterTheFirstRunAsksWithoutExplainingAndNotAtAllOnceGranted() {
        withSdk29(() -> {
            // The seen flag in GuruPrefsFile marks the first run as done, which skips the
            // explanation dialog and goes straight to the system request.
            app().getSharedPreferences("GuruPrefsFile", 0).edit().putBoolean("seen", true).commit();
            GuruActivity asked = launch();
            assertNull(ShadowDialog.getLatestDialog());
            assertNotNull(shadowOf(asked).getLastRequestedPermission());
            // The store stays unset while the request is unanswered, so getAndroidStore is not yet
            // google.
            assertNotEquals("google", GuruActivity.getAndroidStore());

            // With the permission already granted, a second launch neither asks nor waits, and the
            // store is set at once.
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            GuruActivity granted = launch();
            assertNull(shadowOf(granted).getLastRequestedPermission());
            assertEquals("google", GuruActivity.getAndroidStore());
        });
    }

    @Test
    public void coldStartLaunchesTheEngineAndTheSplashFadesOutOnce() {
        GuruActivity activity = launch();
        assertTrue(frames > 0); // launchSDLNative ran
        // The splash image sits two levels below the view that fades and is detached, so the
        // grandparent is the view tracked here.
        View splash = (View) activity.findViewById(R.id.splashimage).getParent().getParent();
        // The dismissal starts the fade once. The main-menu call below finds it running and leaves
        // the same Animation object in place.
        GuruActivity.dismissSplashScreenStatic();
        Object fade = splash.getAnimation();
        assertNotNull(fade);
        GuruActivity.bfgLogMainMenuShown();
        assertSame(fade, splash.getAnimation()); // no second fade
        // After 200 ms of looper time the faded view has been detached from its parent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertNull(splash.getParent());
        // Posting the continue notification after the removal must not reattach the splash.
        NSNotificationCenter.postNotification("BFGPROMODASHBOARD_NOTIFICATION_CONTINUE");
        assertNull(splash.getParent()); // not added back
    }

    @Test
    public void lifecycleIsForwardedToTheSdkAndThePurchaseService() {
        // a saved store key lets billing start, so the products are known
        app().getSharedPreferences("bfgSettings", 0).edit().putString("android_store_key", "key").commit();
        // setup() runs create, start, postCreate, resume and visible. Posts is registered only
        // after that, so the launch's own resume is not counted.
        ActivityController<GuruActivity> controller = Robolectric.buildActivity(GuruActivity.class, launcher()).setup();
        ShadowLooper.idleMainLooper();
        Posts posts = new Posts("bfg_app_pause", "bfg_app_resume", "NOTIFICATION_PURCHASE_PRODUCTINFORMATION",
                "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED");
        // One pause and resume must post exactly one bfg_app_pause and then one bfg_app_resume, in
        // that order.
        controller.pause().resume();
        assertEquals(List.of("bfg_app_pause", "bfg_app_resume"), posts.names);

        controller.pause().stop();
        // The stop is read from ShadowLog entries under the bfgManager tag whose message is
        // exactly stop.
        assertEquals(1, logs("bfgManager", "stop"));
        controller.restart().resume();
        assertEquals(2, logs("bfgManager", "start")); // launch and restart

        posts.names.clear();
        // Request code 1 with RESULT_OK (-1) and no data starts a new product-information round.
        // Exactly one of the success or failure notifications must follow.
        controller.get().onActivityResult(1, -1, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, posts.names.stream().filter(n -> n.contains("PRODUCTINFORMATION")).count());
    }

    @Test
    public void eachTickUpdatesTheEngineAndRemovesTheSpinnerShownAfterARewardedAd() {
        GuruActivity activity = launch();
        // Making a rewarded video available lets showRewardedVideo play it, and the ad service
        // closes it again.
        IronSource.makeRewardedVideoAvailable(new Placement("level_end", "coins", 5));
        IronSource.showRewardedVideo(); // played and closed by the ad service
        assertEquals(2, spinners(activity)); // the splash's and the one after the ad
        int before = frames;
        // One frame runs nativeUpdate, which bumps frames, and also removes the spinner added
        // after the ad.
        frame();
        assertTrue(frames > before);
        assertEquals(1, spinners(activity));
    }

    @Test
    public void notificationIntentsAreCancelledAndReportedOnceAndPushesReported() {
        // Notifications 7 and 8 are posted before launch, so each can be seen cancelled when the
        // intent carrying its id arrives.
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        Notification notification = new Notification.Builder(app(), "c").setSmallIcon(android.R.drawable.ic_dialog_info).build();
        manager.notify(7, notification);
        manager.notify(8, notification);
        // g_userdata carries the id of the notification to cancel and to report to the engine as
        // onLocalNotificationEvent.
        ActivityController<GuruActivity> controller = Robolectric.buildActivity(GuruActivity.class,
                launcher().putExtra("g_is_notification", 1).putExtra("g_userdata", 7)).setup();
        assertNull(shadowOf(manager).getNotification(7));
        controller.pause().resume(); // reported once only
        // The new intent is handled as a second notification tap. Its google.message_id also makes
        // it reported as a push being opened.
        controller.newIntent(new Intent().putExtra("g_is_notification", 1).putExtra("g_userdata", 8)
                .putExtra("google.message_id", "m1"));
        frame();
        assertNull(shadowOf(manager).getNotification(8));
        // The shared list is copied before filtering, so the filter does not change nativeCalls
        // itself. Each notification must be reported once, in arrival order, despite the pause and
        // resume between them.
        List<String> events = new ArrayList<>(nativeCalls);
        events.removeIf(call -> !call.startsWith("onLocalNotificationEvent"));
        assertEquals(List.of("onLocalNotificationEvent(7)", "onLocalNotificationEvent(8)"), events);
        // The push report appears in the bfgGameReporting log with the event name and the message
        // id as details1.
        assertTrue(ShadowLog.getLogsForTag("bfgGameReporting").stream()
                .anyMatch(l -> l.msg.contains("name=push_opened") && l.msg.contains("details1=m1")));
    }

    @Test
    public void musicPlaysPausesStopsAndEndsFromFilesAndAssets() throws Exception {
        launch();
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener collects every MediaPlayer the activity builds, so it must be set
        // before openMusic is called.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Every source gets a duration of 100 ms and no preparation delay, so a track that does
        // not loop ends within the 200 ms idle further down.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        File track = new File(app().getFilesDir(), "track.ogg");
        // openMusic needs the file to exist. The missing file further down makes it return false.
        assertTrue(track.createNewFile());

        // The player has already reached PREPARED when openMusic returns, without any idling.
        assertTrue(GuruActivity.openMusic(track.getAbsolutePath()));
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(State.PREPARED, player.getState());
        GuruActivity.playMusic(true);
        GuruActivity.setMusicVolume(0.5f);
        // playMusic(true) makes the track loop. The volume is checked on the left channel only.
        assertTrue(player.getState() == State.STARTED && players.get(0).isLooping() && player.getLeftVolume() == 0.5f);
        GuruActivity.pauseMusic();
        assertEquals(State.PAUSED, player.getState());
        // A paused track still counts as playing; a stopped one does not.
        assertTrue(GuruActivity.isMusicPlaying());
        GuruActivity.stopMusic();
        assertEquals(State.STOPPED, player.getState());
        assertFalse(GuruActivity.isMusicPlaying());
        // closeMusic releases the player, which leaves it in the END state.
        GuruActivity.closeMusic();
        assertEquals(State.END, player.getState());

        assertTrue(GuruActivity.openMusic(track.getAbsolutePath()));
        GuruActivity.playMusic(false);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // plays to its end
        assertFalse(GuruActivity.isMusicPlaying());

        assertFalse(GuruActivity.openMusic(new File(app().getFilesDir(), "missing.ogg").getAbsolutePath()));
        // the app ships no assets here; the framework's are in the same AssetManager
        assertTrue(GuruActivity.openMusic("/apk/ASSETS/images/clock_font.png"));
        assertFalse(GuruActivity.openMusic("/APK/assets/images/missing.png"));
    }

    @Test
    public void activityIndicatorsAddOneSpinnerAndRemoveIt() {
        GuruActivity activity = launch();
        // Both calls share one indicator: true adds it only when it is absent, and false from
        // either call removes it. That is why the counts move only between 1 and 2.
        GuruActivity.showActivityIndicator(true);
        GuruActivity.showCenteredActivityIndicator(true); // one is shown already
        assertEquals(2, spinners(activity));
        GuruActivity.showCenteredActivityIndicator(false);
        assertEquals(1, spinners(activity));
        GuruActivity.showCenteredActivityIndicator(true);
        assertEquals(2, spinners(activity));
        GuruActivity.showActivityIndicator(false);
        assertEquals(1, spinners(activity));
    }

    @Test
    public void engineQueriesAndMisc() {
        GuruActivity activity = launch();
        // getDeviceType returns Build.MODEL unchanged.
        assertEquals(Build.MODEL, GuruActivity.getDeviceType());
        assertTrue(GuruActivity.IsAppPackageSetupForFacebook());
        // With no Leanplum variables, the keys and string values are empty, the type is unknown
        // and the numbers are zero. The sum with delta 0 checks the integer and double getters
        // together.
        assertEquals("", GuruActivity.getLeanplumVarKeys() + GuruActivity.getLeanplumVarStringValue("x"));
        assertEquals("unknown", GuruActivity.getLeanplumVarType("x"));
        assertEquals(0, GuruActivity.getLeanplumVarIntegerValue("x") + GuruActivity.getLeanplumVarDoubleValue("x"), 0);
        assertFalse(GuruActivity.getLeanplumVarBooleanValue("x"));

        SharedPreferences facebook = app().getSharedPreferences("com.facebook.sdk.appEventPreferences", 0);
        // The flag starts out false, so the call is seen to set limitEventUsage in the Facebook
        // SDK's app-event preferences.
        facebook.edit().putBoolean("limitEventUsage", false).commit();
        GuruActivity.disableFacebookThirdPartyAds();
        assertTrue(facebook.getBoolean("limitEventUsage", false));

        // bfgTestCrash asks first. The negative button dismisses the dialog without crashing.
        GuruActivity.bfgTestCrash();
        Dialog crash = ShadowDialog.getLatestDialog();
        assertTrue(text(crash).contains("crash Cascade"));
        ((AlertDialog) crash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(crash.isShowing());

        // nativeQuit finishes the activity.
        GuruActivity.nativeQuit();
        assertTrue(activity.isFinishing());
    }

    /** Records the notifications it observes. */
    public static class Posts {
        /**
         * Names are kept in the order observed. Tests clear the list to count again from a known
         * point.
         */
        final List<String> names = new ArrayList<>();

        /**
         * Each name is registered with the method name post, so renaming post would break every
         * registration.
         */
        Posts(String... names) {
            for (String name : names) NSNotificationCenter.defaultCenter().addObserver(this, "post", name);
        }

        public void post(NSNotification notification) {
            names.add(notification.getName());
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This is the launcher intent for the app's own package, the same one launch() uses.
     */
    private static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Sets Build.VERSION.SDK_INT by reflection for the body and restores the saved value in
     * finally, so later tests see the real level even after a failure.
     */
    private static void withSdk29(Runnable test) {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            test.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    private static String text(Dialog dialog) {
        // Fails unless the dialog is still showing, then reads the standard message view of an
        // AlertDialog.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static long logs(String tag, String message) {
        // Counts log entries under the tag whose message equals this text exactly, not entries
        // that merely contain it.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
    }

    private static int spinners(GuruActivity activity) {
        return spinners(activity.getWindow().getDecorView());
    }

    private static int spinners(View view) {
        // Counts ProgressBars depth first. For a view that is not a ViewGroup, the instanceof test
        // stops the loop before any child is read.
        int n = view instanceof ProgressBar ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += spinners(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }
}

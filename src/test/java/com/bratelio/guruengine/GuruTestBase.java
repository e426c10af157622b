/*
 * Gives every test class the same starting point. Before each test it empties the static state of
 * the activity, the engine helpers and the libraries. launch imitates process start before
 * building the activity, and call records engine callbacks. call only counts nativeUpdate in
 * frames and appends every other callback to nativeCalls as text. launch sets up the activity and
 * idles the main looper. frame advances the clock 20 ms, so queued engine ticks and UI posts run
 * in between.
 */
package com.bratelio.guruengine;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.games.PlayGames;
import com.ironsource.mediationsdk.IronSource;
import com.telvator.bfglib.NSNotificationCenter;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgpurchase.PurchaseStatus;
import com.telvator.bfglib.bfgpurchase.bfgPurchase;
import com.telvator.bfglib.bfgpurchase.bfgVerificationGoogle;
import com.telvator.bfglib.bfgreporting.bfgGameReporting;
import com.telvator.bfglib.bfgreporting.bfgRave;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.libsdl.app.SDLActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import co.ravesocial.sdk.RaveSocial;

/**
 * Runs the app under Robolectric as Android and the engine would: GuruActivity launched from the
 * launcher intent, the engine's callbacks recorded by the shadows of GuruHelper and GuruRave. The
 * sandbox keeps static state from test to test, so it is cleared before each one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGuruHelper.class, ShadowGuruRave.class})
public abstract class GuruTestBase {

    /** Engine callbacks in order, as "name(arg, ...)"; nativeUpdate is counted separately. */
    static final List<String> nativeCalls = Collections.synchronizedList(new ArrayList<>());
    // Counts the nativeUpdate calls, one per engine frame. Tests compare it before and after
    // frame().
    static int frames;

    static void call(String name, Object... args) {
        // Frames are counted rather than listed, so nativeCalls can be compared to exact lists
        // however many frames have run.
        if (name.equals("nativeUpdate")) {
            frames++;
            return;
        }
        // For example, call("onPurchaseSucceeded", "gems_small") adds
        // "onPurchaseSucceeded(gems_small)". With no arguments the entry is "name()", and a null
        // argument shows as null.
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        nativeCalls.add(call.append(')').toString());
    }

    @Before
    public void clearStaticState() throws Exception {
        nativeCalls.clear();
        frames = 0;
        // These classes keep their state in static fields, so clear is given a null target.
        for (Class<?> c : new Class<?>[]{GuruActivity.class, GuruHelper.class, SDLActivity.class, bfgManager.class,
                bfgPurchase.class, bfgVerificationGoogle.class, PurchaseStatus.class}) {
            clear(c, null);
        }
        // Singletons keep their state on the instance, so their instance fields are cleared
        // instead.
        clear(NSNotificationCenter.class, NSNotificationCenter.defaultCenter());
        clear(bfgRave.class, bfgRave.sharedInstance());
        clear(bfgGameReporting.class, bfgGameReporting.sharedInstance());
        // These libraries have their own reset for what tests set on them, such as prepared
        // purchases and SKU details.
        RaveSocial.reset();
        IronSource.reset();
        PlayGames.reset();
        BillingClient.reset();
    }

    /** Empties the collections and resets the other non-final fields, static ones when target is null. */
    private static void clear(Class<?> c, Object target) throws Exception {
        for (Field f : c.getDeclaredFields()) {
            // Skips fields of the other kind (instance fields when clearing statics, and the
            // reverse) as well as synthetic fields.
            if (Modifier.isStatic(f.getModifiers()) != (target == null) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            Object value = f.get(target);
            // Collections and maps are emptied in place, which works even when the field is final.
            // Other final fields are left unchanged.
            if (value instanceof Collection) {
                ((Collection<?>) value).clear();
            } else if (value instanceof Map) {
                ((Map<?, ?>) value).clear();
            } else if (!Modifier.isFinal(f.getModifiers())) {
                // A one-element array of a primitive type holds that type's default, so an int
                // field becomes 0 and a boolean false. Reference fields become null.
                f.set(target, f.getType().isPrimitive() ? Array.get(Array.newInstance(f.getType(), 1), 0) : null);
            }
        }
    }

    /** Launches GuruActivity as the launcher does and runs the main looper until it is idle. */
    static GuruActivity launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    static GuruActivity launch(Intent intent) {
        // Android grants the manifest's INTERNET permission and creates its providers (Facebook's
        // init provider) at process start; Robolectric does neither.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // Acquiring a client makes Robolectric create the provider, and the client is closed
        // straight away.
        app.getContentResolver().acquireContentProviderClient(app.getPackageName() + ".FacebookInitProvider").close();
        GuruActivity activity = Robolectric.buildActivity(GuruActivity.class, intent).setup().get();
        // Idling runs what the activity posted during setup, so launch returns with that work
        // done.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets the engine run one more frame (and what the main looper has due). */
    static void frame() {
        // Advances 20 ms of clock time. Callers repeat it when one answer queues further work.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
}

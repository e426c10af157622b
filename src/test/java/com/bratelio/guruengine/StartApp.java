/*
 * Runs as a JUnit test under Robolectric: start() resolves the launcher and runs it, then print()
 * walks the decor view tree depth-first, writing one line per view.
 */
package com.bratelio.guruengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command: launches the manifest's launcher activity as Android does, runs it to
 * resumed, lets the main looper run for a second and prints what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launch intent, so a change of launcher activity
        // needs no change here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // One second of main-looper time lets delayed posts made while starting up run before the
        // screen is printed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        System.out.println(launcher.getName() + " resumed; getAndroidStore() = " + GuruActivity.getAndroidStore());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Only positive ids are looked up; getResourceEntryName throws Resources.NotFoundException
        // for View.NO_ID (-1) and other ids without an entry.
        String id = view.getId() > 0 ? " @" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getName() + id + (view.isShown() ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            // Each child is printed with two more spaces of indent than its parent, so nesting is
            // shown by depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}

/*
 * Stand-in for the game engine's customised SDL host activity (org.libsdl.app.SDLActivity), which
 * ships with the engine's native libraries and is not part of this repository. It loads no native
 * library: launchSDLNative() starts a frame loop on the main looper that runs the queued engine
 * events and calls onTick() once per frame, until the activity is destroyed.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SDLActivity extends Activity {

    private static final long FRAME_MILLIS = 16;
    private static final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
    private Handler engine;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // An event enqueued by a running event goes to the tail, after those already queued.
            Runnable event;
            while ((event = events.poll()) != null) {
                event.run();
            }
            onTick();
            engine.postDelayed(this, FRAME_MILLIS);
        }
    };

    /** The engine's libraries, in load order. */
    protected String[] getLibraries() {
        return new String[]{"SDL2", "main"};
    }

    /** Called on every engine frame. */
    public void onTick() {
    }

    /** Queues an event for the engine's thread; safe from any thread. */
    public static void enqueueEvent(Runnable event) {
        events.add(event);
    }

    public void launchSDLNative() {
        if (engine == null) {
            // Engine events and onTick run on the UI thread here, while real SDL runs its native
            // main on a separate SDL thread.
            engine = new Handler(Looper.getMainLooper());
            engine.post(frame);
        }
    }

    @Override
    protected void onDestroy() {
        if (engine != null) {
            engine.removeCallbacks(frame);
        }
        super.onDestroy();
    }
}

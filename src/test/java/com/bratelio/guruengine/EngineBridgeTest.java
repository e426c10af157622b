package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.libsdl.app.SDLActivity;

public class EngineBridgeTest extends GuruTestBase {

    @Test
    public void coldStartLaunchesEngineThatRunsEventsInOrderAndTicks() {
        launch();
        SDLActivity.enqueueEvent(() -> {
            nativeCalls.add("a");
            SDLActivity.enqueueEvent(() -> nativeCalls.add("c"));
        });
        SDLActivity.enqueueEvent(() -> nativeCalls.add("b"));
        int before = frames;
        frame();
        assertTrue(nativeCalls.toString(), nativeCalls.containsAll(java.util.List.of("a", "b", "c")));
        assertEquals(java.util.List.of("a", "b", "c"), nativeCalls.subList(nativeCalls.indexOf("a"), nativeCalls.indexOf("a") + 3));
        assertEquals(before + 1, frames);
    }
}

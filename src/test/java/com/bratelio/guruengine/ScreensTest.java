/*
 * Builds the program's own screens directly with Robolectric and checks what they show. The web
 * view screen is checked for the URL it loads and for how it handles links. The splash view is
 * laid out at two sizes and drawn onto a canvas that records where each bitmap lands.
 */
package com.bratelio.guruengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The program's own screens: the web page screen and the splash image view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void webViewScreenLoadsTargetUriKeepsLinksInsideAndFinishesWithoutIt() {
        String url = "http://www.publisher.example/company/terms.html";
        GuruWebViewActivity screen = Robolectric.buildActivity(GuruWebViewActivity.class,
                new Intent().putExtra("targetURI", url)).setup().get();
        // The content frame's first child is an outer group, and the WebView is that group's first
        // child.
        ViewGroup outer = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) outer.getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        // The client returns true and loads the link in the same WebView, so the next page stays
        // inside the screen.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.publisher.example/next.html"));
        assertEquals("http://www.publisher.example/next.html", shadowOf(webView).getLastLoadedUrl());

        // With no targetURI extra, the screen finishes during create() alone.
        assertTrue(Robolectric.buildActivity(GuruWebViewActivity.class).create().get().isFinishing());
    }

    /** Records the destination of each bitmap drawn. */
    static class RecordingCanvas extends Canvas {
        final List<RectF> drawn = new ArrayList<>();
        /**
         * The 1x1 bitmap only gives the Canvas a target; nothing is drawn into it, since
         * drawBitmap is overridden.
         */
        RecordingCanvas() { super(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)); }
        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            // Copies dst, so later changes to the passed rect can't change what was recorded.
            drawn.add(new RectF(dst));
        }
    }

    @Test
    public void splashImageIsDrawnAtViewWidthWithAspectHeightCentredVertically() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For a 90x200 image at width 1080: height 1080*200/90 = 2400, top (1920-2400)/2 = -240.
        SplashImageView view = new SplashImageView(activity, com.telvator.cascadef2p.R.drawable.splash);   // 90x200, 9:20
        view.layout(0, 0, 1080, 1920);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        view.layout(0, 0, 1920, 1080);   // landscape: the shorter side is the width
        view.draw(canvas);
        RectF expected = new RectF(0, -240, 1080, 2160);   // 2400 high, 240 above and below
        // The landscape draw records the same rect as the portrait one: width 1080 and top -240,
        // not centred in the 1080 height.
        assertEquals(List.of(expected, expected), canvas.drawn);
    }
}

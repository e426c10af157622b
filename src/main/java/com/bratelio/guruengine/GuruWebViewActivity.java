/*
 * Shows the URI passed under the extras key targetURI in a full-screen WebView with JavaScript and
 * zoom enabled. onCreate builds the WebView and a RelativeLayout wrapper and stores both in static
 * fields. onPause and onResume forward to the WebView through those fields, and finish detaches
 * the wrapper and clears them. A failure while building the view or forwarding a lifecycle call is
 * logged and ends the activity through finish.
 */
package com.bratelio.guruengine;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class GuruWebViewActivity extends AppCompatActivity {
    private final static String TAG = "GuruWebViewActivity";
    /**
     * Static, so every instance of this activity uses the same field; it is null until onCreate
     * gets this far and again after finish.
     */
    private static WebView mWebView = null;
    private static RelativeLayout mWebViewOuterLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // With no extras bundle, getString throws; the catch below logs it and closes the
            // activity.
            Bundle bundle = this.getIntent().getExtras();
            String targetURI = bundle.getString("targetURI");
            Log.d(TAG, "show webview for URI: " + targetURI);
            mWebView = new WebView(this);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setSupportZoom(true);
            // keep navigation inside this WebView instead of handing links to an external browser
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url){
                    view.loadUrl(url);
                    // Returning true tells the WebView the URL is already handled here, so it does
                    // not process it a second time.
                    return true;
                }
            });

            mWebView.setBackgroundColor(Color.WHITE);
            mWebView.loadUrl(targetURI);
            mWebView.zoomOut();

            // The same params center the WebView inside the wrapper and make the wrapper fill the
            // activity's content area.
            RelativeLayout.LayoutParams relparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            relparams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mWebViewOuterLayout = new RelativeLayout(this);
            mWebViewOuterLayout.setLayoutParams(relparams);
            mWebViewOuterLayout.setBackgroundColor(Color.TRANSPARENT);
            mWebViewOuterLayout.addView(mWebView, relparams);
            setContentView(mWebViewOuterLayout, relparams);
        } catch (Throwable e) {
            Log.e(TAG, "exception in onCreate: " + e.toString(), e);
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Null when onCreate failed before creating the WebView, or after finish has cleared
            // it.
            if (mWebView != null)
                mWebView.onPause();
        } catch (Throwable e) {
            Log.e(TAG, "exception in onPause: " + e.toString(), e);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mWebView != null)
                mWebView.onResume();
        } catch (Throwable e) {
            Log.e(TAG, "exception in onResume: " + e.toString(), e);
            finish();
        }
    }

    @Override
    public void finish(){
        super.finish();
        try {
            Log.d(TAG, "finish");
            if (mWebViewOuterLayout != null) {
                // Detaching the wrapper and nulling both statics means the fields no longer
                // reference views created with this activity as their context.
                ViewGroup parent = (ViewGroup)mWebViewOuterLayout.getParent();
                parent.removeView(mWebViewOuterLayout);
                mWebViewOuterLayout = null;
                mWebView = null;
            }
        } catch (Throwable e) {
            // Errors here are only logged, because calling finish from inside finish would
            // recurse.
            Log.e(TAG, "exception in finish: " + e.toString(), e);
        }
    }
}

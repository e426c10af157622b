/*
 * Application subclass that installs MultiDex support while the base context is attached, so
 * classes stored in secondary dex files can load.
 */
package com.bratelio.guruengine;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

public class GuruApplication extends Application
{
	private static final String TAG = "GuruApplication";

    @Override
    protected void attachBaseContext( Context base )
    {
        super.attachBaseContext( base );
    	android.util.Log.d( TAG, "load secondary dex files" );
    	// Runs after super.attachBaseContext because MultiDex needs the attached base context.
    	MultiDex.install( this );
    }
}

/*
 * Mirrors the android.util.Log method shapes with empty bodies, so any call routed through this
 * class produces no output.
 */
package com.bratelio.guruengine;

public class Log
{
	/**
	 * Callers still evaluate their arguments, so string concatenation in messages still costs
	 * time.
	 */
	public static void v( String tag, String message ) { }
	public static void d( String tag, String message ) { }
	public static void d( String tag, String message, Throwable tx ) { }
	public static void i( String tag, String message ) { }
	public static void e( String tag, String message ){}
	public static void e( String tag, String message, Throwable tx ) { }
	public static void w( String tag, String message ) { }
}

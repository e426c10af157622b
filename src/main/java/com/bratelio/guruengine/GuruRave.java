/*
 * Declares static native entry points through which Java code passes results to native code. They
 * cover initialization and service connection status, access tokens, auth status changes, gift
 * sending, requesting and accepting, and Facebook callbacks, with several payloads passed as JSON
 * strings.
 */
package com.bratelio.guruengine;

public class GuruRave
{
	/**
	 * A loaded native library must supply a matching function for each method, or calling it
	 * throws UnsatisfiedLinkError.
	 */
	public static native void RaveSetInitDone( boolean isSuccess );
	public static native void ServiceConnected( boolean isSuccess, String errorMessage );
	public static native void RaveSetAccessToken( String accessToken );
	public static native void RaveUpdateAccessTokenAsync();
	public static native void UpdateGiftsSuccess( String giftsAsJSON );
	public static native void EmitAuthStatusChangeNotification();
	public static native void SendGiftSuccess( String requestId, String action, String targetName );
	public static native void RequestGiftSuccess( String targetName, String action );
	public static native void AcceptGiftSuccess( String giftInstanceId );
	public static native void UpdateGiftRequestSuccess( String giftRequestsAsJSON );
	public static native void UpdateFacebookCallback( String messageAsJSON );
}

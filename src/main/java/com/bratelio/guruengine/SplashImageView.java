/*
 * Full-screen view that draws one decoded drawable resource, scaled to the view's shorter side and
 * centred vertically. onSizeChanged treats the view as portrait and computes the scaled height and
 * offset. onDraw stretches the bitmap into a rectangle built from these values and then queues
 * another invalidate and layout on the UI thread. If decoding fails, the bitmap stays null and
 * nothing is drawn.
 */
package com.bratelio.guruengine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class SplashImageView extends View 
{
	private static final String TAG = "SplashImageView";
	
	private Activity m_activity;
	private Bitmap m_bitmap;
	private Paint m_paint;
	private int m_curWidth;
	private int m_curHeight;
	private int m_aspectCorrectedHeight;
	private int m_verticalOffset;
	
	public SplashImageView( Activity activity, int resourceID )
	{
		super( activity );
		m_activity = activity;
		m_paint = new Paint();
		m_paint.setColor( Color.WHITE );
		m_paint.setAntiAlias( true );
		m_paint.setFilterBitmap( true );
		
		try 
		{
			// Any decoding failure, including running out of memory, is caught and logged, and
			// m_bitmap is left null.
			m_bitmap = BitmapFactory.decodeResource( getResources(), resourceID ); 
		} 
		catch( Throwable tx )
		{ 
			android.util.Log.e( TAG, "error decoding bitmap resource: " + tx.toString(), tx ); 
		}
	}
	
	@Override
	public void finalize()
	{
		// The null check covers a failed decode; recycling frees the bitmap's pixel memory once
		// the view is collected.
		if( m_bitmap != null )
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}
		m_paint = null;
	}
	
	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		// Swaps dimensions in landscape so that m_curWidth is always the shorter side; for
		// example, 1920x1080 becomes width 1080 and height 1920.
		if( w < h ) // portrait
		{
			m_curWidth = w;
			m_curHeight = h;
		}
		else // landscape
		{
			m_curWidth = h;
			m_curHeight = w;
		}
		
		if( m_bitmap != null )
		{
			final int bmpWidth = m_bitmap.getWidth();
			final int bmpHeight = m_bitmap.getHeight();
			// Fits the bitmap to the width: a 1080x2400 bitmap on a 1080x1920 view gives height
			// 1080*2400/1080 = 2400 and offset (2400-1920)/2 = 240.
			m_aspectCorrectedHeight = m_curWidth * bmpHeight / bmpWidth;
			m_verticalOffset = ( m_aspectCorrectedHeight - m_curHeight ) / 2;
			
			android.util.Log.d( TAG, "image is " + bmpWidth + "x" + bmpHeight );
			android.util.Log.d( TAG, "view is " + m_curWidth + "x" + m_curHeight );
			android.util.Log.d( TAG, "aspect corrected view is " + m_curWidth + "x" + m_aspectCorrectedHeight );
			android.util.Log.d( TAG, "vertical offset is " + ( ( m_aspectCorrectedHeight - m_curHeight ) / 2 ) );
		}
		else
		{
			m_aspectCorrectedHeight = m_curHeight;
		}
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		if( m_bitmap != null )
		{
			// Extending the rectangle by the offset at both ends keeps the image's middle on
			// screen; with offset 240, it spans -240 to 2160.
			final RectF dstRect = new RectF( 0, -m_verticalOffset, m_curWidth, m_curHeight + m_verticalOffset );
			canvas.drawBitmap( m_bitmap, null, dstRect, m_paint );

			// Requests a redraw and relayout after every frame, so onDraw keeps repeating while a
			// bitmap exists.
			m_activity.runOnUiThread( new Runnable()
									{
	                                    @Override
	                                    public void run()
	                                    {
	                                        invalidate();
	                                        requestLayout();
	                                    }
									});
		}
	}
}

/*
 * Probes the device's maximum bitmap size on the first draw and stores it in TextureLimits.
 */
package com.Branorex.Grammar;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout 
{
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw by default, so drawing is switched on to let the probe run.
		setWillNotDraw(false);
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defstyle) {
		super(context, attrs, defstyle);
		setWillNotDraw(false);
	}
	@Override
	public void onDraw(Canvas canvas)
	{
        super.onDraw(canvas);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
        	// Only a hardware-accelerated canvas reports the texture limit; on other canvases the
        	// stored limits stay untouched.
        	if (canvas.isHardwareAccelerated())
        	{
        		TextureLimits.maxWidth = canvas.getMaximumBitmapWidth();
        		TextureLimits.maxHeight = canvas.getMaximumBitmapHeight();
        	}
        }
        //We only ever need to do this once.
        //Since there is no point in rechecking
        setWillNotDraw(true);
	}
}

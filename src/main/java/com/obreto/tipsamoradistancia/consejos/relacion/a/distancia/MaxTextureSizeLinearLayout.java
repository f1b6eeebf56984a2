/*
 * Lays out its children like a LinearLayout and records the canvas bitmap size limits on its first
 * draw, as TextureLimits values, when that canvas is hardware accelerated on API 14 or later.
 */
package com.obreto.tipsamoradistancia.consejos.relacion.a.distancia;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {
	
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A LinearLayout skips onDraw unless willNotDraw is cleared.
		setWillNotDraw(false);
	}
	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Record the hardware canvas bitmap limits once, then stop drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (canvas.isHardwareAccelerated()) {
				TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
				TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
			}
		}
		// Turns drawing off even when nothing was recorded, so onDraw normally runs once.
		setWillNotDraw(true);
	}
}

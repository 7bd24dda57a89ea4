/*
 * A RelativeLayout whose position can be read and set as a fraction of its own width or height,
 * through getXFraction and setXFraction and their Y counterparts.
 */
package com.alvetro.niuwa.module.story.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SlideableRelativeLayout extends RelativeLayout {
	public SlideableRelativeLayout(Context context) {
		super(context);
	}

	public SlideableRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideableRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	// Fraction is an alternative to X.  Transforms X into a fraction of the view width.

	@SuppressWarnings("UnusedDeclaration")
	public float getXFraction() {
		final int width = getWidth();
		// With width 400 and x 200 this returns 0.5. Before layout the width is 0, so the result
		// is 0 rather than a division by zero.
		return width == 0 ? 0 : this.getX() / (float) width;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setXFraction(float fraction) {
		final int width = getWidth();
		// Fraction 0.5 at width 400 sets x to 200; with no width yet, the view goes to x 0
		// whatever the fraction.
		setX((width > 0) ? (fraction * (float) width) : 0);
	}

	@SuppressWarnings("UnusedDeclaration")
	public float getYFraction() {
		final int height = getHeight();
		// Same rule as the X pair, using height.
		return height == 0 ? 0 : this.getY() / (float) height;
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setYFraction(float fraction) {
		final int height = getHeight();
		setY((height > 0) ? (fraction * (float) height) : 0);
	}
}

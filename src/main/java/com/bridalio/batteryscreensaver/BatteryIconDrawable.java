/*
 * Draws a circular battery gauge: a ring in the charge colour, a pie wedge in the level colour
 * sized by the drawable's level, and a black disc punched over the middle. layoutRects recomputes
 * every rectangle from the bounds and the two inset settings. draw only reuses those rectangles,
 * so bounds must be set before the first draw. onLevelChange turns the raw level into the fraction
 * of maxLevel that sets the wedge's sweep.
 */
package com.bridalio.batteryscreensaver;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BatteryIconDrawable extends Drawable
{
	RectF boundsRect = null;
	RectF innerRect;
	RectF holeRect;
	RectF chargeRect;
	RectF levelRect;
	/**
	 * Fraction of a full turn the level wedge sweeps, from 0 up to 1 when the level equals
	 * maxLevel.
	 */
	float levelFraction = 0.0f;
	int maxLevel = 100;

	Paint chargePaint;
	Paint levelPaint;
	Paint backgroundPaint;

	float innerInset = 0.5f;
	float offsetFactor = 0.5f;

	public BatteryIconDrawable()
	{
		super();
		chargePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		chargePaint.setStyle(Paint.Style.FILL);
		levelPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.BLACK);
	}

	private void layoutRects()
	{
		// Before the first onBoundsChange there is no size, so setInsets only stores its values
		// and the rectangles stay unset.
		if (boundsRect == null) return;

		final float centerX = boundsRect.centerX();
		final float centerY = boundsRect.centerY();

		// The shorter side is used so every circle fits inside non-square bounds.
		float boundsMin;
		if (boundsRect.width() > boundsRect.height())
		{
			boundsMin = boundsRect.height();
		}
		else
		{ /* width <= height */
			boundsMin = boundsRect.width();
		}

		// With the defaults (inset 0.5, factor 0.5) and bounds 200x100: boundsMin 100 and half 50.
		// innerSize 0.5, innerRadius 0.25, innerOffset 0.75, innerOffsetFactor 0.125. The charge
		// circle gets radius 43.75, the inner circle 31.25, the hole 25 and the level square 50.
		final float innerSize = 1 - innerInset;

		final float innerRadius = innerSize / 2;
		final float innerOffset = innerRadius + 0.5f;
		final float innerOffsetFactor = (0.5f - innerRadius) * offsetFactor;

		float boundsHalfMin = boundsMin / 2.0f;
		// The level square spans the full half-size, so the wedge covers the charge ring wherever
		// it sweeps.
		levelRect = new RectF(centerX - boundsHalfMin, centerY - boundsHalfMin, centerX + boundsHalfMin, centerY + boundsHalfMin);

		float rectRadius;
		rectRadius = (innerOffset + innerOffsetFactor) * boundsHalfMin;
		chargeRect = new RectF(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);

		rectRadius = (innerOffset + -innerOffsetFactor) * boundsHalfMin;
		innerRect = new RectF(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);

		/* central hole drawn over the level arc */
		rectRadius = boundsMin * innerSize / 2.0f;
		holeRect = new RectF(centerX - rectRadius, centerY - rectRadius, centerX + rectRadius, centerY + rectRadius);

	}

	public void setInsets(float inset, float offsetFactor)
	{
		this.innerInset = inset;
		this.offsetFactor = offsetFactor;
		layoutRects();
	}

	public void setChargeColor(final int color)
	{
		chargePaint.setColor(color);
	}

	public void setLevelColor(final int color)
	{
		levelPaint.setColor(color);
	}

	public void setMaxLevel(final int level)
	{
		maxLevel = level;
	}

	@Override
	public void draw(Canvas canvas)
	{
		/* Rotate -90 degrees and then draw stuff */
		canvas.save();
		// Rotating -90 degrees about the centre moves the arc's start angle 0 from three o'clock
		// to twelve o'clock, so the wedge grows clockwise from the top.
		canvas.rotate(-90, getBounds().centerX(), getBounds().centerY());
		canvas.drawOval(chargeRect, chargePaint);
		// Blacks out the middle of the charge circle, leaving only a ring; the hole drawn last
		// does the same for the wedge.
		canvas.drawOval(innerRect, backgroundPaint);
		// A level of 50 with maxLevel 100 gives fraction 0.5, a 180 degree sweep.
		canvas.drawArc(levelRect, 0, levelFraction * 360.0f, true, levelPaint);
		canvas.drawOval(holeRect, backgroundPaint);
		canvas.restore();
	}

	@Override
	public int getOpacity()
	{
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	protected void onBoundsChange(Rect bounds)
	{
		super.onBoundsChange(bounds);
		boundsRect = new RectF(bounds);
		layoutRects();
	}

	@Override
	protected boolean onLevelChange(int level)
	{
		final float levelFrac = ((float) level) / maxLevel;
		// Returning true only when the fraction changed lets the Drawable framework skip redrawing
		// for repeated levels.
		final boolean retVal = (levelFraction != levelFrac);

		levelFraction = levelFrac;
		return retVal;
	}

	@Override
	public void setAlpha(final int alpha)
	{
		// The background paint is left untouched, so the black ring and hole stay opaque whatever
		// the alpha.
		levelPaint.setAlpha(alpha);
		chargePaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(final ColorFilter filter)
	{
		levelPaint.setColorFilter(filter);
		chargePaint.setColorFilter(filter);
	}
}

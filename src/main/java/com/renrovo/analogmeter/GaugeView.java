/*
 * Draws an analog dial on a Canvas: a ring, a tick every 20 units from 0 to MAX_VALUE along a 270
 * degree arc, optional value labels, and a red needle with a hub. Both setters store their value
 * and call invalidate, so the next onDraw repaints from it. onDraw works out all geometry from the
 * current view size on each pass, and angleOf maps a value to its angle on the arc.
 */
package com.renrovo.analogmeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The analog meter's dial: a scale from 0 to MAX_VALUE over a 270 degree arc, and a needle that
 * points at the target value (the speed, in the unit the screen shows).
 */
public class GaugeView extends View {

    private static final int MAX_VALUE = 200;
    /**
     * Canvas angles turn clockwise because y grows downward, so the arc starts at the lower left
     * and ends at 405, which is 45 degrees, at the lower right, leaving the gap at the bottom;
     * value 100 lands at 270 degrees, straight up.
     */
    private static final float START_ANGLE = 135, SWEEP_ANGLE = 270;

    /**
     * One Paint is shared by every part of the dial, so each part sets the colour and style it
     * needs before drawing; the needle keeps the tick stroke width and the hub keeps the FILL
     * style set for the labels.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showRangeValues;
    private float targetValue;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowRangeValues(boolean showRangeValues) {
        this.showRangeValues = showRangeValues;
        invalidate();
    }

    public void setTargetValue(float targetValue) {
        this.targetValue = targetValue;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ninety per cent of half the shorter side leaves room for the ring's stroke; a 400 by 300
        // view gives centre (200, 150) and radius 135.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.9f;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(radius / 30);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 8);
        paint.setTextAlign(Paint.Align.CENTER);
        // Eleven ticks: 0, 20, …, 200.
        for (int value = 0; value <= MAX_VALUE; value += 20) {
            double angle = angleOf(value);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            // Each tick runs from 85 per cent of the radius out to the ring.
            canvas.drawLine(cx + cos * radius * 0.85f, cy + sin * radius * 0.85f,
                    cx + cos * radius, cy + sin * radius, paint);
            if (showRangeValues) {
                // Text is drawn on its baseline, so moving it down by a third of the text size
                // roughly centres the label vertically at 70 per cent of the radius.
                canvas.drawText(String.valueOf(value), cx + cos * radius * 0.7f,
                        cy + sin * radius * 0.7f + paint.getTextSize() / 3, paint);
            }
        }

        // Values above MAX_VALUE pin the needle to the end of the scale.
        double needle = angleOf(Math.min(targetValue, MAX_VALUE));
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(needle) * radius * 0.8f,
                cy + (float) Math.sin(needle) * radius * 0.8f, paint);
        // The hub comes out as a filled red disc because the style is still FILL and the colour
        // was just set to red.
        canvas.drawCircle(cx, cy, radius / 12, paint);
    }

    // In radians, clockwise from the positive x axis, as Canvas draws
    private static double angleOf(float value) {
        // Value 200 gives 135 + 270 = 405 degrees, and 20 gives 135 + 27 = 162 degrees.
        return Math.toRadians(START_ANGLE + SWEEP_ANGLE * value / MAX_VALUE);
    }
}

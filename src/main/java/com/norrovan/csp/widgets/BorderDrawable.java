/*
 * Draws an optional inner drawable, then a stroked rectangle over it. The inner drawable follows
 * this drawable's bounds and state, while alpha and colour filter apply only to the border paint.
 */
package com.norrovan.csp.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Draws an inner drawable (the view's own background) with a rectangular border around it. The
 * offset insets the border from the bounds, horizontally and vertically.
 */
public class BorderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable drawable;
    private int offsetX;
    private int offsetY;

    public BorderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setBorder(int width, int color) {
        paint.setStrokeWidth(width);
        paint.setColor(color);
        invalidateSelf();
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // Copies the current bounds and state so a drawable set after layout draws at the right
        // size and state straight away.
        if (drawable != null) {
            drawable.setBounds(getBounds());
            drawable.setState(getState());
        }
        invalidateSelf();
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
        }
    }

    @Override
    public boolean isStateful() {
        // Stateful only through the inner drawable, so state changes reach that drawable.
        return drawable != null && drawable.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        return drawable != null && drawable.setState(state);
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
        // A stroke is centred on the rectangle's edge, so insetting by half its width keeps it
        // inside: with width 4 and offset 0 the inset is 2, and the whole 4px line lies within the
        // bounds.
        float half = paint.getStrokeWidth() / 2;
        RectF rect = new RectF(getBounds());
        rect.inset(offsetX + half, offsetY + half);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // The border leaves the rest unpainted and the inner drawable may be null, so the result
        // is reported as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a square 3 x 3 grid of circles itself and turns touch into a pattern. The selected list
 * holds circle ids in the order they were reached, and onDraw paints the circles and the lines
 * between them from that list. A touch down clears any earlier pattern, moves add each circle the
 * finger enters, and any other action ends the gesture and reports it. showError and reset only
 * change flags and the list, then redraw. The error color lasts until the next reset, which the
 * next touch down also performs.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture pad: 3 x 3 circles numbered 1 to 9 row by row. Sliding the
 * finger over circles links them; each new circle is reported with onBlockSelected, and lifting
 * the finger reports the pattern as the circle numbers in order, e.g. "12369".
 */
public class GestureLockViewGroup extends RelativeLayout {

    public interface OnGestureLockViewListener {
        void onBlockSelected(int cId);

        void onBlockComplete(String result);
    }

    private static final int COLOR_NO_FINGER_INNER = 0xFF939090;
    private static final int COLOR_NO_FINGER_OUTER = 0xFFE0DBDB;
    private static final int COLOR_FINGER_ON = 0xFF378FC9;
    /**
     * Color of the selected circles and lines after showError; COLOR_FINGER_ON is used otherwise.
     */
    private static final int COLOR_FINGER_UP = 0xFFFF0000;
    private static final int COUNT = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle ids 1 to 9 in order of selection, each at most once.
     */
    private final List<Integer> selected = new ArrayList<Integer>();
    private boolean error;
    /**
     * True from touch down until the gesture ends; the trailing line to the finger is drawn only
     * while it is set.
     */
    private boolean drawing;
    private float fingerX;
    private float fingerY;
    private OnGestureLockViewListener listener;

    public GestureLockViewGroup(Context context) {
        this(context, null);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A ViewGroup skips onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
    }

    public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
        this.listener = listener;
    }

    /** Shows the drawn pattern in the error color until reset. */
    public void showError() {
        error = true;
        invalidate();
    }

    /** Clears the pattern. */
    public void reset() {
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /** The grid is square: as wide as the view may be, and no taller than it may be. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered width, shrinks it to the height limit when there is one, and asks for
        // exactly that square: 1080 wide by at most 900 high gives 900 by 900.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            size = Math.min(size, MeasureSpec.getSize(heightMeasureSpec));
        }
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        super.onMeasure(spec, spec);
    }

    private float cellSize() {
        // The grid uses the shorter side, so each cell is a third of it: 900 gives 300.
        return (float) Math.min(getWidth(), getHeight()) / COUNT;
    }

    private float centerX(int id) {
        // Centers the grid in the view, then places column (id - 1) % 3 at its cell middle; id 5
        // in a 900 px view gets x = 0 + 300 * 1.5 = 450.
        return (getWidth() - cellSize() * COUNT) / 2 + cellSize() * ((id - 1) % COUNT + 0.5f);
    }

    private float centerY(int id) {
        // The row is (id - 1) / 3, so ids 1 to 3 form the top row; id 7 in a 900 px view gets y =
        // 300 * 2.5 = 750.
        return (getHeight() - cellSize() * COUNT) / 2 + cellSize() * ((id - 1) / COUNT + 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears the previous pattern and error state. It then falls through
                // to the move case, so the circle under the first touch point is checked as well.
                reset();
                drawing = true;
            case MotionEvent.ACTION_MOVE:
                // A circle counts as reached within 35% of the cell size from its center, 105 px
                // with 300 px cells; touches between circles add nothing.
                float radius = cellSize() * 0.35f;
                for (int id = 1; id <= COUNT * COUNT; id++) {
                    // Only circles that a reported touch point falls within are added; circles a
                    // drawn line merely crosses are never filled in.
                    if (!selected.contains(id) && Math.hypot(fingerX - centerX(id), fingerY - centerY(id)) < radius) {
                        selected.add(id);
                        if (listener != null) {
                            listener.onBlockSelected(id);
                        }
                    }
                }
                break;
            default:
                // Up, cancel and any other action end the gesture; an empty pattern is not
                // reported.
                drawing = false;
                if (!selected.isEmpty() && listener != null) {
                    StringBuilder result = new StringBuilder();
                    for (int id : selected) {
                        // Ids are single digits, so the string holds one character per circle, in
                        // order.
                        result.append(id);
                    }
                    listener.onBlockComplete(result.toString());
                }
                break;
        }
        // Redraws after every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = cellSize() * 0.35f;
        int activeColor = error ? COLOR_FINGER_UP : COLOR_FINGER_ON;
        paint.setStrokeWidth(radius * 0.08f);
        for (int id = 1; id <= COUNT * COUNT; id++) {
            boolean on = selected.contains(id);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? activeColor : COLOR_NO_FINGER_OUTER);
            canvas.drawCircle(centerX(id), centerY(id), radius, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(on ? activeColor : COLOR_NO_FINGER_INNER);
            canvas.drawCircle(centerX(id), centerY(id), radius * 0.3f, paint);
        }
        paint.setColor(activeColor);
        // Lines are half transparent; alpha goes back to opaque at the end because the same Paint
        // draws the circles on the next pass.
        paint.setAlpha(0x80);
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        // While the finger is down, one more line joins the latest circle to the finger position.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), fingerX, fingerY, paint);
        }
        paint.setAlpha(0xFF);
    }
}

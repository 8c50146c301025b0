/*
 * Draws the adapter's item views itself, with no child views. onDraw asks the adapter for the
 * views around currentItem and paints them shifted by scrollingOffset, the pixel distance the
 * wheel is turned past the current item. Drags feed doScroll directly; flings and snaps run
 * through one Scroller, whose positions computeScroll turns into doScroll steps. doScroll keeps
 * the offset within one item height by moving currentItem each time a whole item passes, and
 * justify snaps any leftover offset back to zero. Item height is measured once, from item 0, and
 * used for every row.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: shows the adapter's items around the current one, which sits in the
 * middle between two lines. Dragging and flinging turn the wheel; it always comes to rest on an
 * item, and every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View {
    /**
     * The wanted height is five item heights, so two items show above and two below the current
     * one.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int JUSTIFY_DURATION = 300;
    /**
     * Shadows start dark at the outer edge and fade to clear toward the middle band.
     */
    private static final int[] SHADOWS_COLORS = {0xFF111111, 0x00AAAAAA, 0x00AAAAAA};

    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    /**
     * False by default, so a touch down asks the parent not to intercept and a scrolling parent
     * cannot take over the drag.
     */
    private boolean notDisallowInterceptTouchEvent;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    /**
     * Cached height of item 0; 0 means not yet measured, and it is reset whenever the adapter
     * changes.
     */
    private int itemHeight;
    /**
     * Pixels the drawing is shifted down from the current item, positive when dragged down toward
     * earlier items; doScroll keeps it under one item height from zero.
     */
    private int scrollingOffset;
    private final Scroller scroller;
    /**
     * Scroller value already applied, so computeScroll passes on only the change since the last
     * frame.
     */
    private int lastScrollY;
    /**
     * True while the scroller runs a snap rather than a fling; when the snap ends, the offset is
     * set to exactly 0.
     */
    private boolean justifying;
    private float lastTouchY;
    private VelocityTracker velocityTracker;
    /**
     * Views from the last draw, one slot per row drawn, handed back to the adapter for reuse.
     */
    private View[] itemViews = new View[0];
    private final Paint linePaint = new Paint();
    private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
    private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        linePaint.setColor(0xFFCCCCCC);
        linePaint.setStrokeWidth(2);
        topShadow.setAlpha(60);
        bottomShadow.setAlpha(60);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed on; this form behaves as the two-argument one.
        this(context, attrs);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // The old views and height belong to the previous adapter, so both are dropped and the
        // height is measured again from the new one.
        itemViews = new View[0];
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    /**
     * Out of range indexes wrap round on a cyclic wheel and are ignored otherwise; animated moves
     * turn the wheel there.
     */
    public void setCurrentItem(int index, boolean animated) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Also wraps negative indexes: with 10 items, -1 gives ((-1 % 10) + 10) % 10 = 9, and
            // 12 gives 2.
            index = ((index % count) + count) % count;
        }
        if (index == currentItem) {
            return;
        }
        if (animated && itemHeight > 0) {
            // Turns by the pixel distance between the two items less the current offset. From item
            // 2 to 5 with 60 px items and offset 0 the distance is -180, and doScroll moves the
            // current item as each 60 px passes.
            startJustify((currentItem - index) * itemHeight - scrollingOffset);
        } else {
            // Without animation, or before the height is known, the wheel jumps to the item and
            // any partial turn is dropped.
            scrollingOffset = 0;
            changeCurrentItem(index);
            invalidate();
        }
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** With true, touching the wheel leaves the parents free to intercept the gesture. */
    public void setNotDisallowInterceptTouchEvent(boolean notDisallow) {
        this.notDisallowInterceptTouchEvent = notDisallow;
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = currentItem;
        currentItem = index;
        // This runs for every change doScroll makes as well as for setCurrentItem, so listeners
        // hear the items a turn steps through, not only where it stops.
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private int getItemHeight() {
        if (itemHeight == 0 && getItemsCount() > 0) {
            // Measured with no limits, so this is the view's natural height, one line plus
            // padding; every row is drawn at this height.
            View view = adapter.getItem(0, null, null);
            view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = view.getMeasuredHeight();
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Five items plus padding, e.g. 5 * 60 + 0 = 300 px; EXACTLY keeps the offered size,
        // AT_MOST takes the smaller of the two.
        int wanted = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = wanted;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, wanted);
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        int width = getWidth();
        int center = getHeight() / 2;
        // Rows needed on each side of the middle to cover half the height, plus one for the row
        // sliding in. Height 300 with 60 px items gives center 150 and half 150 / 60 + 1 = 3, so
        // seven rows.
        int half = center / h + 1;
        if (itemViews.length != half * 2 + 1) {
            itemViews = new View[half * 2 + 1];
        }
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                // A cyclic wheel wraps each row's index; otherwise rows beyond the first and last
                // items are left empty.
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            View view = adapter.getItem(index, itemViews[i + half], null);
            itemViews[i + half] = view;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, h);
            canvas.save();
            // Row i is drawn i items from the centered current row and shifted by the offset: with
            // center 150, h 60 and offset 20, row -1 goes to 150 - 30 - 60 + 20 = 80.
            canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // Two lines mark the current item's band, and the shadows cover the rows above and below
        // it.
        canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
        canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
        topShadow.setBounds(0, 0, width, center - h / 2);
        topShadow.draw(canvas);
        bottomShadow.setBounds(0, center + h / 2, width, getHeight());
        bottomShadow.draw(canvas);
    }

    /** Moves the wheel by delta pixels, changing the current item for each whole item passed. */
    private void doScroll(int delta) {
        int count = getItemsCount();
        int h = getItemHeight();
        if (count == 0 || h == 0) {
            return;
        }
        scrollingOffset += delta;
        // Whole items passed. Integer division rounds toward zero, so the leftover keeps the
        // offset's sign: offset 130 with 60 px items gives passed 2 and leftover 10, moving item 3
        // to item 1.
        int passed = scrollingOffset / h;
        int pos = currentItem - passed;
        if (cyclic) {
            pos = ((pos % count) + count) % count;
        } else if (pos <= 0 && scrollingOffset - passed * h > 0 || pos < 0) {
            passed = currentItem;
            pos = 0;
            scrollingOffset = passed * h;
            scroller.forceFinished(true);
        } else if (pos >= count - 1 && scrollingOffset - passed * h < 0 || pos >= count) {
            passed = currentItem - count + 1;
            pos = count - 1;
            scrollingOffset = passed * h;
            scroller.forceFinished(true);
        }
        scrollingOffset -= passed * h;
        if (pos != currentItem) {
            changeCurrentItem(pos);
        }
        invalidate();
    }

    private void startJustify(int distance) {
        // Runs a scroll of distance pixels from 0 over 300 ms; computeScroll feeds the changes to
        // doScroll, so a snap counts items the same way a drag does.
        justifying = true;
        lastScrollY = 0;
        scroller.forceFinished(true);
        scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
        invalidate();
    }

    /** Turns the wheel to the nearest item. */
    private void justify() {
        int h = getItemHeight();
        if (scrollingOffset == 0 || h == 0) {
            return;
        }
        // Snaps to the nearest item. With 60 px items, offset 35 goes on to 60, which doScroll
        // turns into one item change and offset 0; offset 20 goes back to 0.
        int target = scrollingOffset > h / 2 ? h : scrollingOffset < -h / 2 ? -h : 0;
        startJustify(target - scrollingOffset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel still consumes the touch, so nothing beneath receives it.
        if (!isEnabled() || getItemsCount() == 0) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!notDisallowInterceptTouchEvent && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch down stops any fling or snap in flight and leaves the offset where it
                // is, so the drag continues from there.
                scroller.forceFinished(true);
                justifying = false;
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the whole-pixel part of the move is applied, and lastTouchY advances by
                // that part alone, so fractions carry over to the next move.
                int delta = (int) (event.getY() - lastTouchY);
                lastTouchY += delta;
                doScroll(delta);
                break;
            default:
                // Any ending action, up or cancel, reads the speed in pixels per second and
                // releases the tracker. Only an up faster than the system's minimum fling speed
                // starts a fling; otherwise the wheel snaps.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (event.getAction() == MotionEvent.ACTION_UP
                        && Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                    justifying = false;
                    lastScrollY = 0;
                    // The bounds are effectively unlimited; the ends of a non-cyclic wheel are
                    // enforced by doScroll, which stops the scroller there.
                    scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
                    invalidate();
                } else {
                    justify();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // True while the scroller has a new position; each frame applies the change and asks for
        // another frame until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            doScroll(y - lastScrollY);
            lastScrollY = y;
            if (!scroller.isFinished()) {
                postInvalidate();
                return;
            }
        } else if (!scroller.isFinished()) {
            return;
        }
        // When a snap ends, the leftover is zeroed to absorb rounding. When a fling ends off an
        // item, a snap starts, but only if the tracker is null, which means no finger is down.
        if (justifying) {
            justifying = false;
            scrollingOffset = 0;
            invalidate();
        } else if (scrollingOffset != 0 && velocityTracker == null) {
            justify();
        }
    }
}

/*
 * Lets a row be swiped left to reveal an action view. The first child holds the content and the
 * second the action. A ViewDragHelper moves whichever one is dragged, while the callback shifts
 * the other by the same amount so they slide together. The swipe range equals the action view's
 * measured width. On release the content settles either open at minus that width or closed at
 * zero, animated through computeScroll.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout {
    private final double AUTO_OPEN_SPEED_LIMIT = 800.0D;
    private ViewDragHelper viewDragHelper;
    private View contentView;
    private View actionView;
    /**
     * Width of the action view, refreshed on each measure; both the drag range and the open
     * position use it.
     */
    private int dragDistance;
    /**
     * Content view's current left edge: 0 when closed, down to minus dragDistance when open.
     */
    private int draggedX;

    public SwipeLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.viewDragHelper = ViewDragHelper.create(this, new SwipeLayout.DragHelperCallback());
    }

    /**
     * Expects at least two children; the action view stays hidden until the first drag moves
     * anything.
     */
    protected void onFinishInflate() {
        this.contentView = this.getChildAt(0);
        this.actionView = this.getChildAt(1);
        this.actionView.setVisibility(INVISIBLE);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.dragDistance = this.actionView.getMeasuredWidth();
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.viewDragHelper.shouldInterceptTouchEvent(ev) ? true : super.onInterceptTouchEvent(ev);
    }

    public boolean onTouchEvent(MotionEvent event) {
        this.viewDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move
        // and the release.
        return true;
    }

    public void computeScroll() {
        super.computeScroll();
        // Each frame advances the settle animation and schedules the next frame until the slide
        // ends.
        if (this.viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        private DragHelperCallback() {
        }

        public boolean tryCaptureView(View child, int pointerId) {
            return child == SwipeLayout.this.contentView || child == SwipeLayout.this.actionView;
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == SwipeLayout.this.contentView) {
                // Moving the partner by the same dx keeps the action view attached to the
                // content's right edge.
                SwipeLayout.this.actionView.offsetLeftAndRight(dx);
            } else {
                SwipeLayout.this.contentView.offsetLeftAndRight(dx);
            }
            SwipeLayout.this.draggedX = SwipeLayout.this.contentView.getLeft();

            if (SwipeLayout.this.actionView.getVisibility() != VISIBLE) {
                SwipeLayout.this.actionView.setVisibility(VISIBLE);
            }

            SwipeLayout.this.invalidate();
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int leftBound;
            if (child == SwipeLayout.this.contentView) {
                // With no padding and a 200 px action view, the content's left edge may range from
                // -200 to 0.
                leftBound = -SwipeLayout.this.getPaddingLeft() - SwipeLayout.this.dragDistance;
                int rightBound = 0;
                int newLeft = Math.min(Math.max(leftBound, left), rightBound);
                return newLeft;
            } else {
                // The action view stays between its open spot, one action width inside the
                // content's right end, and its closed spot just past the padded content.
                leftBound = SwipeLayout.this.getPaddingLeft() + SwipeLayout.this.contentView.getMeasuredWidth() - SwipeLayout.this.dragDistance;
                int rightBound = SwipeLayout.this.getPaddingLeft() + SwipeLayout.this.contentView.getMeasuredWidth() + SwipeLayout.this.getPaddingRight();
                return Math.min(Math.max(left, leftBound), rightBound);
            }
        }

        public int getViewHorizontalDragRange(View child) {
            return SwipeLayout.this.dragDistance;
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            boolean settleToOpen;
            // Fast flings decide alone: faster than 800 px per second to the right closes, to the
            // left opens. Otherwise position decides. With dragDistance 200 and draggedX -120,
            // -120 is not above -100, so the row opens.
            if (xvel > 800.0D) {
                settleToOpen = false;
            } else if (xvel < -800.0D) {
                settleToOpen = true;
            } else if (SwipeLayout.this.draggedX > -SwipeLayout.this.dragDistance / 2) {
                // dragged less than half of the action width: close
                settleToOpen = false;
            } else {
                settleToOpen = true;
            }

            int settleDestX = settleToOpen ? -SwipeLayout.this.dragDistance : 0;
            // Only the content view is animated; onViewPositionChanged drags the action view
            // along.
            SwipeLayout.this.viewDragHelper.smoothSlideViewTo(SwipeLayout.this.contentView, settleDestX, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }
    }
}

/*
 * Gallery that turns each fling into a single D-pad key press, so a fling moves one item in its
 * direction instead of coasting across several.
 */
package com.norrovan.csp.customer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class NewGallery extends Gallery {

    public NewGallery(Context context) {
        super(context);
    }

    public NewGallery(Context context, AttributeSet attrs) {
            super(context, attrs);
    }

    public NewGallery(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
    }

 
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                    float velocityY) {
            int kEvent;

            // A finger moving right, with end x greater than start x, counts as scrolling left and
            // sends DPAD_LEFT. Equal x counts as right.
            if (isScrollingLeft(e1, e2)) { // Check if scrolling left
                    kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
            } else { // Otherwise scrolling right
                    kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
            }
            onKeyDown(kEvent, null);

            // Returning true marks the fling as handled.
            return true;
    }

    
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
            return e2.getX() > e1.getX();
    } 


}

/*
 * Detects the soft keyboard by comparing the window's visible height on each global layout pass
 * and reports changes of more than 200 pixels as show or hide with the difference. bind builds the
 * watcher and attaches the callback; the layout listener stays registered on the decor view.
 */
package com.norrovan.csp.customer;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyBoardListener {
    private View decorView;
    private OnSoftKeyBoardChangeListener listener;

    /**
     * 0 means no layout has been seen yet; the first pass only records the height as the baseline.
     */
    int lastHeight;

    public SoftKeyBoardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        //获取当前窗口可视区
                        Rect rect = new Rect();
                        decorView.getWindowVisibleDisplayFrame(rect);
                        int nowHeight = rect.height();

                        if (lastHeight == 0) {
                            lastHeight = nowHeight;
                        } else if (lastHeight != nowHeight) {
                            //软键盘弹出
                            if (lastHeight - nowHeight > 200) {
                                if (listener != null) {
                                    listener.keyBoardShow(lastHeight - nowHeight);
                                }
                                lastHeight = nowHeight;
                            } else if (nowHeight - lastHeight > 200) {
                                //软键盘收起
                                if (listener != null) {
                                    listener.keyBoardHide(nowHeight - lastHeight);
                                }
                                lastHeight = nowHeight;
                            }
                        }
                    }
                });
    }

    private void setListener(OnSoftKeyBoardChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The observer checks for a null listener, which covers any layout pass that arrives before
     * setListener has run.
     */
    public static void bind(Activity activity, OnSoftKeyBoardChangeListener listener) {
        new SoftKeyBoardListener(activity).setListener(listener);
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}

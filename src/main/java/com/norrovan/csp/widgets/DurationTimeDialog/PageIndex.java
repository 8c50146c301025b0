/*
 * A row of toggle-button dots, one for each page of a ViewPager, with the current page's dot
 * checked. setViewPager rebuilds the dots from the adapter's count and installs a page listener
 * that calls highlightPage. highlightPage checks the dot at the given index and unchecks all
 * others.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.norrovan.csp.customer.R;

public class PageIndex extends LinearLayout {
    private Context context;

    private ViewPager viewPager;

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        removeAllViews();
        // The pager must already have an adapter; with 2 pages this loop builds two dots.
        int count = viewPager.getAdapter().getCount();
        for (int i = 0; i <= count - 1; i++) {
            // Uses the context saved by every constructor.
            View item = LayoutInflater.from(context).inflate(R.layout.page_index_item, null);
            ToggleButton itemImg = (ToggleButton) item.findViewById(R.id.item);
            if (i == viewPager.getCurrentItem()) {
                itemImg.setChecked(true);
            } else {
                itemImg.setChecked(false);
            }
            addView(item);
        }
        // This replaces any listener set on the pager earlier, and a later setOnPageChangeListener
        // call replaces this one, in which case that caller must call highlightPage itself.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                highlightPage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
    /**
     * An index outside 0 to getChildCount() - 1 leaves every dot unchecked.
     */
    public void highlightPage(int i){
        for (int j = 0; j <= getChildCount() - 1; j++) {
            ToggleButton itemImg = (ToggleButton) getChildAt(j).findViewById(R.id.item);
            if (j == i) {
                itemImg.setChecked(true);
            } else {
                itemImg.setChecked(false);
            }
        }
    }
    public PageIndex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PageIndex(Context context) {
        super(context);
        this.context = context;
    }

    public PageIndex(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


}

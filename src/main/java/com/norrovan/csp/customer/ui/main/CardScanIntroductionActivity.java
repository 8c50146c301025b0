/*
 * Shows a two-page introduction to card scanning in a ViewPager and lets the user start a scan
 * from the last page. ButterKnife fills the pager, indicator image and start button. The adapter
 * inflates each page once and reuses it, and selecting a page updates the indicator. When the
 * camera returns, onActivityResult passes the saved picture path to CardScanManagerActivity and
 * closes this screen.
 */
package com.norrovan.csp.customer.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

public class CardScanIntroductionActivity extends BaseActivity {
    /**
     * Page count returned by getCount; index PAGER_NUMBER - 1 reveals the start button.
     * getPagerView and setIndexImageView handle only 0 and 1, so a larger value needs new cases
     * there.
     */
    private static final int PAGER_NUMBER = 2;
    private View page0;
    private View page1;

    private MyViewPagerAdapter adapter;
    /**
     * Package-private because CardScanIntroductionActivity$$ViewInjector assigns them directly.
     */
    ViewPager pager;
    ImageView cardScanIndexImageView;
    Button startCardScanButton;

    private CardScanOperation cardScanOperation;
    /**
     * Pages in position order. instantiateItem appends only when position is at or past the list
     * size, e.g. position 0 on an empty list, then position 1 with one entry. This relies on
     * positions first being requested in increasing order.
     */
    private List<View> viewList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_scan_introduction_activity);
        cardScanOperation = new CardScanOperation(this);
        // Injection follows setContentView so the ids resolve, and precedes initView, which uses
        // the injected views.
        ButterKnife.inject(this);
        viewList = new ArrayList<>();
        initView();
    }

    private void initView() {
        // Hidden until the last page is selected. Once shown, it stays visible when the user pages
        // back.
        startCardScanButton.setVisibility(View.INVISIBLE);
        startCardScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardScanOperation.startCardScan(CardScanIntroductionActivity.this);
            }
        });
        adapter = new MyViewPagerAdapter();
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    setIndexImageView(position);
                    if (position == PAGER_NUMBER - 1 && startCardScanButton.getVisibility() != View.VISIBLE) {
                        startCardScanButton.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Positions other than 0 and 1 leave the current image unchanged.
     */
    private void setIndexImageView(int position) {
        switch (position) {
            case 0:
                cardScanIndexImageView.setImageResource(R.drawable.card_scan_index1);
                break;
            case 1:
                cardScanIndexImageView.setImageResource(R.drawable.card_scan_index2);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates each page on first request and keeps it in page0 or page1. Any other position
     * returns null.
     */
    private View getPagerView(int position) {
        View view = null;
        if (position == 0) {
            if (page0 == null) {
                page0 = LayoutInflater.from(this).inflate(R.layout.card_scan_introduction_page0, null);
            }
            view = page0;

        } else if (position == 1) {
            if (page1 == null) {
                page1 = LayoutInflater.from(this).inflate(R.layout.card_scan_introduction_page1, null);
            }
            view = page1;
        }
        return view;
    }

    /**
     * An Event.ReTakePhoto event, matched ignoring case, reopens the camera. Null events and null
     * names are ignored.
     */
    public void onEvent(Event event) {
        if (event != null) {
            String actionName = event.getName();
            if (actionName != null && actionName.equalsIgnoreCase("Event.ReTakePhoto")) {
                cardScanOperation.openCamera(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        Application.getAccountPreferences().setCardScanIntroShowing(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 10001 is handled. The picture path comes from
        // the temporary camera path in Preferences, not from the returned Intent.
        if (resultCode == RESULT_OK && requestCode == 10001) {
            gotoCardScan(Preferences.getInstance(this).getTempCameraPic());
            finish();
        }
    }

    private void gotoCardScan(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("fileName", filePath);
        startActivity(CardScanManagerActivity.class, bundle);
    }

    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. It stays in viewList, so instantiateItem can add the same
            // view again.
            container.removeView(viewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position >= viewList.size()) {
                view = getPagerView(position);
                viewList.add(view);
            } else {
                view = viewList.get(position); // 获取已经创建的view
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public int getCount() {
            return PAGER_NUMBER;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity comparison matches a
            // page to its key.
            return arg0 == arg1;
        }
    }
}

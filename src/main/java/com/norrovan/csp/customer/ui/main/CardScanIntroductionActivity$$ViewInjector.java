/*
 * Binds the three view fields of CardScanIntroductionActivity to their layout views by id, and
 * clears them again.
 */
package com.norrovan.csp.customer.ui.main;

import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

/**
 * <p><b>
 * CardScanIntroductionActivity$$ViewInjector
 * </b></p> <p>
 * 名片扫描 引导页
 * </p>
 */
public class CardScanIntroductionActivity$$ViewInjector {
    /**
     * Each lookup goes through findRequiredView, so a missing id fails here with the field name in
     * the message instead of leaving a null field.
     */
    public static void inject(ButterKnife.Finder finder, final CardScanIntroductionActivity target, Object source) {
        target.pager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'pager'");
        target.cardScanIndexImageView = (ImageView) finder.findRequiredView(source, R.id.cardScanIndexImageView, "field 'cardScanIndexImageView'");
        target.startCardScanButton = (Button) finder.findRequiredView(source, R.id.startCardScanButton, "field 'startCardScanButton'");
    }

    /**
     * Drops the view references so the activity no longer holds them.
     */
    public static void reset(CardScanIntroductionActivity target) {
        target.pager = null;
        target.cardScanIndexImageView = null;
        target.startCardScanButton = null;
    }
}

/*
 * A screen-wide duration dialog anchored to the bottom and assembled by Builder. buildDialog puts
 * a DurationTagTime preset grid and a DurationScrollTime wheel picker on a two-page ViewPager,
 * with a PageIndex dot row below. A preset with a non-zero value dismisses the dialog and goes to
 * the Builder's listener, while 0 moves to the wheel page. On the wheel page the OK button appears
 * and reports the wheels' seconds and caption. The wheels are filled 500 ms after the build by a
 * Handler.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;

import java.util.ArrayList;
import java.util.List;

public class DurationTimeDialog extends Dialog {
    public DurationTimeDialog(Context context, int theme) {
        super(context, theme);
    }
    public static class Builder {
        private Context context;

        private SelectListener listener;

        public Builder setSelectListener(SelectListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public DurationTimeDialog create() {
            return buildDialog(null);
        }

        /**
         * This method's parameter shares the name listener with the Builder's field, so the code
         * reaches the field as Builder.this.listener.
         */
        public DurationTimeDialog buildDialog(DialogInterface.OnDismissListener listener) {
            LayoutInflater inflater =(LayoutInflater) LayoutInflater.from(context);
            final DurationTimeDialog dialog = new DurationTimeDialog(
                    context, R.style.popwindow_dialog);
            View layout = inflater.inflate(R.layout.duration_time_dialog, null);
            final DurationTagTime tagView = new DurationTagTime(context);
            final DurationScrollTime scrollView = new DurationScrollTime(context);
            List<View> views = new ArrayList<>();
            // The order matters: page 0 is the preset grid and page 1 the wheels, which
            // setCurrentItem(1) and onPageSelected below rely on.
            views.add(tagView);
            views.add(scrollView);
            MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(views);
            final ViewHolder holder=new ViewHolder(layout);
            holder.pager.setAdapter(pagerAdapter);
            // This must follow setAdapter because PageIndex reads the adapter's count to make its
            // dots.
            holder.pageIndex.setViewPager(holder.pager);
            //=====================================事件监听=======================================
            tagView.setSelectListener(new SelectListener() {
                @Override
                public void onSelect(long seconds, String caption) {
                    // A preset that converts to 0 switches to the wheel page and keeps the dialog
                    // open.
                    if (seconds==0){
                        holder.pager.setCurrentItem(1);//滑动到第二页面
                    }else{
                        dialog.dismiss();
                        if (Builder.this.listener != null) {
                            Builder.this.listener.onSelect(seconds, caption);
                        }
                    }
                }
            });
            holder.cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Hidden on the preset page, where a tap on a preset already completes the choice;
            // onPageSelected shows it on page 1.
            holder.okButton.setVisibility(View.INVISIBLE);
            holder.okButton.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    if (Builder.this.listener != null) {
                        long time=scrollView.getSelectTime();
                        Builder.this.listener.onSelect(time, scrollView.getSelectCaption());

                    }
                }
            });
            // The no-argument Handler binds to the calling thread's Looper, so buildDialog must
            // run on such a thread, usually the main one. The delayed setupWheels is ignored if
            // the wheels are already loaded.
            Handler handler=new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.setupWheels();
                }
            },500);

            // This replaces the listener that PageIndex.setViewPager installed, so the dots are
            // updated here through highlightPage.
            holder.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (i==0){
                        holder.okButton.setVisibility(View.INVISIBLE);
                    }else{
                        holder.okButton.setVisibility(View.VISIBLE);
                    }
                    holder.pageIndex.highlightPage(i);
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            Window dialogWindow = dialog.getWindow();
            dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
            // The context must be an Activity, or this cast throws.
            Display d = ((Activity) context).getWindowManager()
                    .getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();// 获取对话框当前的参数值
            lp.width = d.getWidth(); // 宽度为屏幕的宽
            dialogWindow.setAttributes(lp);
            dialog.setContentView(layout);
            return dialog;
        }
        static class ViewHolder {
            TextView cancelButton;
            TextView okButton;
            RelativeLayout toolbar;
            ViewPager pager;
            PageIndex pageIndex;


            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Serves a fixed list of views as pages. instantiateItem adds a page's view to the container
     * and returns that same view as its key, isViewFromObject compares by identity, and
     * destroyItem removes the view again.
     */
    static class MyViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public MyViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object arg1) {
            return view == arg1;
        }

    }

}

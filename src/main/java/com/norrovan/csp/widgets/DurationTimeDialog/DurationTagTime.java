/*
 * A grid of preset durations. init inflates the grid, attaches a MyAdapter and fills it with eight
 * half-hour steps, from 30 minutes to 4 hours, followed by an entry keyed "other". Each row's
 * click converts the tag key with Utils.toLong and passes it, with the title, to the listener from
 * setSelectListener. The listener is read at click time, so it can be set after construction.
 */
package com.norrovan.csp.widgets.DurationTimeDialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.tagview.Tag;

import java.util.ArrayList;
import java.util.List;

public class DurationTagTime extends LinearLayout {
    static class ViewHolder {
        GridView timeList;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
    class MyAdapter extends BaseAdapter{

        class ViewHolder {
            TextView item;
            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
        /**
         * The adapter owns this list; setTags copies the given entries into it rather than keeping
         * the caller's list.
         */
        List<Tag> tags=new ArrayList<>();

        public void setTags(List<Tag> tags) {
            this.tags.clear();
            this.tags.addAll(tags);
            // Without this notification the grid would keep showing the old count and rows.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder userHolder;
            // Rows are recycled: a new row is inflated and given a holder only when none is passed
            // in, and otherwise the holder saved in the view's tag is reused.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.duration_tag_time_item, null);
                userHolder = new ViewHolder(convertView);
                convertView.setTag(userHolder);
            } else {
                userHolder = (ViewHolder) convertView.getTag();
            }
            Tag tag=tags.get(position);

            userHolder.item.setText(tag.title);
            // The click handler reads the Tag from the clicked view rather than capturing a
            // variable, so a recycled row always reports the entry it currently shows.
            userHolder.item.setTag(tag);
            userHolder.item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no listener is set, a click has no effect.
                    if (listener!=null){
                        Tag tag=(Tag)v.getTag();
                        listener.onSelect(Utils.toLong(tag.key),tag.getTitle());
                    }
                }
            });

            return convertView;
        }


    }
    /**
     * Assigned in init and used by MyAdapter.getView to inflate rows.
     */
    private LayoutInflater inflater;
    private Context context;
    private SelectListener listener;
    public void setSelectListener(SelectListener listener){
        this.listener=listener;
    }
    public DurationTagTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DurationTagTime(Context context) {
        super(context);
        init(context);
    }

    public DurationTagTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        View body = inflater.inflate(R.layout.duration_tag_time_view, this);

        ViewHolder holder = new ViewHolder(body);
        MyAdapter adapter = new MyAdapter();
        holder.timeList.setAdapter(adapter);


        List<Tag> tags = new ArrayList<>();
        for(int i=0;i<=7;i++){
            // i = 0 gives 1800 s ("0.5小时"), i = 1 gives 3600 ("1小时"), and i = 7 gives 14400
            // ("4小时").
            long seconds=i*1800+30*60;
            String key=String.valueOf(seconds);
            String title=formatDuration(seconds);
            tags.add(new Tag(key, title));
        }

        tags.add(new Tag("other", "其他时长"));
        adapter.setTags(tags);
    }

    /**
     * 5400 s gives hours 1.5, h 1 and a fraction of 0.5, so it prints "1.5小时". 7200 s gives 2.0
     * with no fraction, so it prints "2小时" through the int, which avoids "2.0".
     */
    private String formatDuration(long seconds){
        float hours=seconds/3600f;
        int h=(int)(hours/1);
        float m=hours-h;
        if (m==0){
            return h+"小时";
        }else{
            return hours+"小时";
        }
    }
}

/*
 * Lists stored push messages. Each row shows a formatted time, a title, the content, a detail
 * label and an optional picture loaded with Universal Image Loader. setPayloads copies the
 * messages into the adapter's own list. getView recycles rows through a ButterKnife-filled holder
 * and rewrites every field on each bind, so no value carries over from a recycled row. The
 * picture's height is recomputed from the screen width on each bind.
 */
package com.norrovan.csp.customer.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.Payload;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PushMessageHistoryAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private List<Payload> payloads;
    /**
     * Shows loading_image_failed when a picture cannot be loaded, and caches loaded images in
     * memory and on disk.
     */
    DisplayImageOptions imageOptions;

    public PushMessageHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.loading_image_failed)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
    }

    public void setPayloads(List<Payload> datas) {
        // A null argument is ignored, so the current rows stay and no refresh happens. Any other
        // list, even an empty one, replaces them.
        if (datas != null) {
            if (payloads == null) {
                payloads = new ArrayList<Payload>();
            }
            payloads.clear();
            payloads.addAll(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return payloads == null ? 0 : payloads.size();
    }

    @Override
    public Object getItem(int position) {
        return payloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView time;
        TextView title;
        ImageView picture;
        TextView content;
        TextView detailView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row gets its holder from ButterKnife and stores it as the tag. A recycled row
        // reads the holder back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_message_history_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Payload data = payloads.get(position);
        holder.time.setText(Utils.formatTime(data.date));
        // An empty title or content is written as an empty string, so the recycled row's old text
        // is cleared.
        if (!TextUtils.isEmpty(data.title)) {
            holder.title.setText(data.title);
        } else {
            holder.title.setText("");
        }
        if (!TextUtils.isEmpty(data.content)) {
            holder.content.setText(data.content);
        } else {
            holder.content.setText("");
        }

        // An empty commandName clears the recycled row's previous detail text.
        if (!TextUtils.isEmpty(data.commandName)) {
            holder.detailView.setText(data.commandName);
        } else {
            holder.detailView.setText("");
        }

        if (!TextUtils.isEmpty(data.picture)) {
            // a recycled row may have hidden the picture
            holder.picture.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(data.picture, holder.picture, imageOptions, null, null);
        } else {
            holder.picture.setVisibility(View.GONE);
        }

        // The context must be an Activity for this cast, and the picture's layout params must be
        // LinearLayout params. For a 1080-pixel screen where dip2px gives 40 for 20 dip, the
        // height is (1080 - 40) / 2.16 ≈ 481.5, truncated to 481. The height is set even when the
        // picture is hidden.
        int windowWidth = Utils.getScreenWidth((Activity) context);
        float imageHeight = (windowWidth - Utils.dip2px(context, 20)) / 2.16f;
        ((LinearLayout.LayoutParams) holder.picture.getLayoutParams()).height = (int) imageHeight;

        return convertView;
    }

}

/*
 * Feeds a Gallery with wide image previews of attachments, each an ImageView sized to the screen
 * width less 17dp by 148dp and filled asynchronously by Universal Image Loader. The constructor
 * copies the attachment list and measures the screen once; getView picks a local file, a resolved
 * URI or a small-size server URL for each attachment and loads it with the shared display options.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class GalleryImageAdapter extends BaseAdapter {

	private ArrayList<AttachmentV3> attachments = new ArrayList<AttachmentV3>();
	private final Context context;
	private int imageWidth;
	/**
	 * One placeholder covers loading, empty URI and failure; images are cached in memory and on
	 * disk, decoded as RGB_565 at two bytes per pixel, and each load starts after a 100 ms delay.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_img_big)
			.showImageForEmptyUri(R.drawable.default_img_big).showImageOnFail(R.drawable.default_img_big).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();

	public GalleryImageAdapter(final Context context, ArrayList<AttachmentV3> attachments) {
		this.context = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Measured once, so a rotation after construction does not resize the images.
		imageWidth = display.getWidth() - Utils.dip2px(context, 17);

		// Copied into the adapter's own list, so later changes to the caller's list do not show.
		this.attachments.addAll(attachments);
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the attachment.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Size and background are set only on new views; recycled ones keep theirs.
			imageView.setBackgroundColor(context.getResources().getColor(R.color.white));
			imageView.setLayoutParams(new Gallery.LayoutParams(imageWidth, Utils.dip2px(context, 148)));
		} else {
			imageView = (ImageView) convertView;
		}
		// Positions past the list and null attachments return the view unchanged.
		if (position < attachments.size()) {
			AttachmentV3 attachment = attachments.get(position);
			if (attachment != null) {
				String uri = "";
				if (attachment.is_local) {
					uri = "file://" + attachment.localPath;
				} else {
					String fileDir = attachment.fileDir;
					if (!TextUtils.isEmpty(fileDir) && !fileDir.startsWith("http")) {
						uri = attachment.grealUri;
					} else {
						uri = fileDir + ".small." + attachment.fileType;
					}
				}
				// Setting the placeholder first keeps a recycled view from showing the previous
				// attachment while the new one loads.
				imageView.setImageResource(R.drawable.default_img_big);
				ImageViewAware aware = new ImageViewAware(imageView, false);
				ImageLoader.getInstance().displayImage(uri, aware, displayOptions);
			}
		}
		return imageView;
	}
}

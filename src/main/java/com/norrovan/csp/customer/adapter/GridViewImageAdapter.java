/*
 * Shows attachment thumbnails in a grid, each cell holding the image plus an upload progress bar
 * and error text. The constructor copies the list and builds the image options; getView resolves
 * each attachment to a URI, sets the upload indicators from uploadStatus and starts an
 * asynchronous load with Universal Image Loader. A holder kept in each cell's tag avoids repeated
 * view lookups.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class GridViewImageAdapter extends BaseAdapter {

	private ArrayList<AttachmentV3> attachments = new ArrayList<AttachmentV3>();
	private final Context context;
	private DisplayImageOptions displayOptions;

	public GridViewImageAdapter(final Context context, ArrayList<AttachmentV3> attachments) {
		this.context = context;
		// A null list leaves the adapter empty instead of failing.
		this.attachments.clear();
		if(attachments != null) {
			this.attachments.addAll(attachments);
		}
		// resetViewBeforeLoading clears a recycled cell's old image before the new load, and
		// IN_SAMPLE_POWER_OF_2 decodes images downsampled by powers of two; images are cached in
		// memory only.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_img_big)
				.showImageOnFail(R.drawable.default_img_big).showImageOnLoading(R.drawable.default_img_big).cacheInMemory(true)
				.resetViewBeforeLoading(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.workrecord_pic_item, null);
			viewHolder = new ViewHolder();
			viewHolder.picView = (ImageView) convertView.findViewById(R.id.pic_ico);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.upload_process);
			viewHolder.errorView = (TextView) convertView.findViewById(R.id.upload_error);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(attachments != null && attachments.size() > 0){
			AttachmentV3 attachment = attachments.get(position);
			// A null attachment leaves the cell as it was, including any earlier image and
			// indicators.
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
				// Each branch sets both indicators so a recycled cell never keeps the other state:
				// uploading shows only the progress bar, a failed upload only the error text, any
				// other status neither.
				if (attachment.uploadStatus == AttachmentV3.UploadStatus.UPLOADING){
					viewHolder.progressBar.setVisibility(View.VISIBLE);
					viewHolder.errorView.setVisibility(View.GONE);
				}else if (attachment.uploadStatus == AttachmentV3.UploadStatus.UPLOAD_ERROR){
					viewHolder.errorView.setVisibility(View.VISIBLE);
					viewHolder.progressBar.setVisibility(View.GONE);
				}else{
					viewHolder.progressBar.setVisibility(View.GONE);
					viewHolder.errorView.setVisibility(View.GONE);
				}

				ImageLoader.getInstance().displayImage(uri, viewHolder.picView, displayOptions, null);
			}
		}
		return convertView;
	}

	private static class ViewHolder{
		ImageView picView;
		ProgressBar progressBar;
		TextView errorView;
	}
}

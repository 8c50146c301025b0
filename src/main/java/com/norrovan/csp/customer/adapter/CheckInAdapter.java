/*
 * Adapter that shows a list of check-in records, each row built from the checkin_list_item layout
 * and filled through a ViewHolder. getView inflates a row or reuses one, then bindItem fills it:
 * bindDate sets the day, the time and the month header, bindOwner sets the owner's name and
 * avatar, and bindImage loads the first attachment picture. Month sections live in three maps that
 * only gain entries as rows are bound, so section numbers follow the order in which rows are first
 * shown. clearCaches is the only call that empties those maps. Tapping the customer area opens the
 * customer detail screen.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CheckInListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.ui.other.CustomerDetailActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerEmptyHeadTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckInAdapter extends BaseAdapter {

	/**
	 * Formats both the date and the current time as four-digit years in the default time zone and
	 * compares the two strings.
	 */
	private static boolean isThisYear(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
		Date today = Calendar.getInstance().getTime();
		return dateFormat.format(date).equals(dateFormat.format(today));
		
	}

	public CheckInAdapter(Context ctx) {
		this.context = ctx;
		this.inflater = LayoutInflater.from(ctx);
		contactHeadOperation = new ContactHeadOperation(ctx);
	}

	private final LayoutInflater inflater;
	private final Context context;
	private final ContactHeadOperation contactHeadOperation;
	/**
	 * Stays null until the first setItems call, and getCount reports 0 while it is null.
	 */
	private List<CheckInListItem> items;
	/**
	 * The same placeholder drawable is shown while loading, for an empty URI and on failure.
	 * Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per pixel
	 * instead of the 4 bytes of ARGB_8888. Each load starts after a 100 ms delay.
	 */
	private final DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img_big)
			.showImageForEmptyUri(R.drawable.default_img_big)
			.showImageOnFail(R.drawable.default_img_big).cacheInMemory(true).cacheOnDisk(true)
			.displayer(new SimpleBitmapDisplayer()).bitmapConfig(Bitmap.Config.RGB_565)
			.delayBeforeLoading(100).build();

	/**
	 * Empties the three section maps but does not call notifyDataSetChanged, so the headers are
	 * rebuilt only as rows are bound again.
	 */
	public void clearCaches(){
		sectionLabels.clear();
		sectionIndexes.clear();
		sectionFirstPositions.clear();
	} 
	/**
	 * Copies the given list into the adapter's own list, so later changes to the caller's list are
	 * not seen. A null argument keeps the current contents, but still notifies; a first call with
	 * null leaves an empty list.
	 */
	public void setItems(List<CheckInListItem> items) {
		if (this.items == null) {
			this.items = new ArrayList<CheckInListItem>();
		}
		if (items != null) {
			this.items.clear();
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws if items is still null or the position is out of range.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * sectionLabels maps a section number to its month label, and numbers are given as 0, 1, 2 in
	 * the order labels first appear. sectionIndexes maps a row position to its section.
	 * sectionFirstPositions maps a section to the first position bound for it.
	 */
	private final Map<Integer, String> sectionLabels = new HashMap<Integer, String>();
	private final Map<Integer, Integer> sectionIndexes = new HashMap<Integer, Integer>();
	private final Map<Integer, Integer> sectionFirstPositions = new HashMap<Integer, Integer>();

	public String getSectionLabel(int section) {
		
		// Returns "" only when no section exists yet; a section number that has no label gives
		// null.
		return (sectionLabels.size() == 0) ? "" : sectionLabels.get(section);
	}

	/**
	 * A section past the last one is clamped to the last recorded section. Keys run from 0 without
	 * gaps, so size - 1 is the last one: with 3 sections, asking for section 5 returns the first
	 * position of section 2.
	 */
	public int getSectionFirstPosition(int section) {
		return (sectionFirstPositions.size() == 0) ? 0 
				:(section >= sectionFirstPositions.size() ? sectionFirstPositions
						.get(sectionFirstPositions.size() - 1) :sectionFirstPositions.get(section));
	}

	/**
	 * The position must already be recorded when the map is not empty; bindDate records it before
	 * it calls this method.
	 */
	public int getSectionIndex(int position) {
		return (sectionIndexes.size() == 0) ? 0 : sectionIndexes.get(position);
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder tag = null;
		// Captured before convertView is replaced, so only freshly inflated rows get the layout
		// listener.
		final boolean isNewView = convertView == null;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.checkin_list_item, null);
			tag = new ViewHolder(convertView);
			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}
		bindItem(position, tag);
		final ViewHolder finalTag = tag;
		// The listener is added once, when the row view is first inflated. It stretches the split
		// line to the row's full height at a width of 2 px.
		if (isNewView) convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int cLeft = finalTag.splitLine.getLeft();
				int cTop = finalTag.splitLine.getTop();
				// Keeps the line's current left and top, and adds the row's full height from
				// bottom - top to that top.
				finalTag.splitLine.layout(cLeft, cTop, cLeft + 2, cTop + bottom - top);
			}
		});
		return convertView;
	}



	private void bindDate(int position, ViewHolder holder) {

		CheckInListItem item = items.get(position);
		// The label is one month of the current year, or a year and month, so equal labels group
		// rows into one section.
		String label = formatMonthLabel(item.checkinTime);
		Log.d("theGroup", label);
		// A label not seen before opens the next section. For example, the first row of the third
		// distinct month gets section 2 and records this position as that section's first row.
		if (!this.sectionLabels.containsValue(label)) {
			int sectionIndex = this.sectionLabels.size();
			this.sectionLabels.put(sectionIndex, label);
			holder.dateView.setVisibility(View.VISIBLE);
			holder.dateView.setText(label);
			this.sectionFirstPositions.put(sectionIndex, position);
		}
		if(!this.sectionIndexes.containsKey(position)){
			// Assigns the section recorded for this row's label.
			int sectionIndex = 0;
			// Labels are unique because they are added only when absent, so at most one entry
			// matches. If none matches, the section stays 0.
			for (Map.Entry<Integer, String> entry : this.sectionLabels.entrySet()) {
				if (label.equals(entry.getValue())) {
					sectionIndex = entry.getKey();
				}
			}
			this.sectionIndexes.put(position, sectionIndex);
		}

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(item.checkinTime);
		// Today shows the single character 今 and yesterday shows 昨. Any other day shows a
		// two-digit day of the month with its weekday, so the 5th becomes "05".
		if (isToday(c.getTime())) {
			holder.todayView.setVisibility(View.VISIBLE);
			holder.todayView.setText("今");
			holder.dateDetailView.setVisibility(View.GONE);
		} else if (isYesterday(c.getTime())) {
			holder.todayView.setVisibility(View.VISIBLE);
			holder.todayView.setText("昨");
			holder.dateDetailView.setVisibility(View.GONE);
		} else {
			holder.dateDetailView.setVisibility(View.VISIBLE);
			holder.todayView.setVisibility(View.GONE);

			String dayDetailStr = "" + c.get(Calendar.DAY_OF_MONTH);
			if (dayDetailStr.length() == 1) {
				dayDetailStr = "0" + dayDetailStr;
			}
			holder.dayDetail.setText(dayDetailStr);
			String weekDay = Utils.getWeekDay(c.getTime());
			holder.weekDetail.setText(weekDay);
		}
		// Uses the 24-hour clock, so 2:07 pm shows as 14:07.
		SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
		holder.timeView.setText(formater.format(c.getTime()));
		
		// Shows the header only on the first row recorded for the section, for example row 0 of
		// rows 0 to 4 in one month. This also hides it on reused rows that showed it before.
		int section = getSectionIndex(position);
		Log.d("aaa", "section:" + section);
		holder.dateView.setText(getSectionLabel(section));
		holder.dateView.setVisibility(position == getSectionFirstPosition(section) ? View.VISIBLE : View.GONE);

	}

	private boolean isToday(Date date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date today = Calendar.getInstance().getTime();
		return dateFormat.format(date).equals(dateFormat.format(today));
	}

	private boolean isYesterday(Date cityDate) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String cityDateStr = dateFormat.format(cityDate);

		Calendar c = Calendar.getInstance();
		// Calendar.add rolls across month and year boundaries, so on the first of a month the
		// result is the previous month's last day.
		c.add(Calendar.DATE, -1);
		String dateStr = dateFormat.format(c.getTime());
		return cityDateStr.equals(dateStr);
	}

	/**
	 * Calendar.MONTH counts from 0, so 1 is added. In the current year March gives "3月". Other
	 * years give the year, a slash and the month without padding.
	 */
	public static String formatMonthLabel(long time) {
		StringBuilder sb = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		if (isThisYear(calendar.getTime())) {
			sb.append(calendar.get(Calendar.MONTH) + 1);
			sb.append("月");
		} else {
			sb.append(calendar.get(Calendar.YEAR));
			sb.append("/");
			sb.append(calendar.get(Calendar.MONTH) + 1);
		}
		return sb.toString();
	}

	/**
	 * The fields are package-private so the injector can assign them, and they are filled once per
	 * inflated row in the constructor.
	 */
	static class ViewHolder {
		TextView dateView;
		TextView customerNameView;
		TextView checkInContentView;
		TextView todayView;
		TextView dayDetail;
		TextView weekDetail;
		LinearLayout dateDetailView;
		RelativeLayout dayView;
		ImageView headImg;
		CustomerEmptyHeadTextView firstNameView;
		RelativeLayout headView;
		TextView nameView;
		TextView tagView;
		RelativeLayout nameViewLayout;
		View splitLine;
		TextView addressView;
		TextView timeView;
		ImageView checkInImg;
		RelativeLayout customerView;
		TextView customerPrivilegeView;
		ImageView errorIco;
		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

	private void openCustomer(final CheckInListItem item) {
		// Nothing happens when owner is a new, unsaved id. Otherwise the customer is looked up and
		// its id is passed to the detail screen as a long under the key "customer", or a toast
		// says the customer does not exist.
		if (!BaseSaveModel.isNewId(item.owner)) {
			CustomerV3 customer = Utils.getCustomerManager().getCustomer(item.owner,
					null);
			if (customer != null) {
				Bundle bundle = new Bundle();
				bundle.putLong("customer", customer.id);

				Intent intent = new Intent(context, CustomerDetailActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else {
				Utils.showToast(context, "客户不存在！");
			}
		}
	}
	
	private void bindItem(int position, ViewHolder holder) {
		final CheckInListItem item = items.get(position);
		if (item != null) {
			bindDate(position, holder);
			// The customer area is hidden when there is neither a remark nor a sync error. With an
			// owner above 0 and no remark, it shows the sync error together with the privilege
			// label. Otherwise it shows the remark.
			if(TextUtils.isEmpty(item.remark)&&TextUtils.isEmpty(item.syncErrorMsg)){
				holder.customerView.setVisibility(View.GONE);
			}else{
				holder.customerView.setVisibility(View.VISIBLE);
				if(item.owner>0 && TextUtils.isEmpty(item.remark)){
					holder.customerPrivilegeView.setVisibility(View.VISIBLE);
					holder.customerNameView.setText( item.syncErrorMsg);
				}else{
					holder.customerPrivilegeView.setVisibility(View.GONE);
					holder.customerNameView.setText(item.remark);
				}
			}
			

			View.OnClickListener onClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCustomer(item);
				}
			};
			// Set on every bind, so a reused row's listener is replaced and opens the item now
			// shown.
			holder.customerView.setOnClickListener(onClickListener);
			// The item's localId is passed as the owner key for the user lookup.
			bindOwner(item.localId, holder);
			holder.addressView.setVisibility(View.VISIBLE);
			
			if (!TextUtils.isEmpty(item.customerName)) {
				// Only the text before the first "^^" is shown, so "A^^B" shows "A".
				if (item.customerName.contains("^^")) {
					String[] names = item.customerName.split("\\^\\^");
					holder.addressView.setText(names[0]);
				} else {
					holder.addressView.setText(item.customerName);
				}
				holder.addressView.setTextColor(this.context.getResources().getColor(R.color.black));
			} else {
				holder.addressView.setText(this.context.getResources().getString(R.string.check_in_error_caption));
				holder.addressView.setTextColor(this.context.getResources().getColor(R.color.checkin_error_color));

			}
			holder.checkInContentView.setText(item.coordinateNote);

			// The note text is always set, but the view is shown only when the note is not blank
			// after trimming.
			if (item.coordinateNote != null
					&& item.coordinateNote.trim().length() != 0) {
				holder.checkInContentView.setVisibility(View.VISIBLE);
			} else {
				holder.checkInContentView.setVisibility(View.GONE);
			}
			holder.tagView.setText(CheckInListItem.getTagLabel(item.checkinTag));
			bindImage(item, holder);
			// Any non-zero status colours the tag as an error.
			if (item.status != 0) {
				holder.tagView.setTextColor(this.context.getResources().getColor(R.color.checkin_error_color));
			} else {
				holder.tagView.setTextColor(this.context.getResources().getColor(R.color.checkin_normal_color));
			}
			// The error icon appears only when createdDate is non-zero and PrivilegeOperation does
			// not treat the id as a system id.
			if (item.createdDate!=0&&!PrivilegeOperation.isSystemId(item.id)) {
				holder.errorIco.setVisibility(View.VISIBLE);
			} else {
				holder.errorIco.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * When the user is not cached, the name stays empty and the avatar views keep whatever the
	 * reused row showed before.
	 */
	private void bindOwner(long owner, ViewHolder holder) {
		String name = "";
		User user = UserCache.getUser(owner);
		if (user != null) {
	
			// The signed-in account is shown as 我 instead of its own name.
			if(owner == Utils.toLong(Application.getAccountPreferences().getUserId())){
				name = "我";
			} else {
				name = user.name;
			} 
			
			if(TextUtils.isEmpty(user.headPicture)){
				holder.headImg.setVisibility(View.GONE);
				holder.firstNameView.setVisibility(View.VISIBLE);
				// Without a head picture, the first character of the name is shown upper-cased as
				// an initial, so "alice" shows "A".
				holder.firstNameView.setText(TextUtils.isEmpty(name) ? "" : name.substring(0,1).toUpperCase());
			} else {
				holder.headImg.setVisibility(View.VISIBLE);
				holder.firstNameView.setVisibility(View.GONE);
				contactHeadOperation.displayHead(holder.headImg, user.headPicture);
			}
		
		}
		holder.nameView.setText(name);
	}

	private void bindImage(final CheckInListItem item, final ViewHolder holder) {
		String url = "";
		List<AttachmentV3> attachments = item.getAttachments();
		// Only the first attachment's path is used.
		if (attachments != null && attachments.size() > 0) {
			url = attachments.get(0).fileDir;
		}
		if (!TextUtils.isEmpty(url)){
			if(!url.startsWith("http") && !(url.startsWith("file://")) && url.startsWith("/")) {
				url = "file://" + url;
			}
		}
		if (TextUtils.isEmpty(url)) {
			holder.checkInImg.setVisibility(View.GONE);
		} else {
			holder.checkInImg.setVisibility(View.VISIBLE);
			holder.checkInImg.setScaleType(ImageView.ScaleType.FIT_START);
			// Shows the placeholder at once, so a reused row does not keep the previous item's
			// picture while the new one loads.
			holder.checkInImg.setImageResource(R.drawable.default_img_big);
			// retry the same image once if the first load fails
			final String imagePath=url;
			ImageLoadingListener listener = new ImageLoadingListener() {
				@Override
				public void onLoadingFailed(String s, View view,FailReason failReason) {
					// The retry listener does nothing on failure, so each image is tried at most
					// twice.
					ImageLoader.getInstance().displayImage(imagePath, holder.checkInImg,
							imageOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingComplete(String s, View view,Bitmap bitmap) {
									holder.checkInImg.setScaleType(ImageView.ScaleType.FIT_START);
									holder.checkInImg.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadingCancelled(String s, View view) {

								}

								@Override
								public void onLoadingStarted(String s, View view) {

								}

								@Override
								public void onLoadingFailed(String s, View view, FailReason failReason) {

								}
							}, null);
				}

				@Override
				public void onLoadingStarted(String s, View view) {

				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					holder.checkInImg.setScaleType(ImageView.ScaleType.FIT_START);
					holder.checkInImg.setImageBitmap(bitmap);
				}


				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			};

			// The last argument is the progress listener, and none is used.
			ImageLoader.getInstance().displayImage(
					url,
					holder.checkInImg,
					imageOptions,
					listener,
					null);
		}
	}
}

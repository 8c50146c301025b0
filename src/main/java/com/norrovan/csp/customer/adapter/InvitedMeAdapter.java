/*
 * Shows invitations the user has received. Each row has a message naming the inviting organization
 * and the applicant, with both names highlighted, plus one action button. setItems replaces the
 * contents of an owned list, and getView fills a ButterKnife-bound holder. The button calls one of
 * the two ApplyInvitedListener methods, chosen by ouReqStatus. The static highlightText colors
 * every literal occurrence of a string, and getView applies it once for each name.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.services.InvitationInfo;
import com.norrovan.csp.customer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InvitedMeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Created eagerly, so getCount works before any setItems call, and setItems can treat a null
	 * list as empty.
	 */
	private List<InvitationInfo> items = new ArrayList<InvitationInfo>();
	private ApplyInvitedListener listener;

	public InvitedMeAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<InvitationInfo> lst) {
		items.clear();
		if (lst != null) {
			items.addAll(lst);
		}
		notifyDataSetChanged();
	}

	public void setListener(ApplyInvitedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.invitedme_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		// The tag is read in both cases, so a freshly inflated row picks up the holder set just
		// above.
		holder = (ViewHolder) convertView.getTag();
		final InvitationInfo item = (InvitationInfo) items.get(position);
		if (item != null) {
			// An empty organization name is replaced on the item object itself, so the placeholder
			// stays in the shared data and later binds see it as non-empty.
			if(TextUtils.isEmpty(item.orgFullName))
				item.orgFullName = "【未命名企业】";
			// The organization name and the applicant name are passed to the string resource as
			// format arguments, in that order.
			String string = String.format(
					context.getString(R.string.invitedme_content),
					item.orgFullName, item.applyerName);
			CharSequence content = string;
			//处理文字
			if (!TextUtils.isEmpty(item.orgFullName)) {
				content = highlightText(content, item.orgFullName,
						context.getResources().getColor(
								R.color.list_item_title_text_color));
			}
			if(!TextUtils.isEmpty(item.applyerName)){
				content = highlightText(content, item.applyerName,
						context.getResources().getColor(
								R.color.list_item_title_text_color));
			}
			//设置文字
			holder.contentView.setText(content);

			// When ouReqStatus is 0 the button shows the accept label and taps go to
			// onApplyInvited; any other value shows the enter label and taps go to onEntrance. The
			// click handler repeats the same test on the item captured at bind time.
			if (item.ouReqStatus == 0)
				holder.applyButton.setText("接受邀请");
			else
				holder.applyButton.setText("进入客户管家");

			// 人员已满 按钮不可点
			if (item.isFull == true) {
				// When isFull is true the button is disabled, so neither listener method can be
				// reached from that row. The else branch re-enables it for recycled rows.
				holder.applyButton.setEnabled(false);
			} else {
				holder.applyButton.setEnabled(true);
			}

			holder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (item.ouReqStatus == 0) {
						if (null != listener) {
							listener.onApplyInvited(item);
						}
					} else {
						if (null != listener) {
							listener.onEntrance(item);
						}
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Returns a copy of the text with a foreground color span over each match of string. For
	 * example, highlighting "ab" in "xabyab" colors [1,3) and [4,6). Any exception, such as a null
	 * string reaching Pattern.quote, is printed, and the text is returned with whatever spans were
	 * set before it.
	 */
	public static CharSequence highlightText(CharSequence charSequence,
			String string, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
		try {
			ForegroundColorSpan colorSpan = null;
			// 按字面文本匹配
			Pattern pattern = Pattern.compile(Pattern.quote(string));
			Matcher matcher = pattern.matcher(charSequence);
			int start = 0;
			while (matcher.find()) {
				start = matcher.start();
				int end = matcher.end();
				// A new span is needed for each match, because setting an already-attached span
				// object again moves it instead of adding a second one.
				colorSpan = new ForegroundColorSpan(color);
				builder.setSpan(colorSpan, start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the result as a SpannableString built from the builder.
		return new SpannableString(builder);
	}

	public interface ApplyInvitedListener {
		public void onApplyInvited(InvitationInfo item);

		public void onEntrance(InvitationInfo item);
	}

	class ViewHolder {
		TextView contentView;
		Button applyButton;

		ViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}

}

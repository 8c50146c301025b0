/*
 * Shows a list of customer rows, each of which can slide open a toolbar of actions, and at most
 * one row is open at a time. setItems copies the supplied list and redraws. getView reuses
 * recycled rows through ViewHolder, fills them in bindItem, and sets the toolbar height straight
 * from expandedPosition so that recycled rows show the right state. A tap on a row's drop menu
 * closes the open row with an animation and opens the tapped one. Taps on toolbar buttons go to
 * the ToolBarClickListener with a type string and the customer id.
 */
package com.norrovan.csp.customer.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerListItem;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CustomerAidTextView;
import com.norrovan.csp.customer.view.CustomerMainTextView;
import com.norrovan.csp.customer.view.ExpandCollapseAnimation;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * The adapter's own copy of the caller's list. It stays null until the first setItems, and
     * getCount treats that as an empty list.
     */
    private List<CustomerListItem> items;
    /**
     * Holder of the row currently drawn open; the drop-menu click uses it to know which toolbar to
     * animate shut. It is null when no open row is on screen.
     */
    private ViewHolder expandedHolder;
    /**
     * Position of the open row, or -1 when none is open. getView compares each position against it
     * to choose the toolbar height and the arrow image.
     */
    private int expandedPosition = -1;

    /**
     * Open toolbar height before it passes through Utils.dip2px. Expand, collapse and the direct
     * layout in getView all use the same converted value, so the animation end points match the
     * static height.
     */
    private final int toolBarHeight = 70;

    /**
     * Receives toolbar taps. It may stay null, and then every toolbar click is ignored.
     */
    private ToolBarClickListener toolBarClickListener;

    public CustomerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setToolBarClickListener(ToolBarClickListener toolBarClickListener) {
        this.toolBarClickListener = toolBarClickListener;
    }

    /**
     * Replaces the content with a copy of items, so later changes to the caller's list do not show
     * until setItems is called again. A null argument keeps the current content but still closes
     * any open row and redraws: after setItems(listOfFive), setItems(null) still leaves five rows.
     */
    public void setItems(List<CustomerListItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<CustomerListItem>();
        }

        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }

        // Positions refer to the old list, so no row is left open; otherwise the toolbar would
        // open on whatever item now sits at that index.
        expandedPosition = -1;

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Rows are inflated once and then recycled. The holder is kept in the view's tag so that
        // later calls skip the id lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.customer_list_item_new, null);

            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CustomerListItem item = items.get(position);
        bindItem(item, viewHolder);

        final ViewHolder clickHolder = viewHolder;

        // The listener is created anew on every bind so that it captures the current position, not
        // the one the recycled view showed before.
        viewHolder.dropMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the open row, whichever it is, before deciding what to open. Tapping the
                // open row again therefore only closes it. With row 3 open, tapping 3 collapses 3
                // and sets expandedPosition to -1; tapping 5 instead collapses 3 and expands 5.
                collapseToolBar(expandedHolder);
                expandedHolder = null;

                if (expandedPosition != position) {
                    expandedPosition = position;
                    expandToolBar(clickHolder);
                    expandedHolder = clickHolder;
                }else{
                    expandedPosition=-1;
                }
            }
        });

        // Recycled views may be mid-animation or may have been opened for another item, so the
        // state is applied without animation. Clearing the animation drops any rotation or resize
        // held after it ended, and then the height and arrow image are set directly.
        if (expandedPosition == position) {
            expandedHolder = viewHolder;
            viewHolder.toolBar.clearAnimation();
            viewHolder.toolBar.getLayoutParams().height = Utils.dip2px(context, toolBarHeight);
            viewHolder.toolBar.requestLayout();

            viewHolder.dropMenu.clearAnimation();
            viewHolder.dropMenu.setImageResource(R.drawable.up_arrow);
        } else {
            // This view now shows a closed row. Forgetting it stops a later drop-menu tap from
            // collapsing a row that belongs to a different item.
            if (expandedHolder == viewHolder) {
                expandedHolder = null;
            }
            viewHolder.toolBar.clearAnimation();
            viewHolder.toolBar.getLayoutParams().height = 0;
            viewHolder.toolBar.requestLayout();

            viewHolder.dropMenu.clearAnimation();
            viewHolder.dropMenu.setImageResource(R.drawable.down_arrow);
        }

        // Each toolbar listener captures the item bound now, so a tap reports the id of the item
        // on screen, not one from an earlier use of the recycled view.
        viewHolder.callView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("call", item.id);
                }
            }
        });

        viewHolder.newContactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("newContact", item.id);
                }
            }
        });

        viewHolder.newRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("newRecord", item.id);
                }
            }
        });

        viewHolder.newTodoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("newTodo", item.id);
                }
            }
        });

        viewHolder.editCustomerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("editCustomer", item.id);
                }
            }
        });

        viewHolder.addTodoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("newTodo", item.id);
                }
            }
        });

        viewHolder.addRecordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toolBarClickListener != null) {
                    toolBarClickListener.onFunctionClick("newRecord", item.id);
                }
            }
        });

        return convertView;
    }

    /**
     * Reverses expandToolBar. The arrow turns from 180 to 360 degrees about its centre in 100 ms,
     * and the toolbar shrinks from the open height to 0 in 300 ms; both keep their end state. A
     * null holder means nothing is open, and the call then does nothing.
     */
    private void collapseToolBar(final ViewHolder viewHolder) {
        if (viewHolder != null) {
            RotateAnimation animation = new RotateAnimation(180f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);

            animation.setDuration(100);
            animation.setFillEnabled(true);
            animation.setFillAfter(true);
            viewHolder.dropMenu.clearAnimation();
            viewHolder.dropMenu.startAnimation(animation);

            // The toolbar is read from expandedHolder, so this depends on expandedHolder still
            // being set when the call runs. The drop-menu click clears it only after this returns.
            ExpandCollapseAnimation collapseAnimation = new ExpandCollapseAnimation(expandedHolder.toolBar, Utils.dip2px(context, toolBarHeight), 0);
            collapseAnimation.setDuration(300);
            collapseAnimation.setFillEnabled(true);
            collapseAnimation.setFillAfter(true);
            collapseAnimation.setFillBefore(true);

            viewHolder.toolBar.startAnimation(collapseAnimation);
        }
    }

    /**
     * Fills a row from one item. Each optional section is shown only when its source field is
     * non-empty and is hidden otherwise, so a recycled row never keeps a section from the previous
     * item. A null item returns before any change, and the view keeps whatever it last showed.
     */
    private void bindItem(CustomerListItem item, ViewHolder viewHolder) {
        if (item == null)
            return;

        viewHolder.customerName.setText(item.name);

        if (!TextUtils.isEmpty(item.address)) {
            viewHolder.customerStatus.setText(item.address);
            viewHolder.customerStatus.setVisibility(View.VISIBLE);

        } else {
            viewHolder.customerStatus.setVisibility(View.GONE);
        }

        // The record section takes its content from category and its time from owner. When
        // category is empty the section hides and addRecordView shows in its place, so exactly one
        // of the two is visible.
        if (!TextUtils.isEmpty(item.category)) {
            viewHolder.recordView.setVisibility(View.VISIBLE);

            SpannableString content = Utils.buildSpannableContent(context, item.category, "");
            viewHolder.recordContent.setText(content);
            viewHolder.recordTime.setText(Utils.formatRecordTime(item.owner));

            viewHolder.addRecordView.setVisibility(View.GONE);

        } else {
            viewHolder.recordView.setVisibility(View.GONE);

            viewHolder.addRecordView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(item.phone)) {
            viewHolder.todoView.setVisibility(View.VISIBLE);
            viewHolder.todoContent.setText(item.phone);
            viewHolder.todoTime.setText(Utils.formatTodoTime(item.createdDate));

        } else {
            viewHolder.todoView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.simpleSpell)) {
            viewHolder.contactView.setVisibility(View.VISIBLE);
            viewHolder.contactName.setText(item.simpleSpell);

        } else {
            viewHolder.contactView.setVisibility(View.GONE);
        }

        // The error icon shows only when version is non-zero and PrivilegeOperation.isSystemId(id)
        // is false. For example, version 2 on a non-system id shows it, and version 0 hides it
        // whatever the id.
        if (item.version == 0
                || PrivilegeOperation.isSystemId(item.id)) {
            viewHolder.errorIco.setVisibility(View.GONE);
        } else {
            viewHolder.errorIco.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arrow turns from 0 to 180 degrees and the toolbar grows from 0 to the open height. With
     * fillAfter both stay in their final state until getView or collapseToolBar clears or replaces
     * the animation.
     */
    private void expandToolBar(final ViewHolder viewHolder) {
        RotateAnimation animation = new RotateAnimation(0, 180f, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(100);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        viewHolder.dropMenu.clearAnimation();
        viewHolder.dropMenu.startAnimation(animation);

        ExpandCollapseAnimation expandAnimation = new ExpandCollapseAnimation(viewHolder.toolBar, 0, Utils.dip2px(context, toolBarHeight));
        expandAnimation.setDuration(300);
        expandAnimation.setFillEnabled(true);
        expandAnimation.setFillAfter(true);
        expandAnimation.setFillBefore(true);

        viewHolder.toolBar.startAnimation(expandAnimation);
    }

    /**
     * Cached child views of one row, bound by ButterKnife.inject in the constructor. Every id must
     * exist in R.layout.customer_list_item_new, or the constructor fails.
     */
    static class ViewHolder {
        @InjectView(R.id.customer_name)
        CustomerMainTextView customerName;
        @InjectView(R.id.drop_menu)
        ImageView dropMenu;
        @InjectView(R.id.customer_status)
        TextView customerStatus;
        @InjectView(R.id.contact_ico)
        ImageView contactIco;
        @InjectView(R.id.contact_name)
        CustomerAidTextView contactName;
        @InjectView(R.id.contact_view)
        View contactView;
        @InjectView(R.id.record_ico)
        ImageView recordIco;
        @InjectView(R.id.record_time)
        CustomerAidTextView recordTime;
        @InjectView(R.id.record_content)
        CustomerMainTextView recordContent;
        @InjectView(R.id.record_view)
        View recordView;
        @InjectView(R.id.todo_ico)
        ImageView todoIco;
        @InjectView(R.id.todo_time)
        CustomerAidTextView todoTime;
        @InjectView(R.id.todo_content)
        CustomerMainTextView todoContent;
        @InjectView(R.id.todo_view)
        View todoView;
        @InjectView(R.id.toolbar)
        View toolBar;
        @InjectView(R.id.call_view)
        View callView;
        @InjectView(R.id.new_contact_view)
        View newContactView;
        @InjectView(R.id.new_record_view)
        View newRecordView;
        @InjectView(R.id.new_todo_view)
        View newTodoView;
        @InjectView(R.id.edit_customer_view)
        View editCustomerView;
        @InjectView(R.id.add_todo_view)
        View addTodoView;
        @InjectView(R.id.add_record_view)
        View addRecordView;
        @InjectView(R.id.error_ico)
        View errorIco;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

    /**
     * type is one of "call", "newContact", "newRecord", "newTodo" or "editCustomer", and
     * customerId is the id of the row's item.
     */
    public interface ToolBarClickListener {
        public void onFunctionClick(String type, long customerId);
    }
}

/*
 * Renders a customer's fields in a read-only FlexForm. setCustomer stores the customer and calls
 * bindData, which rebuilds the form sections from the stored "customerView" layouts, or from a
 * bundled JSON asset when none are stored. It then fills in values from the customer and overrides
 * the owner, creator and modified-time fields with resolved names and a formatted date. When
 * grantids lists users the customer is shared with, the owner field is moved and its caption and
 * value include the shared names. Route and delete clicks are passed on to single listeners.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.datadesc.Layout;
import com.norrovan.csp.customer.logical.LayoutOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerDetailView extends View {

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	private final Context mCtx;

	private final LayoutInflater mInflater;

	private View view;

	private RouteClickListener routeClickListener;
	
	private OnDeleteClickListener deleteListner;


	/**
	 * Holds one listener, replacing any earlier one; the same goes for the delete listener.
	 */
	public void addRouteClickListener(RouteClickListener listener) {
		this.routeClickListener = listener;
	}
	
	public void addDeleteClickListener(OnDeleteClickListener listener) {
		this.deleteListner = listener;
	}

	private FlexForm dynamicLayout;
	
	private View deleteView;
	private CustomerV3 mCustomer;

	public void setCustomer(CustomerV3 mCustomer) {
		this.mCustomer = mCustomer;
		bindData();
	}

	public CustomerDetailView(Context context) {
		super(context);
		mCtx = context;
		mInflater = LayoutInflater.from(mCtx);
		view = mInflater.inflate(R.layout.customer_detail, null);
		initViews(view);
	}

	/**
	 * The asset is read on every call, but it is parsed only when the stored list is null or
	 * empty. Sections are cleared first so repeated bindData calls don't stack up copies, and
	 * setupView runs even with no layout, leaving an empty form.
	 */
	private void initLayout() {
		String contents = Utils.readAsset(mCtx, "layout/customerView.json");
		LayoutOperation operation = new LayoutOperation(mCtx);
		List<Layout> layout = operation.getLayouts("customerView");
		if (layout == null || layout.size() == 0) {
			layout = operation.parseLayouts("Customer", contents);
		}

		dynamicLayout.clearSections();

		if (layout != null) {
			// Reordering changes the attribute lists in place before the sections are built, so
			// the form follows the new order.
			reSetOwnerPosition(layout);
			for (int i = 0; i <= layout.size() - 1; i++) {
				Layout layoutItem = layout.get(i);
				this.dynamicLayout.createSection(layoutItem.getGroupName());
				List<FlexForm.Attribute> list = layoutItem.getAttributes();
				for (int j = 0; j <= list.size() - 1; j++) {
					this.dynamicLayout.addAttribute(layoutItem.getGroupName(),
							(FlexForm.Attribute) list.get(j));
				}
			}
		}
		this.dynamicLayout.setupView();
	}
	
	public interface RouteClickListener {

		public void onRouteClick();
		
	}
	
	public interface OnDeleteClickListener{
		
		public void onDeleteClick();
	}
	
	/**
	 * When the customer is shared, the first "owner" attribute found moves to index 3 of its
	 * group, or to the end if the group has 3 or fewer entries. The attribute is removed from its
	 * original index first and then inserted at its new position.
	 */
	private void reSetOwnerPosition(List<Layout> layout){
		boolean isShared =false;
		List<Long> shareIds = getShareUserIds();
		if(shareIds !=null && shareIds.size()>0){
			isShared = true;
		}
		if(isShared){
			// Example: [a, b, owner, c, d] becomes [a, b, c, d] after removal, and with 4 left the
			// owner goes to index 3, giving [a, b, c, owner, d]. [owner, a] leaves [a], so the
			// owner is appended.
			outer:for(int i = 0; i <= layout.size()-1; i++){
				List<FlexForm.Attribute> attributes = layout.get(i).getAttributes();
				for(int j = 0 ;j <= attributes.size()-1; j++){
					if(attributes.get(j).name.equalsIgnoreCase("owner")){
						FlexForm.Attribute ownerAttr = attributes.remove(j);
						if(attributes.size()>=3){
							attributes.add(3, ownerAttr);
						}else{
							attributes.add(ownerAttr);
						}
						break outer;
					}
				}
			}
		}
	}
	
	private void initViews(View view) {
		dynamicLayout = (FlexForm) view
				.findViewById(R.id.customer_detail_DynamicLayout);
		dynamicLayout.setMode(FlexForm.MODE.VIEW);
		
		
		deleteView = view.findViewById(R.id.delete_customer_view);
		
		dynamicLayout.setMode(FlexForm.MODE.VIEW);
		dynamicLayout
				.setRelationShipListener(new FlexForm.RelationShipListener() {

					@Override
					public void onRelationShipListener(
							FlexForm.Attribute attribute) {
					}
				});
		// The form's route click is forwarded only when a listener has been set.
		dynamicLayout
				.setRouteClickListener(new FlexForm.RouteClickListener() {

					public void onRouteClick() {
						if (null != CustomerDetailView.this.routeClickListener) {
							CustomerDetailView.this.routeClickListener
									.onRouteClick();
						}
					}
				});
		
		
		deleteView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != deleteListner){
					deleteListner.onDeleteClick();
				}
			}
		});
		
		
	}
	
	
	/**
	 * TextUtils.isEmpty also covers a null grantids, which returns null. Callers reach this only
	 * after bindData has checked that mCustomer is non-null.
	 */
	private List<Long> getShareUserIds(){
		if(!TextUtils.isEmpty(mCustomer.grantids)){
			return Utils.parseList(mCustomer.grantids, Long.class);
		}
		return null;
	}

	public void bindData() {
		if (mCustomer != null) {
			initLayout();

			// The generic value map is applied first, so the owner, createdBy and modifiedTime
			// values set below replace its entries.
			Map<String, Object> value = Utils.toValueMap(mCustomer);

			dynamicLayout.setValue(value);

			User owner = Utils.getDataManager().getUser(mCustomer.owner);
			if (null != owner) {
				// The map stores the owner's id and name as the field's value object, next to the
				// displayed text.
				HashMap<String, Object> ownerMap = new HashMap<String, Object>();
				ownerMap.put("id", owner.userId);
				ownerMap.put("name", owner.name);
				dynamicLayout.setValue("owner", owner.name);
				dynamicLayout.setValueObject("owner", ownerMap);
				// is shared
				List<Long> shareIds = getShareUserIds();
				boolean isShared = false;
				if (shareIds != null && shareIds.size() > 0) {
					isShared = true;
				}
				if (isShared) {
					String shareNames = getSharedName(shareIds);
					// The value becomes the owner name followed by the shared names, with three
					// spaces between them: owner A shared with B and C gives "A   B   C".
					dynamicLayout.setCaption("owner", "负责人、共享人");
					dynamicLayout.setValue("owner", owner.name + "   "
							+ shareNames);
				} else {
					dynamicLayout.setCaption("owner", "业务员");
				}
			}

			User createdBy = Utils.getDataManager().getUser(mCustomer.createdBy);
			if (null != createdBy) {
				dynamicLayout.setValue("createdBy", createdBy.name);
			}
			// lastModifiedDate is treated as epoch milliseconds and formatted in the device's
			// default time zone; on failure the trace is printed and the field keeps its mapped
			// value.
			try {
				long time = mCustomer.lastModifiedDate;
				Date date = new Date(time);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				dynamicLayout.setValue("modifiedTime",
						simpleDateFormat.format(date));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The delete row appears only when the current privilege allows managing this
			// customer.
			if(PrivilegeOperation.getInstance().canManageEntity(mCustomer.privilege, mCustomer.id)){
				deleteView.setVisibility(View.VISIBLE);
			}else{
				deleteView.setVisibility(View.GONE);
			}
			
		}

	}

	/**
	 * Joins cached user names with three spaces. Ids the cache does not return are left out, and a
	 * null list gives an empty string.
	 */
	private String getSharedName(List<Long> shareIds) {
		String result = "";
		if (shareIds == null) {
			return result;
		}
		StringBuilder builder = new StringBuilder();
		List<User> users = UserCache.getUsers(shareIds);

		if(null != users){
			for(int i = 0;i <= users.size()-1;i++){
				if(builder.length()>0){
					builder.append("   ");
				}
				builder.append(users.get(i).name);
			}
		}
		return builder.toString();
	}

}

/*
 * Builds the detail page for one contact: it inflates a layout, fills a FlexForm in view mode with
 * attribute rows and binds the contact's values into them. The constructor creates the form and
 * its rows once; setContactMap can run many times to rebind values. Rows come from the
 * "contactView" entity layouts, or from the bundled JSON template when none are returned. The
 * hosting activity puts getView() into its pager and registers the route and delete callbacks,
 * while a click on the customer row opens the customer detail screen from here.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ContactV3;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.IDNameObject;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.datadesc.Layout;
import com.norrovan.csp.customer.logical.LayoutOperation;
import com.norrovan.csp.customer.logical.PrivilegeOperation;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.widgets.flexform.FlexForm;

import java.util.List;
import java.util.Map;

/**
 * Extends View but is not itself shown; the inflated layout returned by getView is what goes on
 * screen.
 */
public class ContactDetailView extends View {

    private final Context mContext;
    private final View view;
    private FlexForm dynamicLayout;
    private View deleteView;

    private RouteClickListener routeClickListener;
    private OnDeleteClickListener deleteListener;

    /**
     * Null until setContactMap; bindData does nothing while it is null.
     */
    private ContactV3 mContact;

    /**
     * @param listener the deleteListener to set
     */
    public void addDeleteListener(OnDeleteClickListener listener) {
        deleteListener = listener;
    }

    public void addRouteClickListener(RouteClickListener listener) {
        routeClickListener = listener;
    }

    public ContactDetailView(Context context) {
        super(context);
        mContext = context;
        // Inflated without a parent so the pager adapter can add it to its container later.
        view = LayoutInflater.from(context).inflate(R.layout.cus_contact_deatail_pager, null, false);
        view.setBackgroundColor(Color.WHITE);

        initViews(view);
        initLayout();
    }

    public View getView() {
        return view;
    }

    public void setContactMap(ContactV3 contact) {
        this.mContact = contact;
        bindData();
    }

    private void initLayout() {

        // The template is read every time, even when the entity layouts make it unused.
        String jsonString = Utils.readAssetFile(mContext, "layout/contactDetail.json");
        LayoutOperation layoutOp = new LayoutOperation(mContext);
        List<Layout> layouts = layoutOp.buildLayoutsForEntity("contactView");
        // An empty list counts the same as null, so an entity with no layouts uses the template.
        if (layouts == null || layouts.size() == 0) {
            layouts = layoutOp.buildLayoutsFromTemplate("Contact", jsonString);
        }

        // All attributes of all layouts go, in order, into one section named "group", except the
        // name and logo rows, whose values the activity shows in its header. If the template also
        // yields null, the form is set up with no sections.
        dynamicLayout.clearSections();
        if (layouts != null) {
            dynamicLayout.createSection("group");
            for (int i = 0; i <= layouts.size() - 1; i++) {
                List<FlexForm.Attribute> attributes = layouts.get(i).getAttributes();
                for (int j = 0; j <= attributes.size() - 1; j++) {
                    if (attributes.get(j).name.equals("name") || attributes.get(j).name.equals("logo")) {
                        continue;
                    }
                    dynamicLayout.addAttribute("group", attributes.get(j));
                }
            }
        }
        dynamicLayout.setupView();
    }

    private void initViews(View view) {
        dynamicLayout = (FlexForm) view.findViewById(R.id.contact_detail_DynamicLayout);
        dynamicLayout.setMode(FlexForm.MODE.VIEW);
        dynamicLayout.setOnClickListener(new FlexForm.ClickListener() {

            @Override
            public void onClick(FlexForm.Attribute attribute) {
                // The match is case-insensitive. The customer is looked up by mContact.customer;
                // if none is found the click does nothing, otherwise the customer and contact ids
                // open the customer detail screen.
                if (attribute.getName().equalsIgnoreCase("customer")) {
                    Bundle bundle = new Bundle();
                    CustomerV3 customer = Utils.getDataManager().getCustomer(mContact.customer, null);
                    if (customer != null) {
                        bundle.putLong("customer", customer.id);
                        bundle.putLong("contact", mContact.id);

                        Intent intent = new Intent(mContext, CustomerDetailActivity.class);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        dynamicLayout.setRouteClickListener(new FlexForm.RouteClickListener() {

            public void onRouteClick() {
                if (routeClickListener != null) {
                    routeClickListener.onRouteClick();
                }
            }
        });
        deleteView = view.findViewById(R.id.delect_contact_btn);
        deleteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDeleteClick();
                }
            }
        });
    }

    /**
     * toValueMap fills the generic fields; owner and customer are then overwritten with a display
     * name and an id/name object, or with "" and null when absent.
     */
    private void bindData() {
        if (mContact != null) {
            Map<String, Object> map = Utils.toValueMap(mContact);

            dynamicLayout.setValue(map);
            User owner = mContact.getOwnerUser();

            if (owner != null) {
                dynamicLayout.setValue("owner", owner.name);
                dynamicLayout.setValueObject("owner", new IDNameObject(owner.userId, owner.name));
            } else {
                dynamicLayout.setValue("owner", "");
                dynamicLayout.setValueObject("owner", null);
            }

            CustomerV3 customer = mContact.getCustomerEntity();

            if (customer != null) {
                dynamicLayout.setValue("customer", customer.name);
                dynamicLayout.setValueObject("customer", new IDNameObject(customer.id, customer.name));
            } else {
                dynamicLayout.setValue("customer", "");
                dynamicLayout.setValueObject("customer", null);
            }

            // Delete visibility uses canManageEntity, a different check from the canOperateOnOwner
            // test the activity uses for its edit button and sync row.
            boolean canDelete = PrivilegeOperation.getInstance().canManageEntity(mContact.privilege, mContact.owner, mContact.id);
            if (canDelete) {
                deleteView.setVisibility(View.VISIBLE);
            } else {
                deleteView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface RouteClickListener {
        void onRouteClick();
    }

    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

}

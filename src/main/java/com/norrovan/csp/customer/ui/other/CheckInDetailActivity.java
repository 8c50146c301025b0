/*
 * Shows one stored check-in record read-only and lets the record's owner delete it. onCreate
 * inflates the layout, injects the views and registers with a CheckInSaveViewModel, then runs
 * initViews, getData and bindData in that order. getData loads the record by the id in the
 * "Checkin" extra and finishes when it is missing; bindData fills in owner, date, avatar, tag,
 * customer, remark, location map and first attached image. Clicks on the title buttons and the
 * image pass through onViewClick to go back, confirm deletion or open the image full-screen, while
 * the customer row opens CustomerDetailActivity.
 */
package com.norrovan.csp.customer.ui.other;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CheckInListItem;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.data.User;
import com.norrovan.csp.customer.data.UserCache;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.model.CheckInSaveViewModel;
import com.norrovan.csp.customer.module.MapView;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.ViewPagerActivity;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class CheckInDetailActivity extends BaseActivity{

    TextView mCommonEditTitle;
    TextView mCommonEditRightBtn;
    ImageView mOfflineIcon;
    ImageView mHeadImage;
    TextView mHeadText;
    TextView mOwnerName;
    TextView mDate;
    TextView mCheckInStatus;
    TextView mCustomerName;
    TextView mStatus;
    TextView mCustomerPrivilege;
    RelativeLayout mCustomerView;
    TextView mExpandView;
    ImageView mCheckInImg;

    ImageView positionIco;
    TextView mRecordPosition;
    RelativeLayout mRecordDetailMapView;
    View mPositionView;

    /**
     * Loaded in getData and read by every set* method, which assume it is non-null; bindData
     * checks that before calling any of them.
     */
    private CheckIn mCheckInEntity;
    private CheckInSaveViewModel checkInSaveViewModel;

    /**
     * Created only when the record has a non-empty coordinateNote and null otherwise, hence the
     * null check in onDestroy.
     */
    private MapView myMapView;
    /**
     * Kept because setLocation runs later, from bindData, and must pass the saved state to the
     * MapView constructor.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_in_detail_activity);
        // Must come before initViews and bindData, since every view field is null until injection.
        ButterKnife.inject(this);
        this.savedInstanceState=savedInstanceState;
        checkInSaveViewModel = new CheckInSaveViewModel(this);
        checkInSaveViewModel.addObserver(this);
        initViews();
        // finish() only schedules the close and does not stop onCreate, so bindData runs even
        // after getData gave up and has to check for a null record itself.
        getData();
        bindData();
    }

    private void initViews() {
        mCommonEditTitle.setText(getString(R.string.check_in_detail));
        mCustomerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mCheckInEntity at click time; setCustomer hides this row whenever the
                // customer can't be found or has no name.
                gotoCustomerDetail(mCheckInEntity.customerId);
            }
        });
    }
    private void gotoCustomerDetail(long customerId) {
        Bundle bundle = new Bundle();
        // The customer id goes under the key "customer" as a long.
        bundle.putLong("customer", customerId);

        Intent intent = new Intent(this, CustomerDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getLong returns 0 when the key is absent, and that 0 is looked up like any other id.
            long id = bundle.getLong("Checkin");
            mCheckInEntity = Utils.getDataHelper().getCheckIn(id);
            if (mCheckInEntity == null) {
                finish();
            }
        } else {
            finish();
        }
    }

    private void bindData() {
        if (mCheckInEntity == null) {
            finish();
        } else {
            // Any nonzero sync error code shows the offline icon; zero hides it completely.
            if (mCheckInEntity.syncErrorCode != 0) {
                mOfflineIcon.setVisibility(View.VISIBLE);
            } else {
                mOfflineIcon.setVisibility(View.GONE);
            }

            setOwner();
            setDate();
            setUserHeadPicture();
            setCheckInStatus();
            setCustomer();
            setContent();
            setLocation(mCheckInEntity.coordinateNote);
            setImage();
            // The long owner id is turned into decimal text before comparing, so owner 42 matches
            // the user id "42". Only the owner sees the right button, relabelled as delete;
            // INVISIBLE keeps its space in the title bar for everyone else.
            if (Application.getAccountPreferences().getUserId().equals("" + mCheckInEntity.owner)){
                mCommonEditRightBtn.setText(getString(R.string.delete_todo_text));
                mCommonEditRightBtn.setVisibility(View.VISIBLE);
            }else{
                mCommonEditRightBtn.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void setOwner() {
        String name = "";
        // The current user gets a fixed label instead of a lookup. For anyone else, a user the
        // data helper can't find leaves the name empty.
        if(!String.valueOf(mCheckInEntity.owner).equalsIgnoreCase(Application.getAccountPreferences().getUserId())) {
            User user = Utils.getDataHelper().getUser(mCheckInEntity.owner);
            if(user!=null){
                name = user.name;
            }
        }else{
            name="我";
        }
        mOwnerName.setText(name);
    }

    private void setDate() {
        long checkinTime=mCheckInEntity.checkinTime;
        // Date and time are formatted separately and joined with a single space.
        String time = Utils.formatDate(checkinTime)
                + " "
                + Utils.formatTime(checkinTime);

        mDate.setText(time);
    }

    private void setContent() {
        mExpandView.setText(mCheckInEntity.remark);
    }

    private void setCheckInStatus() {
        // The label comes from the record's check-in tag, and any nonzero status switches its
        // colour to the error colour.
        mCheckInStatus.setText(CheckInListItem.getTagLabel(mCheckInEntity.checkinTag));
        if (mCheckInEntity.status != 0) {
            mCheckInStatus.setTextColor(getResources().getColor(R.color.checkin_error_color));
        } else {
            mCheckInStatus.setTextColor(getResources().getColor(R.color.customer_privilege_color));
        }
    }

    private void setCustomer() {
        CustomerV3 customerV3 = Utils.getDataHelper().getCustomer(mCheckInEntity.customerId);
        // A missing customer, or one with an empty name, hides both the customer row and the
        // status badge.
        if (customerV3 == null || TextUtils.isEmpty(customerV3.name)) {
            mStatus.setVisibility(View.GONE);
            mCustomerView.setVisibility(View.GONE);
        } else {
            mCustomerView.setVisibility(View.VISIBLE);
            mCustomerName.setText(customerV3.name);
            checkCustomerPrivilege(customerV3.id);
        }
    }

    /**
     * Reads the customer again, asking only for the id, name and status columns; a null result
     * shows a white-on-grey "no privilege" badge and greys the name. Both branches keep
     * mCustomerPrivilege hidden.
     */
    private void checkCustomerPrivilege(final long cid) {
        String[] projection = new String[]{
                "id",
                "name",
                "status"
        };
        final CustomerV3 customer = Utils.getDataHelper().getCustomer(cid, projection);
        if (customer == null) {
            mStatus.setVisibility(View.VISIBLE);
            mStatus.setText(getString(R.string.no_privilege));
            mStatus.setTextColor(Color.WHITE);
            mStatus.setBackgroundResource(R.drawable.rounded_gray_shape);
            mCustomerName.setTextColor(getResources().getColor(R.color.customer_privilege_color));
            mCustomerPrivilege.setVisibility(View.GONE);
        } else {
            mCustomerName.setTextColor(getResources().getColor(R.color.customer_text_color));
            mStatus.setVisibility(View.GONE);
            mCustomerPrivilege.setVisibility(View.GONE);
        }
    }
    private void setUserHeadPicture() {
        // Cleared first so the letter stays blank when the user is not cached or has an empty
        // name; if the user is missing, the visibility of both head views is left as it was.
        mHeadText.setText("");
        User user = UserCache.getUser(mCheckInEntity.owner);
        if (user != null) {
            String name = user.name;
            if (TextUtils.isEmpty(user.headPicture)) {
                mHeadImage.setVisibility(View.GONE);
                mHeadText.setVisibility(View.VISIBLE);
                // Without a head picture, the first letter of the name is shown upper-cased; an
                // empty name leaves it blank.
                if (!TextUtils.isEmpty(name)) mHeadText.setText(name.substring(0, 1).toUpperCase());
            } else {
                mHeadImage.setVisibility(View.VISIBLE);
                mHeadText.setVisibility(View.GONE);

                ContactHeadOperation contactHeadOperation =new ContactHeadOperation(this);
                contactHeadOperation.displayHead(mHeadImage, user.headPicture);
            }
        }
    }

    /**
     * 设置位置地址
     */
    private void setLocation(String coordinateNote) {
        mPositionView.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(coordinateNote)){
            mRecordDetailMapView.setVisibility(View.GONE);
            mRecordPosition.setText(getString(R.string.check_in_error_caption));
            positionIco.setImageResource(R.drawable.position_mark_error);
            mRecordPosition.setTextColor(getResources().getColor(R.color.checkin_error_color));
        }else {
            mRecordPosition.setTextColor(getResources().getColor(R.color.black));
            positionIco.setImageResource(R.drawable.position_mark);
            // The map gets the saved instance state, has its delete button and info window turned
            // off, and may open a larger map; its view is added into the container.
            myMapView = new MapView(this,savedInstanceState);
            myMapView.hideDelButton();
            myMapView.setShowInfoWindow(false);
            myMapView.setCanShowBigMap(true);
            mRecordDetailMapView.addView(myMapView.getView());
            // The note can hold parts separated by "^^", and only the text before the first
            // separator is shown, so "Main St^^extra" displays "Main St". split takes a regular
            // expression, hence the escaped carets.
            if(coordinateNote.contains("^^")){
                String[] addressStr = coordinateNote.split("\\^\\^");
                mRecordPosition.setText(addressStr[0]);
            }else{
                mRecordPosition.setText(coordinateNote);
            }
            mPositionView.setVisibility(View.VISIBLE);
            setMapContainer(true);
        }

    }

    /**
     * @param isUsePosition 设置地图是否显示
     */
    private void setMapContainer(boolean isUsePosition) {
        if (isUsePosition) {
            mRecordDetailMapView.setVisibility(View.VISIBLE);
            setPosition();
        } else {
            mRecordDetailMapView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置经纬度并定位
     */
    private void setPosition() {
        String address = mCheckInEntity.coordinateNote;
        if (!TextUtils.isEmpty(address)) {
            myMapView.setPosition(mCheckInEntity.latitude, mCheckInEntity.longitude,address);
        }
    }

    private void setImage() {

        // A placeholder shows while loading and when the URI is empty, a separate image shows on
        // failure, and results are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading_image_default)
        .showImageForEmptyUri(R.drawable.loading_image_default)
        .showImageOnFail(R.drawable.loading_image_failed)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new SimpleBitmapDisplayer())
        .build();
        AttachmentV3 attachmentV3 = null;
        List<AttachmentV3> attachmentList;
        if(!TextUtils.isEmpty(mCheckInEntity.attachmentData)){
            attachmentList = mCheckInEntity.getAttachments();

            // Only the first attachment is ever displayed.
            if (attachmentList != null && attachmentList.size() > 0) {
                attachmentV3 = attachmentList.get(0);
            }
            if(attachmentV3 != null){
                // The view is sized from the stored imgSize before loading, so layout space is
                // reserved early; onLoadingComplete later corrects it from the real bitmap.
                setImageParam(attachmentV3);
                String path;
                String fileDir = attachmentList.get(0).fileDir;
                if(!fileDir.startsWith("http")){
                    path = "file://" + fileDir;
                }else{
                    path = fileDir;
                }
                mCheckInImg.setVisibility(View.VISIBLE);
                // The final null argument is the progress listener, which is not used here.
                ImageLoader.getInstance().displayImage(path, mCheckInImg, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The decoded bitmap's real width and height replace the estimate taken
                        // from imgSize.
                        setImageViewSize(bitmap.getWidth(),bitmap.getHeight());
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                },null);
            }else{
                mCheckInImg.setVisibility(View.GONE);
            }
        }else{
            mCheckInImg.setVisibility(View.GONE);
        }
    }

    /**
     * Resizes the image view to screen width keeping the bitmap's aspect ratio.
     */
    private void setImageViewSize(float bw ,float bh) {
        float s = 0.0f;
        if(bw != 0  || bh  != 0){
            s = bh /bw;
        }else{
            return;
        }
        // The cast requires the image's parent to be a LinearLayout.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mCheckInImg.getLayoutParams();
        int width = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - Utils.dpToPx(this, 20);
        ViewGroup.LayoutParams lp = linearParams;
        lp.width = width;
        lp.height = (int)(width *s);
        linearParams.leftMargin = Utils.dpToPx(this,10.0f);
        linearParams.rightMargin = Utils.dpToPx(this,10.0f);
        mCheckInImg.setLayoutParams(linearParams);
    }


    /**
     * Pre-sizes the image from the attachment's imgSize, which holds "width,height" text:
     * "800,600" gives ratio 0.75 and the same screen-width sizing as setImageViewSize. With fewer
     * than two parts, nothing changes, and any parts after the second are ignored.
     */
    private void setImageParam(AttachmentV3 attachment){
        float w = 0.0f;
        float h = 0.0f;
        float sex = 0.0f;
        if(attachment !=null && !TextUtils.isEmpty(attachment.imgSize)){
            String[] s = attachment.imgSize.split(",");
                if (s.length >= 2) {
                w = Utils.parseFloat(s[0]);
                h = Utils.parseFloat(s[1]);
                sex = h / w;
            } else {
                return;
            }

            LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mCheckInImg.getLayoutParams();
            int width =  ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() - Utils.dpToPx(this,20);
            linearParams.width = width;
            linearParams.height = (int)(width *sex);
            linearParams.leftMargin = Utils.dpToPx(this,10.0f);
            linearParams.rightMargin = Utils.dpToPx(this,10.0f);
            mCheckInImg.setLayoutParams(linearParams);
        }
    }

    private void delCheckInEntity() {
        // Asks for confirmation first; the positive button dismisses the dialog and then deletes,
        // and the neutral callback only dismisses.
        new MaterialDialog(this).setTitle(R.string.friendly_warning).setMessage(R.string.delete_checkIn_msg).setPositiveButton(R.string.ok).setNegativeButton("取消").setButtonCallback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                dialog.dismiss();
                delete();
            }

            @Override
            public void onNeutral(MaterialDialog dialog) {
                super.onNeutral(dialog);
                dialog.dismiss();
            }
        }).show();
    }

    private void delete(){
        // Passes the record to the view model and closes straight away without waiting for any
        // result.
        checkInSaveViewModel.deleteOrUpdate(mCheckInEntity);
        finish();
    }
    /**
     * Opens the first attachment alone in ViewPagerActivity at index 0 with deletion disabled;
     * with no attachments it does nothing.
     */
    private void viewImage() {
        ArrayList<AttachmentV3> imageList = new ArrayList<>();
        List<AttachmentV3> mAttachmentList = mCheckInEntity.getAttachments();
        if (mAttachmentList != null && mAttachmentList.size() > 0) {
            imageList.add(mAttachmentList.get(0));
            Intent intent = new Intent(this, ViewPagerActivity.class);
            intent.putExtra("images", imageList);
            intent.putExtra("imageIndex", 0);
            intent.putExtra("isDeletable", false);
            startActivity(intent);
            overridePendingTransition(R.anim.popup_enter_anim, 0);
        }
    }

    /**
     * Reached through the injected click listeners for the two title buttons and the check-in
     * image; the customer row has its own listener instead.
     */
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_edit_left_btn:
                finish();
                break;
            case R.id.common_edit_right_btn:
                delCheckInEntity();
                break;
            case R.id.check_in_img:
                viewImage();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The map is released before the base class is destroyed; it is null when the record had
        // no location.
        if (myMapView != null) {
            myMapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onThemeChange() {
        super.onThemeChange();
    }
}

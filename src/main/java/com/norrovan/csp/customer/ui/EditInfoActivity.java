/*
 * Lets the user change their name and head picture. Both start from the account preferences. A new
 * picture comes from the gallery, where it is compressed into a new file, or from the camera; it
 * is then cropped and shown, and its path is kept under "tempPictureNameKey". Saving writes the
 * name, and the head path if it changed, into the preferences, posts an event so local head images
 * are reloaded, and asks UserViewModel to refresh the user info. Its FINISHED or FAILED UI signal
 * then closes the screen or shows the error.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.model.UserViewModel;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;

import de.greenrobot.event.EventBus;

/**
 * 编辑个人信息：修改姓名和头像（相册或拍照后裁剪），保存后由 UserViewModel 上传
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for onActivityResult. Both the gallery branch and the camera branch end in a
     * crop request under CROP_FROM_CAMERA.
     */
    private static final int CHOOSE_PICTURES = 1;
    private static final int CHOOSE_PICTURES_CAMERA = 2;
    private static final int CROP_FROM_CAMERA = 3;

    private ImageView myHead;
    private EditText myName;
    private UserViewModel viewModel;
    private ContactHeadOperation headOperation;
    /** 头像路径：原头像地址，或新选图片的本地文件 */
    private String headPath;
    /**
     * Set only after a crop succeeds; saveData writes headPath to the preferences only when this
     * is true.
     */
    private boolean headChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info_layout);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.edit_info_title);
        myHead = (ImageView) findViewById(R.id.my_info_head);
        myName = (EditText) findViewById(R.id.name_value);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(this);
        findViewById(R.id.common_edit_right_btn).setOnClickListener(this);
        findViewById(R.id.change_head).setOnClickListener(this);
        myHead.setOnClickListener(this);

        AccountPreferences ap = Application.getAccountPreferences();
        // headPath starts as the stored head picture, so without a new crop it keeps the original
        // value and is not saved again.
        headPath = ap.getHeadPicture();
        myName.setText(ap.getUserName());
        headOperation = new ContactHeadOperation(this);
        headOperation.displayHead(myHead, headPath);
        viewModel = new UserViewModel(this);
        // The activity observes the view model to receive its signals; it removes itself in
        // doSignalFinished and again in onDestroy.
        viewModel.addObserver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_edit_left_btn:
                finish();
                break;
            case R.id.common_edit_right_btn:
                saveData();
                break;
            default:
                // The other registered views, the change-head button and the head image, both open
                // the photo source dialog.
                showSelectPhoto();
                break;
        }
    }

    private void saveData() {
        String name = myName.getText().toString().trim();
        AccountPreferences ap = Application.getAccountPreferences();
        // The name was trimmed, so a name made only of spaces counts as empty.
        if (isEmpty(name)) {
            alert(getString(R.string.name_emtpy));
        } else if (name.equals(ap.getUserName()) && !headChanged) {
            finish();
        } else {
            // The preferences are updated before refreshUserInfo runs, so the new values stay
            // stored even if the view model later reports a failure.
            ap.setUserInfoChanged(true);
            ap.setUserName(name);
            if (headChanged) {
                ap.setHeadPicture(headPath);
                ap.putString("local_head", "file://" + headPath);
                Event fileEvent = new Event();
                fileEvent.setName("Event.LoadLocalHead");
                EventBus.getDefault().post(fileEvent);
            }
            viewModel.refreshUserInfo();
        }
    }

    @AsUISignal(name = "signal.ViewModel.FINISHED")
    public void doSignalFinished(UISignal signal) {
        // refreshUserInfo 先立即通知完成（本地已保存），上传在后台继续
        alert(getString(R.string.modify_user_info_success));
        // The observer is removed before finishing, so a later signal does not reach this closing
        // screen.
        viewModel.removeObserver(this);
        finish();
    }

    @AsUISignal(name = "signal.ViewModel.FAILED")
    public void doSignalFailed(UISignal signal) {
        // The screen stays open on failure, so the user can try saving again.
        alert(viewModel.getErrorMsg());
    }

    private void showSelectPhoto() {
        final Dialog dialog = new Dialog(this);
        // The platform requires FEATURE_NO_TITLE to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.workrecord_selectphoto_dialog);
        dialog.findViewById(R.id.photo_picture_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.pickPicture(EditInfoActivity.this, CHOOSE_PICTURES);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.photo_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.takePhoto(EditInfoActivity.this, CHOOSE_PICTURES_CAMERA);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, shot or crop returns early and leaves headPath and headChanged
        // unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        AccountPreferences ap = Application.getAccountPreferences();
        switch (requestCode) {
            case CHOOSE_PICTURES:
                String picturePath = Utils.getPicturePath(this, data);
                // The compressed copy is named in Constants.imageDir from the current time in
                // milliseconds plus the source file's suffix, such as ".jpg".
                String fileName = Constants.imageDir + System.currentTimeMillis() + Utils.getFileSuffix(picturePath);
                // The name is stored before compressing, so the crop result can read the same path
                // back in the CROP_FROM_CAMERA branch.
                ap.putString("tempPictureNameKey", fileName);
                if (Utils.compressPicture(picturePath, fileName)) {
                    Utils.cropPicture(this, fileName, CROP_FROM_CAMERA);
                } else {
                    alert(getString(R.string.compress_picture_error));
                }
                break;
            case CHOOSE_PICTURES_CAMERA:
                // The camera result is cropped from whatever path is stored under
                // tempPictureNameKey; data is not read here.
                Utils.cropPicture(this, ap.getString("tempPictureNameKey"), CROP_FROM_CAMERA);
                break;
            case CROP_FROM_CAMERA:
                // headPath is read from the same key that named the crop's input file.
                headPath = ap.getString("tempPictureNameKey");
                headChanged = true;
                headOperation.displayHead(myHead, headPath);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        viewModel.removeObserver(this);
        super.onDestroy();
    }
}

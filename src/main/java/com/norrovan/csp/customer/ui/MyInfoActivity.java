/*
 * Shows and edits the signed-in user's profile: head picture, name, login account and bound mobile
 * number, all read from the account preferences. Clicks from the bound views go through
 * onViewClick to the edit, password, binding, gesture and logout actions. A new head picture comes
 * back through onActivityResult as a pick or camera shot, then a compress step and a crop step,
 * and its path is kept in CameraFileName. saveData and updateUserInfo compare that path with the
 * stored profile and ask UserViewModel to refresh. The doSignal methods then alert the user, close
 * the screen and announce the local head.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.ContactHeadOperation;
import com.norrovan.csp.customer.model.UserViewModel;
import com.norrovan.csp.customer.ui.other.BindMobileActivity;
import com.norrovan.csp.customer.ui.other.BindMobileInfoActivity;
import com.norrovan.csp.customer.ui.other.GestureManagerActivity;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import me.drakeet.materialdialog.MaterialDialog;

public class MyInfoActivity extends BaseActivity {
	/**
	 * Package-visible so MyInfoActivity$$ViewInjector.inject can assign them; they are null until
	 * inject runs and again after reset.
	 */
	ImageView myHead;
	TextView right;
	TextView myName;
	TextView title;
	TextView accountInfo;
	View modifyPwdView;
	View bindView;
	TextView mobileTextView;
	View bindingMobileButtonBadge;

	private UserViewModel viewModel;
	/**
	 * Request codes for startActivityForResult, told apart again in onActivityResult.
	 */
	private static final int CHOOSE_PICTURES = 1;
	private static final int CHOOSE_PICTURES_CAMERA = 2;
	private static final int CROP_FROM_CAMERA = 3;
	/**
	 * Absolute path of the head picture in use; loaded from preferences in setData, replaced by a
	 * new file in onActivityResult, emptied on any non-OK result.
	 */
	private String CameraFileName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_info_layout);
		// Injection has to come before initView and setData, which dereference the bound fields.
		ButterKnife.inject(this);
		initView();
		setData();

		viewModel = new UserViewModel(this);
		// Registers this activity with the view model, whose results reach the signal handlers
		// below.
		viewModel.addObserver(this);

		super.onCreate(savedInstanceState);
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		String result = (String) signal.getObject();
		if (!result.equalsIgnoreCase("uploadHeadPicture")) {
			if (result.equalsIgnoreCase("updateUserInfo")) {
				alert(getResources().getString(R.string.modify_user_info_success));
				closeAcitivty();
			}
		}

		if (Utils.isNotEmpty(CameraFileName)) {
			AccountPreferences pre = Application.getAccountPreferences();
			pre.putString("local_head", "file://" + CameraFileName);
			Event fileEvent = new Event();
			fileEvent.setName("Event.LoadLocalHead");
			EventBus.getDefault().post(fileEvent);
		}
	}

	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		String result = (String) signal.getObject();
		// Failures of "uploadHeadPicture" are not shown to the user; every other failure shows the
		// view model's error message.
		if (!result.equalsIgnoreCase("uploadHeadPicture")) {
			alert(viewModel.getErrorMsg());
		}
	}

	private void closeAcitivty() {
		// Detaches this activity from the view model before finishing.
		if (viewModel != null) {
			viewModel.removeObserver(this);
		}
		finish();
	}

	/**
	 * Runs from onCreate and again from each onResume, so CameraFileName is reset to the stored
	 * head picture each time.
	 */
	private void setData() {
		ContactHeadOperation operation = new ContactHeadOperation(this);
		CameraFileName = Application.getAccountPreferences().getHeadPicture();
		operation.displayHead(myHead, CameraFileName);
		myName.setText(Application.getAccountPreferences().getUserName());
	}

	private void initView() {
		title.setText(getResources().getString(R.string.user_info_manage));
		right.setVisibility(View.INVISIBLE);
		AccountPreferences ap = Application.getAccountPreferences();
		// Defaults to empty when preferences are absent, which selects the first branch below.
		String accountType = "";
		if (ap != null) {
			accountType = ap.getAccountType();
		}
		// An empty type is treated as a "norrovan_csp" account, which may change its password; QQ
		// and WeChat accounts get the binding row instead.
		if (accountType.equals("norrovan_csp") || TextUtils.isEmpty(accountType)) {
			modifyPwdView.setVisibility(View.VISIBLE);
			bindView.setVisibility(View.GONE);
			accountInfo.setText("登录账号: " + Application.getAccountPreferences().getAccount());
		} else {
			modifyPwdView.setVisibility(View.GONE);
			bindView.setVisibility(View.VISIBLE);
			// A type that is neither "weixin" nor "qq" leaves accountInfo with its layout text.
			if (accountType.equals("weixin")) {
				accountInfo.setText("登录账号: 来自微信");
			} else if (accountType.equals("qq")) {
				accountInfo.setText("登录账号: 来自QQ");
			}
		}
	}

	protected void onViewClick(View v) {
		// Ids without a case here are ignored.
		switch (v.getId()) {
			case R.id.common_edit_left_btn:
				finish();
				break;
			case R.id.common_edit_right_btn:
				saveData();
				break;
			case R.id.change_head:
				startActivity(EditInfoActivity.class);
				break;
			case R.id.modify_pwd:
				modifyPwd();
				break;
			case R.id.navigation_binding_mobile_layout:
				bindMobile();
				break;
			case R.id.my_gesture:
				startActivity(GestureManagerActivity.class);
				break;
			case R.id.logout_btn:
				logout();
				break;
		}
	}

	/**
	 * 已绑定手机号时展示绑定信息，否则进入绑定手机号页面
	 */
	private void bindMobile() {
		AccountPreferences ap = Application.getAccountPreferences();
		if (ap != null) {
			boolean bindMobileDriven = ap.isMobileBound();
			String mobile = ap.getMobile();
			// The info screen opens only when the bound flag is set and a mobile number is stored;
			// it receives the number as the "mobile" extra.
			if ((!bindMobileDriven) || TextUtils.isEmpty(mobile)) {
				startActivity(BindMobileActivity.class);
			} else {
				Intent intent = new Intent();
				intent.putExtra("mobile", mobile);
				intent.setClass(this, BindMobileInfoActivity.class);
				startActivity(intent);
			}
		} else {
			startActivity(BindMobileActivity.class);
		}
	}

	private void modifyPwd() {
		AccountPreferences account = Application.getAccountPreferences();
		// The "demo" account does nothing here, and neither does any type other than empty,
		// "norrovan_csp", "qq" or "weixin".
		if (!account.getAccount().equalsIgnoreCase("demo")) {
			String accountType = account.getAccountType();
			if ((accountType.length() != 0) && (!accountType.equals("norrovan_csp"))) {
				if (accountType.equals("qq") || accountType.equals("weixin")) {
					// Any other non-empty type falls through silently.
					Utils.showToast(this,"抱歉，后续提供【绑定手机号】后可继续操作，请先试用");
				}
			} else {
				startActivity(ModifyPwdActivity.class);
			}
		}
	}

	private void saveData() {
		// Three outcomes: an empty name only alerts; a name and head path that both match the
		// stored ones, ignoring case, alert success and finish without a request; anything else
		// goes to updateUserInfo. For example, a stored name "ann" and an edited "Ann" count as
		// unchanged.
		String name = myName.getText().toString().trim();
		if (!Utils.isNotEmpty(name)) {
			alert(getResources().getString(R.string.name_emtpy));
		} else if (name.equalsIgnoreCase(Application.getAccountPreferences()
				.getUserName())
				&& CameraFileName.equalsIgnoreCase(Application
				.getAccountPreferences().getHeadPicture())) {
			alert(getResources().getString(R.string.modify_user_info_success));
			finish();
		} else {
			updateUserInfo();
		}
	}

	private void updateUserInfo() {
		String name = myName.getText().toString().trim();
		String headPath = CameraFileName;

		// Unlike saveData, these checks are case-sensitive.
		if (!name.equals(Application.getAccountPreferences().getUserName())
				|| !headPath.equals(Application.getAccountPreferences().getHeadPicture())) {
			AccountPreferences pref = Application.getAccountPreferences();
			// The preferences are updated before the request is made; the outcome comes back
			// through doSignalFinished or doSignalFailed.
			pref.setUserInfoChanged(true);
			pref.setUserName(name);
			// An empty path keeps the stored head picture.
			if (!TextUtils.isEmpty(headPath)) {
				Application.getAccountPreferences().setHeadPicture(headPath);
			}
			viewModel.refreshUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key finishes the screen, since auto-repeats have a
		// repeat count above zero; super is not called and false is returned for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURES:
				final String picturePath = Utils.getPicturePath(this, data);
				// The copy is named after the current time in milliseconds, under
				// Constants.imageDir, and keeps the suffix that getFileSuffix reports for the
				// picked file.
				CameraFileName = Constants.imageDir
						+ System.currentTimeMillis()
						+ Utils.getFileSuffix(picturePath);
				AccountPreferences preference = Application
						.getAccountPreferences();
				// Stored so the later crop result can read the same path back.
				preference.putString("tempPictureNameKey", CameraFileName);
				// The compressed copy, not the original, is handed to the crop step; if
				// compression fails the crop is skipped.
				if (Utils.compressPicture(picturePath, CameraFileName)) {
					Utils.cropPicture(this, CameraFileName, CROP_FROM_CAMERA);
				} else {
					alert(getString(R.string.compress_picture_error));
				}
				break;
			case CHOOSE_PICTURES_CAMERA:
				// Crops the file whose name was stored under "tempPictureNameKey".
				String tempPictureNameKey = Application.getAccountPreferences()
						.getString("tempPictureNameKey");
				Utils.cropPicture(this, tempPictureNameKey,
						CROP_FROM_CAMERA);
				break;
			case CROP_FROM_CAMERA:
				// The crop result is read from the stored name and shown at once; it is saved to
				// the profile only through saveData.
				CameraFileName = Application.getAccountPreferences().getString(
						"tempPictureNameKey");
				setHead();
				break;
			}
		} else {
			// Any non-OK result, including a cancelled crop, empties the path, so doSignalFinished
			// stores no local head.
			CameraFileName = "";
		}
	}

	private void setHead() {
		// Shows a loading stub while decoding and the default head when the file fails or the URI
		// is empty; the image is cached in memory and on disk, downsampled by powers of two and
		// drawn with a corner radius of 120.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_picture_loading)
				.showImageOnFail(R.drawable.public_default_head)
				.showImageForEmptyUri(R.drawable.public_default_head).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new RoundedBitmapDisplayer(120)).build();

		ImageLoader.getInstance().displayImage(
				"file://" + CameraFileName, myHead, options);
	}

	private void showSelectPhoto() {
		// Two-button picker: the gallery button starts a pick with CHOOSE_PICTURES, the camera
		// button a shot with CHOOSE_PICTURES_CAMERA, and each dismisses the dialog after
		// launching.
		final Dialog dialog = new Dialog(MyInfoActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.workrecord_selectphoto_dialog);
		Window dialogWindow = dialog.getWindow();
		// The transparent background shows only the layout's own shapes.
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		dialogWindow.setGravity(24);
		TextView dialogpPictureBtn = (TextView) dialog
				.findViewById(R.id.photo_picture_btn);
		dialogpPictureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.pickPicture(MyInfoActivity.this, CHOOSE_PICTURES);
				dialog.dismiss();
			}
		});
		TextView dialogpCameraBtn = (TextView) dialog
				.findViewById(R.id.photo_camera_btn);
		dialogpCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.takePhoto(MyInfoActivity.this, CHOOSE_PICTURES_CAMERA);
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	/**
	 * 退出当前账号前弹出确认对话框
	 */
	private void logout() {
		new MaterialDialog(this)
		.setTitle("退出")
		.setMessage("你确定退出当前账号 ？")
		.setPositiveButton(R.string.ok)
		.setNegativeButton(R.string.cancel)
		.setButtonCallback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				dialog.dismiss();
				// Clears the gesture and logs out through the application class.
				CspApplication.clearGestureAndLogout((Context) MyInfoActivity.this);
			}
		}).show();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; it is paired with MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
		setData();

		AccountPreferences pref = Application.getAccountPreferences();
		if (pref != null) {
			String mobileText = pref.getMobile();
			boolean bindMobileDriven = pref.isMobileBound();
			// 根据状态更新小红点显示状况
			if (bindMobileDriven && !TextUtils.isEmpty(mobileText)) {
				bindingMobileButtonBadge.setVisibility(View.GONE);
			} else {
				bindingMobileButtonBadge.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(mobileText)) {
				mobileTextView.setVisibility(View.VISIBLE);
				mobileTextView.setText(mobileText);
			} else {
				mobileTextView.setVisibility(View.GONE);
				mobileTextView.setText("");
			}
		} else {
			// Without preferences, the badge and the number are both hidden.
			bindingMobileButtonBadge.setVisibility(View.GONE);
			mobileTextView.setVisibility(View.GONE);
			mobileTextView.setText("");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

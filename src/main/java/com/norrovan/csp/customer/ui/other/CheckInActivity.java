/*
 * Shows a form for one check-in record: a type (egress, on-duty or off-duty), a location, a
 * related customer, a remark and at most one photo. The record is either loaded by id from the
 * data manager or created new with a given time. A new record has its type chosen from the
 * account's work hours, and its location found by a one-shot AMap request that also picks the
 * nearest customer. Other screens return the chosen location, customer, photo or photo deletion
 * through onActivityResult. These results are all written into the shared mCheckInEntity, which is
 * then saved through CheckInSaveViewModel.
 */
package com.norrovan.csp.customer.ui.other;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.norrovan.app.Application;
import com.norrovan.core.UISignal;
import com.norrovan.core.annotations.AsUISignal;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.data.CheckIn;
import com.norrovan.csp.customer.data.CustomerV3;
import com.norrovan.csp.customer.location.LocationPoiActivity;
import com.norrovan.csp.customer.model.BaseSaveModel;
import com.norrovan.csp.customer.model.CheckInSaveViewModel;
import com.norrovan.csp.customer.model.NearCustomerListViewModel;
import com.norrovan.csp.customer.model.ServerTimeViewModel;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.ui.ViewPagerActivity;
import com.norrovan.csp.customer.utils.CompressPicture;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.themes.ThemeManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

public class CheckInActivity extends BaseActivity {

	/**
	 * Request codes 2, 4 and 5 and SelectNearCustomerActivity.SELECT_CUSTOMER are told apart in
	 * onActivityResult, so they must stay distinct.
	 */
	private static final int CHOOSE_PICTURES_CAMERA = 2;// 拍照
	TextView mCommonEditTitle;
	TextView mCommonEditRightBtn;
	ImageView mPositionArrow;
	TextView mPosition;
	TextView mVisitCustomer;
	TextView mOutWork;
	TextView mCheckIn;
	TextView mCheckOut;
	TextView mCustomer;
	EditText mRemark;
	TextView mEtNumber;
	ImageView mCheckInImage;
	/**
	 * Caps the remark at 1000 characters through an InputFilter; the counter text shows the same
	 * limit.
	 */
	private static final int MAX_COUNT = 1000;
	private CheckInSaveViewModel checkInSaveViewModel;

	private LocationManagerProxy aMapLocManager = null;
	private final MyLocationListener mLocateListener = new MyLocationListener();
	private CheckIn mCheckInEntity;
	private String mFilePath = "";
	private static final int LOCATION_POI_REQUEST_CODE = 5;

	/**
	 * Tag of the type button that is currently highlighted. It starts as "EGRESS" to match the
	 * record's default, and resetFocus uses it to find the button to un-highlight.
	 */
	private String selectTag = "EGRESS";
	private ServerTimeViewModel serverTimeViewModel;
	private Dialog dialog;
	private int locateCount = 1;
	private NearCustomerListViewModel nearCustomerListViewModel;
	/**
	 * Holds only the photo most recently taken; each new photo clears it first.
	 * checkAllFieldsValueEmpty reads its size.
	 */
	private final List<AttachmentV3> attachmentV3List = new ArrayList<AttachmentV3>();
	private static final int PREVIEW_SELECTED_PHOTOS = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be injected before initViews styles them, and the view models
		// must exist before getData may start work that reports back to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in_activity);
		ButterKnife.inject(this);
		dialog = Utils.createProgressDialog(this, true);
		checkInSaveViewModel = new CheckInSaveViewModel(this);
		checkInSaveViewModel.addObserver(this);
		serverTimeViewModel = new ServerTimeViewModel(this);
		serverTimeViewModel.addObserver(this);
		nearCustomerListViewModel = new NearCustomerListViewModel(this);
		initViews();
		getData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The entity is restored before super so bindData can refill the views from the saved
		// record.
		mCheckInEntity = (CheckIn) savedInstanceState.getSerializable(
				"temp_checkIn");
		if (mCheckInEntity != null) {
			bindData();
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Copies the remark from the text box into the entity first, so unsaved typing survives
		// recreation.
		getSaveData();
		savedInstanceState.putSerializable("temp_checkIn", mCheckInEntity);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Without extras nothing happens and mCheckInEntity stays null. An id that resolves to a
	 * stored record with a nonzero id is shown for editing. Otherwise a nonzero checkin_time
	 * starts a new record, and with neither the screen shows an alert and closes.
	 */
	private void getData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			long checkInId = bundle.getLong("Checkin");
			long checkInTime = bundle.getLong(
					"checkin_time");
			mCheckInEntity = Utils.getDataManager().getCheckInById(
					checkInId);
			if (mCheckInEntity != null && mCheckInEntity.id != 0) {
				bindData();
			} else if (checkInTime != 0) {
				// A new record defaults to egress. checkTime may then switch it to on- or
				// off-duty, and startLocate fills in the position.
				mCheckInEntity = CheckIn.createNewCheckIn();
				mCheckInEntity.checkinTime = checkInTime;
				mCheckInEntity.checkinTag = "EGRESS";
				checkTime();
				startLocate();
			} else {
				alert("签到记录不存在！");
				finish();
			}
		}
	}

	/**
	 * Pushes every stored field of the entity into the views: type, customer, remark, location and
	 * photo.
	 */
	private void bindData() {
		setCheckInStatus();
		setCustomer(mCheckInEntity.customerId);
		setContent();
		setPosition(mCheckInEntity.coordinateNote);
		setImage();
	}

	private void setContent() {
		mRemark.setText(mCheckInEntity.remark);
	}

	private void setCheckInStatus() {
		final String checkinTag = mCheckInEntity.checkinTag;
		final TextView focusTextView;
		// Any tag other than the three known ones falls back to the egress button.
		if ("EGRESS".equals(checkinTag)) {
			focusTextView = mOutWork;
		} else if ("ONDUTY".equals(checkinTag)) {
			focusTextView = mCheckIn;
		} else if ("OFFDUTY".equals(checkinTag)) {
			focusTextView = mCheckOut;
		} else {
			focusTextView = mOutWork;
		}
		setFocusStatus(focusTextView);
	}

	private void initViews() {
		mCommonEditRightBtn.setTextColor(
				ThemeManager.getInstance().getTitleBarButtonTextColors()
		);
		mCommonEditRightBtn.setEnabled(true);
		mCommonEditRightBtn.setText(getString(R.string.publish_record));
		mCommonEditTitle.setText(getString(R.string.add_check_in));
		// These tags are read back in resetFocus to get the record type from whichever button was
		// chosen.
		mOutWork.setTag("EGRESS");
		mCheckIn.setTag("ONDUTY");
		mCheckOut.setTag("OFFDUTY");
		mRemark.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(MAX_COUNT) });
		mRemark.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The counter is updated after each edit. For example, a 12-character remark shows
				// "12/1000".
				mEtNumber.setText(s.length() + "/" + MAX_COUNT);
			}
		});
	}

	/**
	 * Only a ServerTimeViewModel failure shows its network tip. Failures from other observed
	 * models just close the progress dialog.
	 */
	@AsUISignal(name = "signal.ViewModel.FAILED")
	public void doSignalFailed(UISignal signal) {
		dialog.dismiss();
		if (signal
				.getSource() instanceof ServerTimeViewModel) {
			alert(serverTimeViewModel.getNetworkTip());
		}
	}

	@AsUISignal(name = "signal.ViewModel.FINISHED")
	public void doSignalFinished(UISignal signal) {
		dialog.dismiss();
		// When the server time arrives, the location picker opens.
		if (signal
				.getSource() instanceof ServerTimeViewModel) {
			selectPio();
		}
	}

	/**
	 * Highlights the chosen button first, then lets resetFocus un-highlight the previous one and
	 * record the new type.
	 */
	private void setFocusStatus(TextView currentFocus) {
		currentFocus.setBackgroundResource(R.drawable.round_button_border_shape);
		resetFocus(currentFocus);
	}

	private void selectCustomer() {
		MobclickAgent.onEvent(this, "checkins-add-rel-customer");
		Bundle bundle = new Bundle();
		// The current coordinates are passed so the picker can list customers near the check-in
		// point.
		bundle.putDouble("longitude", mCheckInEntity.longitude);
		bundle.putDouble("latitude", mCheckInEntity.latitude);
		startForresultActivity(SelectNearCustomerActivity.SELECT_CUSTOMER, SelectNearCustomerActivity.class,
				bundle);
	}

	private void resetFocus(TextView currentFocus) {
		TextView outFocus;
		switch (selectTag) {
		case "EGRESS":
			outFocus = mOutWork;
			break;
		case "ONDUTY":
			outFocus = mCheckIn;
			break;
		case "OFFDUTY":
			outFocus = mCheckOut;
			break;
		default:
			outFocus = mOutWork;
			break;
		}
		// Choosing the already-highlighted button changes nothing. Otherwise the old button turns
		// white, and the new button's tag becomes both selectTag and the record's checkinTag.
		if (!currentFocus.equals(outFocus)) {
			outFocus.setBackgroundColor(
					getResources().getColor(R.color.white));
			selectTag = (String) currentFocus.getTag();
			mCheckInEntity.checkinTag = selectTag;
		}
	}

	/**
	 * Turns an "HH:mm" string into a time on the same calendar day as the record's checkinTime,
	 * with seconds set to zero. For example, "09:30" gives 09:30:00 on that day. An empty string,
	 * or one that doesn't split into exactly two parts (such as "9" or "09:30:00"), gives 0.
	 */
	private long strToDate(final String time) {
		final long beginTime;
		if (!TextUtils.isEmpty(time)) {
			String strTime[] = time.split(":");
			if (strTime.length == 2) {
				final int hour = Utils.parseInt(strTime[0]);
				final int minute = Utils.parseInt(strTime[1]);
				final Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(mCheckInEntity.checkinTime);
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				calendar.set(Calendar.SECOND, 0);
				beginTime = calendar.getTimeInMillis();
			} else {
				beginTime = 0;
			}
		} else {
			beginTime = 0;
		}
		return beginTime;
	}

	/**
	 * Runs only when work hours are enabled for the account. With hours 09:00 to 18:00, a check-in
	 * at 08:45 selects on-duty, 18:10 selects off-duty, and 12:00 selects egress. Exactly 09:00:00
	 * or 18:00:00 is neither before the start nor after the end, so it counts as egress.
	 */
	private void checkTime() {
		if (Application.getAccountPreferences()
				.isWorkTimeEnabled()) {
			final long startTime = strToDate(Application
					.getAccountPreferences().getWorkStartTime());
			final long endTime = strToDate(Application
					.getAccountPreferences().getWorkEndTime());
			if (mCheckInEntity.checkinTime < startTime) {
				setFocusStatus(mCheckIn);
			} else if (endTime < mCheckInEntity.checkinTime) {
				setFocusStatus(mCheckOut);
			} else {
				setFocusStatus(mOutWork);
			}
		}
	}

	private void setImage() {
		// The thumbnail is made visible even when there is no attachment; the loader options then
		// supply the placeholder images.
		mCheckInImage.setVisibility(View.VISIBLE);
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_image_default)
				.showImageForEmptyUri(R.drawable.loading_image_default)
				.showImageOnFail(R.drawable.loading_image_failed).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer()).build();
		if (!TextUtils.isEmpty(mCheckInEntity.attachmentData)) {
			List<AttachmentV3> attachmentV3s
					= mCheckInEntity.getAttachments();
			if (attachmentV3s != null && attachmentV3s.size() > 0) {
				String imageUrl = attachmentV3s.get(0).fileDir;
				if (!imageUrl.startsWith("http")) {
					imageUrl = "file://" + imageUrl;
				}
				ImageLoader.getInstance().displayImage(imageUrl, mCheckInImage, options,
								  null, null);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Results that are cancelled or not OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CHOOSE_PICTURES_CAMERA:
				// The photo path is read from the account preferences key "tempPictureNameKey"
				// rather than from the result intent.
				mFilePath = Application.getAccountPreferences()
						.getString("tempPictureNameKey");
				CompressPicture.compressAndRotate(this, mFilePath);// 图片压缩
				AttachmentV3
						attachmentV3 = AttachmentV3.createNewAttachment(
						"image");
				attachmentV3.localPath = mFilePath;
				attachmentV3.fileDir = mFilePath;
				attachmentV3.relateToType = "Checkin";
				attachmentV3.imgSize = getPicWidthHeight(mFilePath);
				// Clearing both the local list and the entity's attachments before adding keeps
				// the record to a single photo. A new shot replaces the old one.
				attachmentV3List.clear();
				attachmentV3List.add(attachmentV3);
				mCheckInEntity.clearAttachments();
				mCheckInEntity.addAttachment(attachmentV3List);
				setImage();
				break;
			case PREVIEW_SELECTED_PHOTOS:
				List<AttachmentV3> deletedPhotos = (ArrayList<AttachmentV3>) data
						.getSerializableExtra(
								"DeletedPhotos");
				// The previewer reports deleted photos. Since only one photo is ever shown, any
				// deletion clears the record's attachment and hides the thumbnail.
				if (deletedPhotos != null && deletedPhotos.size() > 0) {
					mFilePath = "";
					mCheckInEntity.clearAttachments();
					resetImage();
				}
				break;
			case LOCATION_POI_REQUEST_CODE:
				final LocationPoiActivity.LocationResult location
						= (LocationPoiActivity.LocationResult) data.getSerializableExtra(
						"SelectLocation");
				if (location != null) {
					setPosition(location.location);
					mCheckInEntity.coordinateNote = location.location;
					mCheckInEntity.latitude = location.latitude;
					mCheckInEntity.longitude = location.longitude;
					// A positive timestamp from the location picker replaces the record's check-in
					// time; zero or less keeps the original.
					if(location.locationTimestamp > 0) {
						mCheckInEntity.checkinTime = location.locationTimestamp;
					}
				}
				break;
			case SelectNearCustomerActivity.SELECT_CUSTOMER:
				final Bundle bundle = data.getExtras();
				if (bundle != null) {
					setCustomer(bundle.getLong("customer"));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An address holding "^^" shows only the part before the first separator, so "Road A^^Building
	 * B" displays "Road A". An empty location leaves the current text and arrow unchanged.
	 */
	private void setPosition(String location) {
		if (!TextUtils.isEmpty(location)) {
			if (location.contains("^^")) {
				final String[] locationItems = location.split("\\^\\^");
				mPosition.setText(locationItems[0]);
			} else {
				mPosition.setText(location);
			}
			mPositionArrow.setImageResource(R.drawable.right_detail);
		}
	}

	private void setPositionFailed() {
		mPosition.setText(getString(R.string.location_failed));
	}

	/**
	 * An id with no matching customer, including 0, resets the record's customer to 0 and shows
	 * the prompt text again.
	 */
	private void setCustomer(long customerId) {
		final CustomerV3 customer = Utils.getDataManager().getCustomerById(customerId);
		if (customer != null) {
			mCheckInEntity.customerId = customerId;
			mCustomer.setTextColor(
					getResources().getColor(R.color.view_bg_color));
			mCustomer.setText(customer.name);
		} else {
			mCheckInEntity.customerId = 0;
			mCustomer.setText(getString(R.string.select_vistor_customer));
		}
	}

	/**
	 * Hides the thumbnail only when no photo path is held, so it must run after mFilePath has been
	 * cleared.
	 */
	private void resetImage() {
		if (TextUtils.isEmpty(mFilePath)) {
			mCheckInImage.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of Back, not auto-repeats, runs the leave check.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			checkContentEmpty();
		}
		return false;
	}

	protected void onViewClick(final View v) {
		switch (v.getId()) {
		case R.id.position:
			selectPio();
			break;
		case R.id.customer_view:
			selectCustomer();
			break;
		case R.id.check_in_image:
			viewImage();
			break;
		case R.id.take_phone:
			MobclickAgent.onEvent(this,
					"checkins-add-picture");
			Utils.startCamera(this,
					CHOOSE_PICTURES_CAMERA);
			break;
		case R.id.out_work:
			setFocusStatus(mOutWork);
			break;
		case R.id.check_in:
			setFocusStatus(mCheckIn);
			break;
		case R.id.check_out:
			setFocusStatus(mCheckOut);
			break;
		case R.id.common_edit_left_btn:
			setSoftInputHidden();
			checkContentEmpty();
			break;
		case R.id.common_edit_right_btn:
			setSoftInputHidden();
			saveCheckIn();
			break;
		// Clears the selected photo from both the path and the record.
		case R.id.close_btn:// 删除当前已选择图片
			mFilePath = "";
			mCheckInEntity.clearAttachments();
			resetImage();
			break;
		default:
			break;
		}
	}

	private void getServerTimeForCheckIn() {
		dialog.show();
		serverTimeViewModel.fetchServerTime();
	}

	private void selectPio() {
		final Intent intent = new Intent(this,
				LocationPoiActivity.class);
		final Bundle bundle = new Bundle();
		bundle.putBoolean(
				"from_checkin", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, LOCATION_POI_REQUEST_CODE);
	}

	private void saveCheckIn() {
		MobclickAgent.onEvent(this,
				"checkins-add-publish");
		getSaveData();
		// The screen closes only when the view model reports the save succeeded; otherwise the
		// user stays on the form.
		if (checkInSaveViewModel.saveAndSync(mCheckInEntity)) {
			finish();
		}
	}

	/**
	 * Leaving a form with nothing entered closes it at once. If anything was entered, the user is
	 * asked whether to give it up.
	 */
	private void checkContentEmpty() {
		getSaveData();
		if (!checkAllFieldsValueEmpty()) {
			showSaveDialog();
		} else {
			finish();
		}
	}

	private void getSaveData() {
		// Null-guarded because the entity is never created when the screen was opened without
		// extras.
		if (mCheckInEntity != null) {
			mCheckInEntity.remark = mRemark.getText().toString();
		}
	}

	private void viewImage() {
		// Builds a fresh one-item list instead of passing the record's own attachment to the
		// previewer. Nothing opens when the record has no attachment.
		List<AttachmentV3> images = new ArrayList<>();
		final AttachmentV3 attachmentV3 = AttachmentV3.createNewAttachment(
				"image");
		final List<AttachmentV3> attachmentV3s = mCheckInEntity.getAttachments();
		if (attachmentV3s != null && attachmentV3s.size() > 0) {
			attachmentV3.fileDir = attachmentV3s.get(0).fileDir;
			// A non-empty localPath overwrites fileDir, so the previewer prefers the local file.
			if (!TextUtils.isEmpty(attachmentV3s.get(0).localPath)) {
				attachmentV3.fileDir = attachmentV3s.get(0).localPath;
			}
			attachmentV3.fileType = Utils
					.getFileType(mCheckInEntity.attachmentData);
			images.add(attachmentV3);
			Intent intent = new Intent(this,
					ViewPagerActivity.class);
			intent.putExtra("images", (ArrayList<AttachmentV3>) images);
			intent.putExtra("imageIndex", 0);
			// Lets the previewer delete the photo; the deletion comes back under
			// PREVIEW_SELECTED_PHOTOS.
			intent.putExtra("isDeletable", true);// 可编辑状态下需要显示 删除按钮
			startActivityForResult(intent, PREVIEW_SELECTED_PHOTOS);
			overridePendingTransition(R.anim.popup_enter_anim, 0);
		}
	}

	// 获取图片宽高，格式为 "宽,高"
	private String getPicWidthHeight(String filePath) {
		String sizeStr = "";
		try {
			final BitmapFactory.Options options
					= new BitmapFactory.Options();
			// inJustDecodeBounds reads only the image header, so no bitmap is allocated. A 1080 by
			// 1920 photo gives "1080,1920". If decoding throws, the empty string is returned.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			sizeStr = options.outWidth + "," + options.outHeight;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sizeStr;
	}

	private boolean checkAllFieldsValueEmpty() {
		getSaveData();
		// True only if no photo was taken, no customer is linked, and both the remark and the
		// location are empty.
		return (attachmentV3List.size() == 0 && BaseSaveModel
				.isNewId(mCheckInEntity.customerId)
				&& TextUtils.isEmpty(mCheckInEntity.remark)
				&& TextUtils.isEmpty(mCheckInEntity.coordinateNote));
	}

	private void showSaveDialog() {
		final MaterialDialog mIsSaveDialog = new MaterialDialog(this);
		mIsSaveDialog.setTitle(R.string.friendly_warning)
				.setMessage(R.string.save_dialog_msg)
				.setPositiveButton(R.string.nogiveup)
				.setNegativeButton(R.string.giveup)
				.setButtonCallback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
						CheckInActivity.this.finish();
					}
				})
				.show();
	}

	/**
	 * Of the listener's callbacks, only the AMapLocation overload does any work; the plain Android
	 * location callbacks are left empty.
	 */
	private class MyLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status,
									Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// A fix counts as usable only when it carries a non-empty address.
			if (aMapLocation != null
					&& !TextUtils.isEmpty(aMapLocation.getAddress())) {
				mCheckInEntity.coordinateNote = aMapLocation
						.getAddress();
				mCheckInEntity.longitude = aMapLocation
						.getLongitude();
				mCheckInEntity.latitude = aMapLocation
						.getLatitude();
				setPosition(aMapLocation.getAddress());
				// The nearest known customer to the new fix is linked automatically. A result of 0
				// means none was found, and the current customer is kept.
				final long customerId = nearCustomerListViewModel
						.findNearestId(mCheckInEntity.longitude,
									   mCheckInEntity.latitude);
				if (customerId != 0) {
					CheckInActivity.this.setCustomer(customerId);
				}
			} else {
				// The permission alert appears only when AMap reports an exception. A null or
				// address-less fix still shows the failed-location text and logs the failure
				// event.
				if (aMapLocation != null
						&& aMapLocation.getAMapException() != null) {
					alert("定位失败，请检查定位权限是否被禁止！");
				}
				setPositionFailed();
				MobclickAgent.onEvent(CheckInActivity.this,
						"checkins-add-checkinsfailed");
			}
			// Stopping after the first callback, success or failure, makes each request one-shot.
			stopLocate();
		}
	}

	/**
	 * The request is started only for new records, from getData.
	 */
	private void startLocate() {
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.requestLocationData(
				"lbs", -1, 10,
				mLocateListener);
	}

	public void stopLocate() {
		// The null check lets stopLocate be called again, as from onPause, after the first
		// callback has already stopped the request.
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(mLocateListener);
			aMapLocManager.destroy();
			aMapLocManager = null;
		}
		locateCount = 0;
	}

	@Override
	protected void onDestroy() {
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
		// Leaving the screen stops any pending request. Nothing restarts it on resume, so a fix
		// that hasn't arrived by then is never delivered.
		stopLocate();
	}

	@Override
	public void onThemeChange() {
		super.onThemeChange();
	}
}

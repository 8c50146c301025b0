/*
 * Shows a swipeable full-screen gallery of the attachments passed in the launching intent, with
 * optional deletion and download. onCreate reads the "images" list, builds one page layout per
 * image behind soft references, and hands them to SamplePagerAdapter. ViewPagerChangeListener
 * tracks the current page in _position, updates the "n/total" footer and calls ShowImage, which
 * picks a URL and loads the picture through the image loader. The download button, delete dialog
 * and removeImage all act on _position. Download runs showDownloadFile, then downloadFile with its
 * overwrite check, then download; deletion runs showDeleteDialog, then removeImage. finish hands
 * the deleted attachments back to the caller as the activity result.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.AttachmentV3;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.CspDownloadManager;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.NorrovanViewPager;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import photoview.PhotoViewAttacher;

/**
 * 浏览图片Activity
 */
public class ViewPagerActivity extends BaseActivity {

	/**
	 * Attachments shown one per page. onCreate replaces this list with the intent's list,
	 * removeImage shrinks it, and the adapter's getCount reads its size.
	 */
	private ArrayList<AttachmentV3> images = new ArrayList<AttachmentV3>();
	//deletedImages存储删除的图片
	private ArrayList<AttachmentV3> deletedImages = new ArrayList<AttachmentV3>();

	private NorrovanViewPager _viewPager;

	private TextView _imageIndexTextView;

	private DisplayImageOptions _displayImageOptions;

	private ImageLoader _imageLoader;

	/**
	 * Index of the page now shown. onCreate, onPageSelected and removeImage write it; download and
	 * delete read it at the moment they run.
	 */
	private int _position;

	private Button _downloadImageButton;

	/**
	 * Starting page, read from the "imageIndex" extra.
	 */
	private int index = 0;

	/**
	 * When true and ShowImage ends with an empty URL, a default drawable is shown instead of
	 * loading anything.
	 */
	private boolean isForHeadPicture;
	/**
	 * When true, the delete button is shown and the download and source buttons stay hidden even
	 * after a successful load.
	 */
	private boolean isDeletable;

	/**
	 * One entry per image, in the same order as images. Soft references let the system reclaim
	 * page layouts under memory pressure, so every reader checks get() for null and rebuilds with
	 * createImageView.
	 */
	private List<SoftReference<RelativeLayout>> _imageViews = new ArrayList<SoftReference<RelativeLayout>>();

	private Context mContext;

	TextView errorMessageTextView;

	RelativeLayout errorMessageArea;

	ImageView errorMessageLogo;

	FrameLayout deleteLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.see_image_item);

		// 加载错误信息布局
		errorMessageTextView = (TextView) this
				.findViewById(R.id.viewpager_errorMessage_codemsg);
		errorMessageArea = (RelativeLayout) this
				.findViewById(R.id.viewpager_errorMessageArea_codemsg);
		errorMessageLogo = (ImageView) this
				.findViewById(R.id.viewpager_errorMessageIcon_codemsg);

		_imageLoader = ImageLoader.getInstance();
		// 得到Bundle数据
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			images = (ArrayList<AttachmentV3>) extra.getSerializable("images");// 得到一组图片数据
		}
		if (images != null) {
			// Layouts are built up front so that _imageViews and images share indices from the
			// start.
			for (int i = 0; i < images.size(); i++) {
				RelativeLayout imageView = createImageView();
				_imageViews.add(new SoftReference<RelativeLayout>(imageView));
			}
		}
		// Bundle getters return 0 or false for missing keys, so without extras the gallery opens
		// on the first page, not deletable.
		index = extra.getInt("imageIndex");// 得到索引
		isForHeadPicture = extra.getBoolean("isHeadPicture");// 是否是查看头像
		isDeletable = extra.getBoolean("isDeletable"); //是否删除图片


		// 是否可以删除图片
		if (isDeletable) {
			deleteLayout = (FrameLayout) findViewById(R.id.PhotoDeleteButton);
			deleteLayout.setVisibility(View.VISIBLE);
			deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ViewPagerActivity.this.showDeleteDialog();
				}
			});
			// In deletable mode the download button is hidden from the start.
			findViewById(R.id.DownloadImageButton).setVisibility(View.INVISIBLE);
		}

		// The bounds check stops an out-of-range "imageIndex" from throwing. The starting image is
		// loaded here directly instead of waiting for a page change.
		if (_imageViews.size() > index && images.size() > index) {
			ShowImage(_imageViews.get(index).get(), images.get(index), true);
		}

		// 设置页脚透明度
		FrameLayout bottomBarLayout = (FrameLayout) findViewById(R.id.BottomBar);
		if (bottomBarLayout != null) {
			if (bottomBarLayout.getBackground() != null) {
				// 128 of 255 leaves the footer background about half transparent.
				bottomBarLayout.getBackground().setAlpha(128);
			}
		}
		_imageIndexTextView = (TextView) findViewById(R.id.ImageIndexTextView);// 初始化页脚
		// For example, index 0 with 3 images shows "1/3".
		_imageIndexTextView.setText((index + 1) + "/" + images.size());

		_downloadImageButton = (Button) findViewById(R.id.DownloadImageButton);
		if (_downloadImageButton != null) {
			_downloadImageButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						// The finally block re-enables the button even if reading the attachment
						// at _position throws.
						_downloadImageButton.setEnabled(false);// 不可用
						AttachmentV3 av3 = images.get(_position);
						showDownloadFile(av3);// 显示下载
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						_downloadImageButton.setEnabled(true);// 可用
					}
				}
			});
		}
		// 设置图片展示View
		_viewPager = (NorrovanViewPager) findViewById(R.id.ImageViewPager);
		_viewPager.setBackgroundColor(getResources().getColor(
				R.color.black));
		SamplePagerAdapter samplePagerAdapter = new SamplePagerAdapter();
		_viewPager.setAdapter(samplePagerAdapter);
		_viewPager.setOnPageChangeListener(new ViewPagerChangeListener());
		_viewPager.setCurrentItem(index, true);
		// Set explicitly so that download and delete act on the starting page before any swipe
		// happens.
		_position = index;
	}

	/**
	 * Asks for confirmation; OK dismisses the dialog and passes the same attachment to
	 * downloadFile.
	 */
	private void showDownloadFile(final AttachmentV3 av3) {
		// 创建一个弹框
		final CommAlertDialog cad = new CommAlertDialog(mContext);
		cad.setMessage("是否要下载文件？");
		cad.setCancelText("取消");
		cad.setOkText("确定");
		cad.setCancelClick(new CommAlertDialog.CancelClick() {

			@Override
			public void CancelClick() {
				cad.dismiss();
			}
		});
		cad.setOkClick(new CommAlertDialog.OkClick() {

			@Override
			public void OkClick() {
				cad.dismiss();
				downloadFile(av3);
			}
		});
		cad.show();
	}

	/**
	 * On OK, removeImage gets the value of _position at the moment OK is pressed, not when the
	 * dialog opened.
	 */
	private void showDeleteDialog() {
		final CommAlertDialog cad = new CommAlertDialog(mContext);
		cad.setMessage("是否要删除文件？");
		cad.setCancelText("取消");
		cad.setOkText("确定");
		cad.setCancelClick(new CommAlertDialog.CancelClick() {

			@Override
			public void CancelClick() {
				cad.dismiss();
			}
		});
		cad.setOkClick(new CommAlertDialog.OkClick() {

			@Override
			public void OkClick() {
				cad.dismiss();
				ViewPagerActivity.this.removeImage(_position);
			}
		});
		cad.show();
	}

	/**
	 * Target path is download directory + id + "." + fileType, for example id 42 with type jpg
	 * gives downloadDir + "42.jpg". If that file exists, the user must confirm overwriting first.
	 */
	private void downloadFile(final AttachmentV3 av3) {

		String filePath = Constants.downloadDir + av3.id + "." + av3.fileType;
		File file = new File(filePath);
		if (file.exists()) {
			final CommAlertDialog cad = new CommAlertDialog(mContext);
			cad.setMessage("文件已经存在，是否覆盖？");
			cad.setCancelText("取消");
			cad.setOkText("确定");
			cad.setCancelClick(new CommAlertDialog.CancelClick() {

				@Override
				public void CancelClick() {
					cad.dismiss();
				}
			});
			cad.setOkClick(new CommAlertDialog.OkClick() {

				@Override
				public void OkClick() {
					cad.dismiss();
					download(av3);
				}
			});
			cad.show();
		} else {
			download(av3);
		}
	}

	/**
	 * A progress dialog stays up until the complete or error callback dismisses it. Retry calls
	 * download again with the same attachment, which creates a new manager each time.
	 */
	private void download(final AttachmentV3 av3) {

		final String fileName = Constants.downloadDir + av3.id + "." + av3.fileType;
		CspDownloadManager downloadManager = new CspDownloadManager();
		final Dialog dialog = Utils.createProgressDialog(mContext, false);
		dialog.show();// 显示Dialog操作
		downloadManager.setDownLoadEvent(new CspDownloadManager.DownLoadEvent() {

			@Override
			public void onDownloadWork(long progress, long max) {

			}

			@Override
			public void onDownloadPrepare(long length) {

			}

			@Override
			public void onDownloadError() {
				dialog.dismiss();

				// 创建一个弹框
				final CommAlertDialog cad = new CommAlertDialog(mContext);
				cad.setMessage("文件下载失败！");
				cad.setCancelText("取消");
				cad.setOkText("重试");
				cad.setCancelClick(new CommAlertDialog.CancelClick() {

					@Override
					public void CancelClick() {
						cad.dismiss();
					}
				});
				cad.setOkClick(new CommAlertDialog.OkClick() {

					@Override
					public void OkClick() {
						cad.dismiss();
						download(av3);
					}
				});
				cad.show();
			}

			@Override
			public void onDownloadComplete() {
				dialog.dismiss();
				Utils.showToast(mContext,
						"下载完成,下载位置:" + fileName);
			}

		});

		// A fileDir starting with "http" is downloaded directly; anything else falls back to
		// grealUri.
		String downloadUrl;
		if (!TextUtils.isEmpty(av3.fileDir)
				&& av3.fileDir.startsWith("http")) {
			downloadUrl = av3.fileDir;
		} else {
			downloadUrl = av3.grealUri;
		}

		downloadManager.download(downloadUrl, fileName);// 下载文件
		// The media-scan broadcast goes out right after download is started, not from
		// onDownloadComplete.
		scanPhotos(fileName, this);// 更新
	}

	/**
	 * The parameter shadows the field index. Deleting the last page steps back one: with 3 images,
	 * removing position 2 gives index 1, the list drops to 2 items, and the pager moves to page 1.
	 * With a single image, index becomes -1, the image is recorded as deleted and the activity
	 * finishes without shrinking the list.
	 */
	private void removeImage(int index) {
		if (index >= images.size() - 1) {
			index = index - 1;
		}
		if (index < 0) {
			deletedImages.add(images.get(_position));
			//没有图片了
			finish();
		} else {
			deletedImages.add(images.get(_position));
			images.remove(_position);// 删除指定图片
			// A fresh adapter makes the pager query getCount again after the list has shrunk.
			SamplePagerAdapter pageAdapter = new SamplePagerAdapter();
			_viewPager.setAdapter(pageAdapter);
			if (index > 0) {
				_viewPager.setCurrentItem(index, true);
			} else {
				// Index 0 takes this path. The footer and image are set by hand here, for example
				// "1/2" after deleting the first of 3.
				_position = index;
				_imageIndexTextView
						.setText((index + 1) + "/" + images.size());// 设置索引
				ShowImage(_imageViews.get(index).get(), images.get(index), true);
			}
		}

	}

	/**
	 * Child 0 is the ImageView and child 1 is the hidden progress view. ShowImage and destroyItem
	 * find them by these positions, so the order of addView calls must be kept.
	 */
	private RelativeLayout createImageView() {
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		relativeLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		relativeLayout.setGravity(Gravity.CENTER);
		ImageView finalImageView = new ImageView(this);
		finalImageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		finalImageView.setScaleType(ScaleType.CENTER_INSIDE);
		relativeLayout.addView(finalImageView);
		LayoutInflater lif = LayoutInflater.from(mContext);
		// 加载中的进度视图，默认隐藏
		View view1 = lif.inflate(R.layout.progressing, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		view1.setLayoutParams(params);
		view1.setVisibility(View.GONE);
		relativeLayout.addView(view1);
		return relativeLayout;
	}

	private void ShowImage(final RelativeLayout imageViewLayout,
			final AttachmentV3 av3, final boolean isReloadable) {
		if (imageViewLayout != null) {
				final ImageView finalImageView = (ImageView) imageViewLayout
						.getChildAt(0);
			final View progressing = imageViewLayout.getChildAt(1);
			final PhotoViewAttacher mAttacher = new PhotoViewAttacher(
					finalImageView);
			// 优先使用网络大图，其次原图、缩略图，最后使用本地文件
			url = av3.fileDir;
			if (TextUtils.isEmpty(url)) {
				url = "file://" + av3.localPath;
			} else if (!url.startsWith("http")) {
				url = av3.grealUri;
				if (TextUtils.isEmpty(url)) {
					url = av3.thumbUri;
					if (TextUtils.isEmpty(url)) {
						url = "file://" + av3.fileDir;
					}
				}
			} else {
				url = url + ".big." + av3.fileType;
			}
			if (isForHeadPicture && TextUtils.isEmpty(url)) {
				finalImageView.setImageResource(R.drawable.default_img_big);
				progressing.setVisibility(View.GONE);
				mAttacher.setScaleType(ScaleType.CENTER_INSIDE);
				mAttacher
						.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
							@Override
							public void onViewTap(View view, float x, float y) {
								finish();
							}
						});
			} else {
				// Loads when the page has no drawable yet, which destroyItem also causes by
				// clearing it, or when a reload is forced. Otherwise the tag restores the buttons
				// without loading.
				if (finalImageView.getDrawable() == null || !isReloadable) {
					// Both buttons stay hidden while loading; onLoadingComplete shows the download
					// button again.
					findViewById(R.id.PhotoSourceButton).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.DownloadImageButton).setVisibility(
							View.INVISIBLE);
					_imageLoader
							.loadImage(url,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(String imageUri,
												View view) {
											progressing.setVisibility(View.VISIBLE);
										}
										@Override
										public void onLoadingFailed(String imageUri,
												final View view, FailReason failReason) {
											progressing.setVisibility(View.GONE);
											// Every failure type shows the same alert.
											switch (failReason.getType()) {
											case IO_ERROR:
											case OUT_OF_MEMORY:
											case UNKNOWN:
											default:
												alert("加载大图失败");
												break;
											}
										}

										@Override
										public void onLoadingComplete(
												final String imageUri, View view, final Bitmap loadedImage) {
											progressing.setVisibility(View.GONE);
											final PhotoViewAttacher mAttacher = new PhotoViewAttacher(
													finalImageView);

											Bitmap bitmap2 = setScaleType(loadedImage,
													mAttacher);
											if (isReloadable) {

												if (bitmap2 == null) {
													runOnUiThread(new Runnable() {
														@SuppressWarnings("deprecation")
														@Override
														public void run() {
															// The tag records that the source button applies to
															// this image, so returning to the page shows it
															// again without reloading.
															if (!isDeletable) {
																finalImageView.setTag(
																		IS_SHOW_SUPER_HEIGHT_BTN,
																		true);
																findViewById(
																		R.id.PhotoSourceButton)
																		.setVisibility(
																				View.VISIBLE);
																findViewById(
																		R.id.PhotoSourceButton)
																		.setOnClickListener(
																				new View.OnClickListener() {
																					public void onClick(View v) {
																						// The source button reloads the same layout with
																						// isReloadable false, which takes the branch that
																						// sets the tag to false.
																						ShowImage(
																								imageViewLayout,
																								av3, false);
																					}
																				});
															}
														}
													});
												} else {
													if (bitmap2 != loadedImage) {
														showBitmapGradually(bitmap2,
																finalImageView);
													} else {
														showBitmapGradually(loadedImage,
																finalImageView);
													}
												}
											} else {
												showBitmapGradually(loadedImage,
														finalImageView);
												// After a forced reload the tag is false, so a later
												// visit to this page keeps the source button hidden.
												finalImageView.setTag(
														IS_SHOW_SUPER_HEIGHT_BTN,
														false);
											}
											// Tapping the loaded image closes the gallery through
											// finish, which sets the result.
											mAttacher
													.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
														@Override
														public void onViewTap(View view, float x, float y) {
															finish();
														}
													});

											// 加载成功，则显示下载按钮
											if(!isDeletable){
												View downView = findViewById(R.id.DownloadImageButton);
												if(downView!=null){
													downView.setVisibility(View.VISIBLE);
												}
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {
											progressing.setVisibility(View.GONE);
										}
									});

				} else {
					// The tag is read with the source button's id as its key and is absent until a
					// load has finished.
					if (finalImageView.getTag(IS_SHOW_SUPER_HEIGHT_BTN) != null
							&& (Boolean) finalImageView
									.getTag(IS_SHOW_SUPER_HEIGHT_BTN))
						findViewById(R.id.PhotoSourceButton).setVisibility(
								View.VISIBLE);
					else
						findViewById(R.id.PhotoSourceButton).setVisibility(
								View.INVISIBLE);

					findViewById(R.id.DownloadImageButton).setVisibility(
							View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Checks the loader's memory cache first, then its disk cache.
	 */
	private boolean photoExistsInCache(String imageUri) {
		Bitmap bitmap = (Bitmap) _imageLoader.getMemoryCache().get(imageUri);
		if (bitmap != null)
			return true;
		else {
			File file = _imageLoader.getDiscCache().get(imageUri);
			if (file != null && file.exists()) {
				return true;
			}

		}
		Log.i("photoExistsInCache", "false");
		return false;
	}

	private void showBitmapGradually(Bitmap bmp, ImageView imageView) {
		imageView.setImageBitmap(bmp);
	}

	/**
	 * Sizes are compared with the screen. The bitmap returned is the one shown, and a scaled copy
	 * is shown in its place when it differs.
	 */
	private Bitmap setScaleType(Bitmap mbitmap,
			PhotoViewAttacher mPhotoViewAttacher) {
		float w = (float) mbitmap.getWidth();
		float h = (float) mbitmap.getHeight();
		// widthRatio and heightRatio are the bitmap size relative to the screen. A 1080x960 bitmap
		// on a 540x960 screen gives widthRatio = 2, heightRatio = 1, maxRatio = 2 and aspect = 0.5.
		float widthRatio = w / Utils.getScreenWidth(this);
		float heightRatio = h / Utils.getScreenHeight(this);
		float maxRatio = Math.max(widthRatio, heightRatio);
		float aspect = heightRatio / widthRatio;
		mPhotoViewAttacher.setInitPosition(PhotoViewAttacher.PhotoInitPosition.Center);
		Matrix matrix = new Matrix();
		Bitmap bitmap2 = null;
		if (maxRatio >= 0) {
			// With the example ratios, maxRatio is 2, so this branch shows the original bitmap at
			// FIT_CENTER.
			mPhotoViewAttacher.setScaleType(ScaleType.FIT_CENTER);
			bitmap2 = mbitmap;
		} else if (maxRatio < 0.3) {
			try {
				matrix.reset();
				// Doubling each side turns a 100x50 bitmap into 200x100. If creation throws, the
				// original bitmap is kept.
				matrix.postScale(2f, 2f);
				bitmap2 = Bitmap.createBitmap(mbitmap, 0, 0, (int) w, (int) h,
						matrix, true);
				mPhotoViewAttacher.setScaleType(ScaleType.CENTER_INSIDE);
			} catch (Exception e) {
				bitmap2 = mbitmap;
				e.printStackTrace();
			}
		} else {
			bitmap2 = mbitmap;
			mPhotoViewAttacher.setScaleType(ScaleType.CENTER_INSIDE);
		}
		return bitmap2;
	}

	private class ViewPagerChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		///打开新的页面，用过的旧的页面会自动销毁
		@Override
		public void onPageSelected(int position) {
			_position = position;
			_imageIndexTextView.setText((position + 1) + "/" + images.size());
			// The page layout may have been reclaimed through its soft reference, so it is rebuilt
			// before ShowImage needs it.
			if (_imageViews.get(position).get() == null) {
				RelativeLayout imageView = createImageView();
				_imageViews
						.set(position,
								new SoftReference<RelativeLayout>(imageView));
			}
			ShowImage(_imageViews.get(position).get(), images.get(position),
					true);
		}

	}

	/**
	 * Pages come from _imageViews, which it shares with the page listener, so a layout rebuilt by
	 * either one is reused by the other.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		/**
		 * 每当要展现一个新的页面的时候 将调用这个方法 获取页面
		 */
		@Override
		public View instantiateItem(ViewGroup container,
				final int position) {
			RelativeLayout relativeLayout = _imageViews.get(position).get();
			if (relativeLayout == null) {
				relativeLayout = createImageView();
				_imageViews.set(position, new SoftReference<RelativeLayout>(
						relativeLayout));
			}

			// The layout may still be attached from an earlier instantiation. A view can have only
			// one parent, so it is detached before being added.
			container.removeView(relativeLayout);
			container.addView(relativeLayout);
			return relativeLayout;
		}

		/**
		 * 重写删除事件 超出的即删除
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clearing the drawable frees the bitmap and makes the next ShowImage for this page
			// load it again.
			container.removeView(_imageViews.get(position).get());
			if (_imageViews.get(position) != null
					&& _imageViews.get(position).get() != null) {
				ImageView imageView = (ImageView) _imageViews.get(position)
						.get().getChildAt(0);
				imageView.setImageDrawable(null);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity comparison is enough.
			return view == object;
		}

	}

	/**
	 * 扫描文件
	 * 
	 * @param fileName
	 * @param context
	 */
	private void scanPhotos(String fileName, Context context) {
		// Asks the media scanner to index the downloaded file so that gallery apps can see it.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(fileName));
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish so the deleted list is still returned.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finish() {
		// The result is RESULT_OK even when nothing was deleted; the list is then empty.
		Intent data = new Intent();
		data.putExtra("DeletedPhotos", deletedImages);
		setResult(RESULT_OK, data);
		// Replaces the default exit transition with the popup exit animation.
		overridePendingTransition(0, R.anim.popup_exit_anim);
		super.finish();
	}

	/**
	 * Key for the per-image tag. setTag(int, Object) needs an application resource id, so the
	 * source button's id is reused as the key.
	 */
	private int IS_SHOW_SUPER_HEIGHT_BTN = R.id.PhotoSourceButton;
	/**
	 * URL built by the latest ShowImage call and replaced on each call.
	 */
	private String url;
}

/*
 * Shows a card photo taken elsewhere and sends it for scanning, then routes the user by the
 * result. On create, the views are bound, the image path is read from the intent extras, and the
 * image is compressed in place and displayed. The network is checked before scanning. A successful
 * scan passes the customer and contact maps as JSON to CardCheckActivity, while a failure or
 * missing connection opens a dialog offering a retry or exit. The fields set up in initViews are
 * shared by the later steps, so initViews must run first.
 */
package com.norrovan.csp.customer.ui.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.entity.Event;
import com.norrovan.csp.customer.logical.CardScanOperation;
import com.norrovan.csp.customer.ui.BaseActivity;
import com.norrovan.csp.customer.utils.CompressPicture;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.CommAlertDialog;
import com.norrovan.csp.themes.ThemeManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 名片扫描界面
 *
 */
public class CardScanManagerActivity extends BaseActivity {
    /**
     * Tag string for this activity; nothing in this class reads it.
     */
    private static final String TAG                       = "CardScanManagerActivity";
    private ImageView           pic;
    /**
     * Path of the photo being scanned; it stays empty when the intent carries no extras.
     */
    private String              fileName                  = "";
    private ImageView           leftBtn;
    /**
     * Set to true when the user cancels the loading dialog; nothing in this class reads it.
     */
    private boolean             bCancel                   = false;

    private RelativeLayout _cardscan_top_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardscan_main);

        // Must run before getData and refreshActivityTheme, because both use the views bound here.
        initViews();
        getData();
        // Theming comes after initViews; otherwise _cardscan_top_bar and leftBtn would still be
        // null.
        refreshActivityTheme();
    }

    /**
     * 初始化视图控件及事件
     */
    private void initViews() {
        _cardscan_top_bar =((RelativeLayout)findViewById(R.id.cardscan_top_bar));
        pic = (ImageView) findViewById(R.id.pic);
        leftBtn = (ImageView) findViewById(R.id.common_edit_left_btn);
        leftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.common_edit_title);
        title.setText(getString(R.string.card_scan_title));
        View rightBtn = findViewById(R.id.common_edit_right_btn);
        // The shared title bar layout has a right button that this screen hides; INVISIBLE keeps
        // its space so the title stays in place.
        rightBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 获取数据
     */
    private void getData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            // With no extras, nothing is shown or scanned and the screen stays on the empty
            // layout.
            return;
        }

        fileName = bundle.getString("fileName");
        // 压缩图片
        CompressPicture compress = new CompressPicture();
        compress.setQuality(90);
        // Input and output are the same path, so the original file is overwritten by a copy
        // limited to 1024 by 768 at quality 90 before upload.
        compress.compressToFile(fileName, fileName, 1024, 768);

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.tw_loading)
                .showImageForEmptyUri(R.drawable.tw_loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        ImageLoader.getInstance()
                .displayImage("file://" + fileName, pic, options, null);

        // Scanning starts only after compression, so the smaller file is the one sent.
        runScan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one in onPause so the start and end calls pair up.
        MobclickAgent.onPageStart("CardScanManagerActivity"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CardScanManagerActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 查询网络是否可用,然后开始扫描
     */
    private void runScan() {
        // Scanning runs only when the shared connectivity check reports a connection; otherwise
        // the user gets a dialog with a retry option.
        if (NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {
            scan();
        } else {
            showNetError();
        }
    }

    /**
     * 扫描接口调用
     */
    private void scan() {
        final Dialog dialog = Utils.createLoadingDialog(CardScanManagerActivity.this, true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                bCancel = true;
            }
        });
        dialog.show();

        CardScanOperation instance = new CardScanOperation(this);
        instance.scanCard(fileName);
        // On success the loading dialog closes and the user moves on to the review screen; on
        // failure the retake prompt is shown.
        instance.setListener(new CardScanOperation.ScanListener() {

            @Override
            public void onSuccess(Map<String, Object> customer, Map<String, Object> contact) {
                dialog.dismiss();
                gotoCheckCard(customer, contact);
            }

            @Override
            public void onFail(String error) {
                dialog.dismiss();
                // Posting to the image view queues the prompt on the UI thread, where the dialog
                // has to be built.
                pic.post(new Runnable() {

                    @Override
                    public void run() {
                        showReTakePhoto();
                    }
                });
            }

        });

    }

    /**
     * 提示网络错误
     */
    private void showNetError() {
        final CommAlertDialog dialog = new CommAlertDialog(this);
        dialog.setMessage(getResources().getString(R.string.cardscan_dialog_title));
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setOkText(getResources().getString(R.string.re_scan));
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.setOkClick(new CommAlertDialog.OkClick() {

            @Override
            public void OkClick() {
                dialog.dismiss();
                // A retry goes back through runScan, so the connection is checked again and this
                // dialog can reappear.
                runScan();
            }
        });
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {

            @Override
            public void CancelClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 提示重新拍摄图片
     */
    private void showReTakePhoto() {
        final CommAlertDialog dialog = new CommAlertDialog(this);
        dialog.setMessage(getResources().getString(R.string.scan_fail));
        dialog.setCancelText(getResources().getString(R.string.cancel));
        dialog.setOkText(getResources().getString(R.string.re_take_photo));
        dialog.setCancelClick(new CommAlertDialog.CancelClick() {

            @Override
            public void CancelClick() {
                dialog.dismiss();
                finish();
            }
        });
        dialog.setOkClick(new CommAlertDialog.OkClick() {

            @Override
            public void OkClick() {
                dialog.dismiss();
                Event event = new Event();
                event.setName("Event.ReTakePhoto");
                // The event is sent before this screen finishes, so any subscriber listening for
                // this name can start a new capture.
                EventBus.getDefault().post(event);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * 转到检查名片信息的界面
     */
    private void gotoCheckCard(Map<String, Object> customer, Map<String, Object> contact) {
        Bundle bundle = new Bundle();
        // Both maps travel as JSON strings because a Bundle cannot hold a Map<String, Object>
        // directly.
        bundle.putString("customer", Utils.toJson(customer));
        bundle.putString("contact", Utils.toJson(contact));
        startActivity(CardCheckActivity.class, bundle);
        // Finishing here means Back from the review screen skips this one.
        finish();
    }

    private void refreshActivityTheme(){
        // Colours and icons come from ThemeManager by key at runtime, so the title bar follows the
        // current theme.
        _cardscan_top_bar.setBackgroundColor(ThemeManager.getInstance().getColor("public_titlebar_bgcolor"));
        ThemeManager.getInstance().setImageViewSelectorWithClick(leftBtn, "public_titlebar_backbutton.png","public_titlebar_highlight_backbutton.png");
    }
}

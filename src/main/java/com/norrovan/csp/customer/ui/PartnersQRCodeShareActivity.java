/*
 * Shows the bound partner's name, code and mobile number from the account preferences, and draws a
 * QR code for a share link built from those values and the user id. The right button reopens
 * PartnersShareInfoActivity with isModify set and closes this screen.
 */
package com.norrovan.csp.customer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.ZXingQRCodeUtils;

/**
 * 已绑定服务商的分享二维码；“修改”回到服务商信息页重新填写
 */
public class PartnersQRCodeShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.partners_qrcode_share_activity);
        ((TextView) findViewById(R.id.common_edit_title)).setText(R.string.my_partners);
        findViewById(R.id.common_edit_left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.common_edit_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PartnersQRCodeShareActivity.this, PartnersShareInfoActivity.class);
                intent.putExtra("isModify", true);
                startActivity(intent);
                // The screen finishes after the edit screen starts, so going back from the edit
                // screen does not return to the old code.
                finish();
            }
        });

        AccountPreferences ap = Application.getAccountPreferences();
        ((TextView) findViewById(R.id.partner_name)).setText(getString(R.string.partner_name, ap.getPartnerName()));
        ((TextView) findViewById(R.id.partner_code)).setText(getString(R.string.partner_code, ap.getPartnerCode()));
        ((TextView) findViewById(R.id.partner_mobile)).setText(getString(R.string.partner_mobile, ap.getFacilitatorMobile()));
        // 分享链接带上服务商编码（spid）和填写的手机号
        String url = "http://i.vendor.example/vendor/customer/defaultShare?spid=" + ap.getPartnerCode()
                + "&userId=" + ap.getUserId() + "&mobile=" + ap.getFacilitatorMobile();
        ImageView qrCodeView = (ImageView) findViewById(R.id.QRCodeImageView);
        // 二维码尺寸取布局中给定的控件大小
        int size = qrCodeView.getLayoutParams().width;
        // The layout width is used for both sides of a square bitmap. The layout must give a fixed
        // pixel width, because MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be passed as the size.
        qrCodeView.setImageBitmap(new ZXingQRCodeUtils().encodeQrCode(url, size, size));
    }
}

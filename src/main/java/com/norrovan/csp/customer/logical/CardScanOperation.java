/*
 * Handles business-card capture and recognition. startCardScan checks connectivity and, on 3G, a
 * stored user choice before openCamera launches the camera with a timestamped output file whose
 * path is saved in Preferences. scanCard later runs recognition on an image path in a new
 * background thread. It turns the recognized items into a company map and a person map and reports
 * them, or a failure message, through the single ScanListener. The listener is read when each
 * callback fires, so it should be set before scanCard is called, and its methods run on that
 * worker thread rather than the UI thread.
 */
package com.norrovan.csp.customer.logical;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.norrovan.app.Application;
import com.norrovan.core.service.NetworkConnectivity;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.utils.Constants;
import com.norrovan.csp.customer.utils.Preferences;
import com.norrovan.csp.customer.utils.Utils;
import com.norrovan.csp.customer.view.Button3AlertDialog;
import com.intsig.BCR_Service_SDK.BCR_Service;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CardScanOperation {

    private final Context context;
    /**
     * The listener is public and also settable. A null listener is allowed, in which case results
     * are dropped and failures are only logged.
     */
    public ScanListener listener;

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    public CardScanOperation(Context context) {
        this.context = context;
    }

    public void scanCard(final String path) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // The existence check runs inside the thread, so a file deleted between capture
                // and scan produces onFail with the deletion message and the recognizer is never
                // called.
                File newFile = new File(path);

                if (newFile.exists()) {
                    BCR_Service.ResultCard result = null;
                    // Recognition is synchronous and blocks this worker thread. Any exception is
                    // printed and leaves result null, which falls through to the failure branch
                    // below.
                    try {
                        Log.d("CardScanOperation", "开始识别名片");
                        result = BCR_Service.RecognizeCard(context,"scanner@company.example", "YOUR_BCR_APP_KEY", "", path, 7, true);
                        Log.d("CardScanOperation", "结束识别");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                    // Success needs both a result and a non-null item list. An empty list still
                    // counts as success and produces maps whose text fields are empty strings.
                    if (result != null && result.getCardItems() != null) {
                        Map<String, Object> company = buildCompanyInfo(result);

                        Map<String, Object> person = buildPersonInfo(result);

                        if (listener != null) {
                            listener.onSuccess(company, person);
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail("名片识别失败");
                        }
                        Log.d("CardScanOperation", "名片识别失败");
                    }
                } else {
                    Log.d("CardScanOperation", "原图片已经被删除");
                    if (listener != null) {
                        listener.onFail("原图片已经被删除");
                    }
                }
            }
        }).start();
    }

    /**
     * Matches each item's label case-insensitively against fixed label strings and ignores items
     * with other labels. Several items with the same label are joined with single spaces: two
     * phone items "123" and "456" build "123 456 ", and the trailing space is then cut to give
     * "123 456".
     */
    private Map<String, Object> buildCompanyInfo(BCR_Service.ResultCard result) {
        Map<String, Object> company = new HashMap<String, Object>();

        String name = "";
        String address = "";
        String phone = "";
        String fax = "";
        String url = "";

        for (int i = 0; i <= result.getCardItems().size() - 1; i++) {

            BCR_Service.CardItem cardItem = (BCR_Service.CardItem) result.getCardItems().get(i);

            if (cardItem.getLabel().equalsIgnoreCase("公司")) {
                name += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("地址")) {
                address += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("电话")) {
                phone += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("传真")) {
                fax += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("网站")) {
                url += (cardItem.getData() + " ");
            }
        }

        // A non-empty accumulated value always ends with exactly one space, so removing the last
        // character drops only that separator. Empty fields stay empty strings.
        if (Utils.isNotEmpty(name)) {
            name = name.substring(0, name.length() - 1);
        }
        if (Utils.isNotEmpty(address)) {
            address = address.substring(0, address.length() - 1);
        }
        if (Utils.isNotEmpty(phone)) {
            phone = phone.substring(0, phone.length() - 1);
        }
        if (Utils.isNotEmpty(fax)) {
            fax = fax.substring(0, fax.length() - 1);
        }
        if (Utils.isNotEmpty(url)) {
            url = url.substring(0, url.length() - 1);
        }

        company.put("name", name);
        company.put("address", address);
        company.put("phone", phone);
        company.put("fax", fax);
        company.put("url", url);
        return company;
    }

    /**
     * Uses the same accumulation as buildCompanyInfo over a different label set. The phone label
     * is read here too, so the same numbers appear in both maps, and the IM label feeds the "qq"
     * key.
     */
    private Map<String, Object> buildPersonInfo(BCR_Service.ResultCard result) {
        Map<String, Object> person = new HashMap<String, Object>();

        String name = "";
        String phone = "";
        String mobile = "";
        String department = "";
        String position = "";
        String email = "";
        String appellation = "";
        String qq = "";
        String weibo = "";
        for (int i = 0; i <= result.getCardItems().size() - 1; i++) {

            BCR_Service.CardItem cardItem = (BCR_Service.CardItem) result.getCardItems().get(i);

            if (cardItem.getLabel().equalsIgnoreCase("姓名")) {
                name += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("电话")) {
                phone += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("手机")) {
                mobile += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("部门")) {
                department += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("职称")) {
                position += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("称谓")) {
                appellation += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("邮件")) {
                email += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("IM")) {
                qq += (cardItem.getData() + " ");
            } else if (cardItem.getLabel().equalsIgnoreCase("微博")) {
                weibo += (cardItem.getData() + " ");
            }
        }
        if (Utils.isNotEmpty(name)) {
            name = name.substring(0, name.length() - 1);
        }
        if (Utils.isNotEmpty(phone)) {
            phone = phone.substring(0, phone.length() - 1);
        }
        if (Utils.isNotEmpty(mobile)) {
            mobile = mobile.substring(0, mobile.length() - 1);
        }
        if (Utils.isNotEmpty(department)) {
            department = department.substring(0, department.length() - 1);
        }
        if (Utils.isNotEmpty(position)) {
            position = position.substring(0, position.length() - 1);
        }
        if (Utils.isNotEmpty(email)) {
            email = email.substring(0, email.length() - 1);
        }
        if (Utils.isNotEmpty(appellation)) {
            appellation = appellation.substring(0, appellation.length() - 1);
        }
        if (Utils.isNotEmpty(qq)) {
            qq = qq.substring(0, qq.length() - 1);
        }
        if (Utils.isNotEmpty(weibo)) {
            weibo = weibo.substring(0, weibo.length() - 1);
        }

        person.put("name", name);
        person.put("mobile", mobile);
        person.put("email", email);
        person.put("department", department);
        person.put("appellation", appellation);
        person.put("qq", qq);
        person.put("weibo", weibo);
        person.put("phone", phone);
        person.put("position", position);
        // The logo is the recognizer's enhanced image path and is stored as returned, without the
        // trimming applied to the text fields.
        person.put("logo", result.getEnhancedBitmapPath());
        return person;
    }

    public interface ScanListener {

        /**
         * The second parameter receives the person map built by buildPersonInfo.
         */
        void onSuccess(Map<String, Object> company, Map<String, Object> media);
        void onFail(String msg);
    }

    /**
     * There are three paths. With no connection, a toast is shown and nothing else happens. On 3G,
     * the camera opens directly only if the user earlier allowed scans over 3G; otherwise the user
     * is asked first. Any other connection records the analytics event and opens the camera, so
     * the event is never sent on the 3G paths.
     */
    public void startCardScan(Activity sender) {
        if (!NetworkConnectivity.sharedNetworkConnectivity().isConnected()) {

            Utils.showToast(sender, sender.getString(R.string.cardscan_dialog_title));
        } else if (NetworkConnectivity.sharedNetworkConnectivity().is3G()) {
            if (Application.getAccountPreferences().isCardScanOver3GAllowed()) {

                openCamera(sender);
            } else {

                show3GDialog(sender);
            }
        } else {
            MobclickAgent.onEvent(sender, "cloudCardScan");
            openCamera(sender);
        }
    }

    /**
     * The first button saves the permission and opens the camera, so later 3G scans skip this
     * dialog. The second saves no permission but opens the camera this once, so the dialog returns
     * next time. The third saves no permission and only closes the dialog. The dialog is built
     * from the field context, not from sender.
     */
    private void show3GDialog(final Activity sender) {
        // 提示弹框
        final Button3AlertDialog dialog = new Button3AlertDialog(context);

        dialog.mMessageTextView.setText(R.string.cardscan_3G_dialog_title);
        dialog.mFirstBtn.setText(R.string.cardscan_first_button);
        dialog.mSecondBtn.setText(R.string.cardscan_second_button);
        dialog.mThirdBtn.setText(R.string.cardscan_third_button);

        dialog.mFirstBtnOnClick = new Button3AlertDialog.ButtonOnClick() {

            @Override
            public void onClick() {
                Application.getAccountPreferences().setCardScanOver3GAllowed(Boolean.valueOf(true));
                dialog.mDialog.dismiss();

                openCamera(sender);
            }
        };

        dialog.mSecondBtnOnClick = new Button3AlertDialog.ButtonOnClick() {

            @Override
            public void onClick() {
                Application.getAccountPreferences().setCardScanOver3GAllowed(Boolean.valueOf(false));
                dialog.mDialog.dismiss();

                openCamera(sender);
            }
        };

        dialog.mThirdBtnOnClick = new Button3AlertDialog.ButtonOnClick() {

            @Override
            public void onClick() {
                Application.getAccountPreferences().setCardScanOver3GAllowed(Boolean.valueOf(false));
                dialog.mDialog.dismiss();
            }
        };
        dialog.mDialog.show();
    }


    /**
     * The output file is the current time in milliseconds plus ".jpg" under Constants.imageDir, so
     * two captures in different milliseconds never share a name.
     */
    public void openCamera(Activity sender) {
        try {
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            // 临时文件名
            String tempFileName = String.valueOf(System.currentTimeMillis()).trim() + ".jpg";
            String fileNameForCamera = Constants.imageDir + tempFileName;
            // With EXTRA_OUTPUT set, the camera writes the photo to this path. The path is
            // persisted so that it can be read back when the result reaches sender's
            // onActivityResult under request code 10001.
            Preferences.getInstance(sender).setTempCameraPic(fileNameForCamera);
            // 临时文件路径
            Uri uriForCamera = Uri.fromFile(new File(fileNameForCamera));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForCamera);

            sender.startActivityForResult(intent, 10001);
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the capture intent. The user gets a camera error toast,
            // and the temp path saved above stays in Preferences.
            Utils.showToast(sender, sender.getString(R.string.camera_error));
        }
    }
}

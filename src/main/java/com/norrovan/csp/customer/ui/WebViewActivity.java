/*
 * Shows a page in a WebView with a header title and a share button, and builds a share panel for
 * that page. After each page load a JavaScript helper is injected that reports named meta values
 * back through window.prompt, and these land in the values map. Pressing share, or loading the
 * share-trigger URL, first asks the page for its share values. After a short delay it shares those
 * values, or, when none arrived, it fetches per-platform share settings from the server and
 * configures the Umeng panel from them. Intent extras supply the URL, the title, fallback text and
 * whether to hide the button.
 */
package com.norrovan.csp.customer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.app.services.AccountPreferences;
import com.norrovan.app.services.ShareData;
import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.request.SocialShareInfoRequest;
import com.norrovan.csp.customer.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.EmailHandler;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout has to contain the ids that the view injector looks up. The injector sets the three
 * package-private view fields, which is why they are not private.
 */
public class WebViewActivity extends BaseActivity {
    private String loadUrl;
    TextView commonViewTitle;//标题
    TextView commonViewRightBtn;
    WebView webView;

    /**
     * Keys are the names passed to getValue (shareTitle, shareContent, shareUrl, shareIcon) and
     * values are the page's content for each. The map is never cleared. Once any value has
     * arrived, every later share uses the map and does not ask the page again.
     */
    private Map<String, String> values = new HashMap<String, String>();

    /**
     * A prompt message that starts with this marker is a bridge call rather than a real prompt.
     * The text after the marker is the key, for example "stub:shareUrl" gives the key "shareUrl".
     */
    private static final String JS_VALUE_PREFIX = "stub:";

    /**
     * Reached only from onJsPrompt. It is not registered with the WebView as a JavaScript
     * interface.
     */
    private final JsToJava jsToJava = new JsToJava();

    /**
     * title and content come from the intent extras. They are the fallback title and text when the
     * server's share data leaves a field empty, and title is also the mail subject.
     */
    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        // Injection has to come before bindViews, which reads the injected view fields straight
        // away.
        ButterKnife.inject(this);
        bindViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The social service picks the sign-in handler registered for this request code. That lets
        // a QQ or WeChat authorisation started from the share panel finish with the result
        // returned here.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void bindViews() {
        // These are defaults. The title is replaced by the page_title extra whenever extras are
        // present.
        commonViewTitle.setText("客户管家团队");
        commonViewRightBtn.setText("分享");

        // JavaScript is needed both for the injected getValue function and for the javascript:
        // calls that read share values.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (message != null && message.startsWith(JS_VALUE_PREFIX)) {
                    jsToJava.jsMethod(message.substring(JS_VALUE_PREFIX.length()), defaultValue);
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.toLowerCase().startsWith("http://customersharetrigger/")) {
                    clickShareBtn();
                } else if (url.startsWith("customer://goToInvitePanel")) {
                    // Only an account marked as admin may open the invite panel. Other accounts
                    // get an alert instead.
                    if (Application.getAccountPreferences().isAdmin()) {
                        Utils.openInvitePanel(WebViewActivity.this);
                    } else {
                        alert("只有管理员才可以邀请哦！");
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Each new page starts without the helper function, so it is injected again after
                // every load. A share value asked for before this point gets no answer.
                injectJs();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
                // Cancelling makes any page with a certificate error fail to load, and the user
                // sees no prompt.
                sslHandler.cancel();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            commonViewTitle.setText(extras.getString("page_title"));
            String url = extras.getString("page_url");
            // This is false when the extra is absent. The flag is applied after the URL check
            // below, so it hides the button even for a URL that would have made it visible.
            boolean empty = extras.getBoolean("hide_right_button");
            title = extras.getString("page_title");
            content = extras.getString("content");
            // With no URL, nothing loads, loadUrl stays null and the button keeps its layout
            // visibility unless the hide flag is set.
            if (!TextUtils.isEmpty(url)) {
                loadUrl = url;
                webView.loadUrl(url);
                // The share button is hidden for the information-security page and shown for every
                // other URL.
                if (url.contains("app.example/customer/infoSecurity")) {
                    commonViewRightBtn.setVisibility(View.GONE);
                } else {
                    commonViewRightBtn.setVisibility(View.VISIBLE);
                }
            }
            if (empty) {
                commonViewRightBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call runs the injected getValue in the page. The answers come back later and
     * asynchronously through onJsPrompt, so values is not filled when this returns. It depends on
     * injectJs having run for the current page.
     */
    private void getContentValues() {
        webView.loadUrl("javascript:getValue('shareTitle')");
        webView.loadUrl("javascript:getValue('shareContent')");
        webView.loadUrl("javascript:getValue('shareUrl')");
        webView.loadUrl("javascript:getValue('shareIcon')");
    }

    private void injectJs() {
        // getValue reads the content attribute of the first element with the given name, typically
        // a meta tag, and hands it to window.prompt with the marker-prefixed key as the message.
        // When no such element exists, indexing [0] fails in the page and no prompt fires, so that
        // key stays absent from values.
        String javacript = "javascript:"
                + "function getValue(para) { var v = document.getElementsByName(para)[0].content;"
                + "window.prompt('" + JS_VALUE_PREFIX + "' + para, v); }";
        webView.loadUrl(javacript);
    }

    private void clickShareBtn() {
        // The page is queried only while nothing has been collected, so repeat presses reuse the
        // earlier values.
        if (values.size() <= 0) {
            getContentValues();
        }
        Handler handler = new Handler();
        // The 300 ms wait gives the prompt callbacks time to fill values. Even one value arriving
        // in that window is enough to take the page-share path, and any key that did not arrive is
        // passed as null. With none arriving, the server-driven share is used.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (values.size() > 0) {
                    Utils.shareWebPage(WebViewActivity.this, values.get("shareContent"), values.get("shareUrl"), values.get("shareTitle"), values.get("shareIcon"));
                } else {
                    shareCustomer();
                }
            }
        }, 300);
    }

    private void shareCustomer() {
        AccountPreferences accountPreferences = Application.getAccountPreferences();
        String userId = accountPreferences.getUserId();
        String token = accountPreferences.getToken();
        // Without a signed-in user id and token, no request is sent and the press does nothing.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        final SocialShareInfoRequest shareInfoRequest = new SocialShareInfoRequest();
        shareInfoRequest.getReq().userid = userId;
        shareInfoRequest.getReq().token = token;
        shareInfoRequest.getReq().platform = "android";
        shareInfoRequest.getReq().version = Utils.getAppVersion(this);

        shareInfoRequest.setWhenUpdate(new MessageListener() {
            @Override
            public void process(Message msg) {
                // The panel opens only when the request succeeds, the response reports success and
                // it carries at least one platform entry. A successful request whose result is
                // false is ignored silently. Only a failed request shows a toast.
                if (msg.isSucceed()) {
                    SocialShareInfoRequest.Response response = shareInfoRequest.getResp();
                    if (response != null) {
                        if (response.result) {
                            HashMap<String, ShareData> shareInfo = response.shareInfo;
                            if (shareInfo != null && shareInfo.size() > 0) {
                                shareToSocialApp(WebViewActivity.this, shareInfo);
                            }
                        }
                    }
                } else if (msg.isFailed()) {
                    Toast.makeText(WebViewActivity.this, "获取分享信息失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        shareInfoRequest.send();
    }

    /**
     * Four platform blocks (WeChat, WeChat moments, QQ, QZone) repeat the same steps. Each looks
     * up its ShareData, which may be the default entry, and resets the shared locals so no value
     * carries over from the previous block. It then registers the platform with the SDK only when
     * enable is true and both id and key are non-empty, and sets a share content whose empty
     * fields fall back to the page's content, title and URL. Finally it sets the platform list,
     * adds SMS and email, and opens the panel.
     */
    private void shareToSocialApp(Context context, HashMap<String, ShareData> shareInfo) {
        mController.getConfig().closeToast();
        final String content = this.content;
        final String targetUrl = this.loadUrl;
        final String title = this.title;
        String shareTitle;
        String shareContent;
        String shareImage;
        String shareUrl;
        boolean enable;
        String key;
        String id;

        // Both the failure image and the loading image are the bundled default share image.
        // Decoded images are cached in memory and on disk.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(getResources().getDrawable(R.drawable.default_share_image))
                .showImageOnLoading(getResources().getDrawable(R.drawable.default_share_image))
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
        final ImageLoader loader = ImageLoader.getInstance();
        // This image is used when a platform has no image URL, or when loading that URL fails or
        // is cancelled.
        final UMImage defaultShareImage = new UMImage(context, R.drawable.default_share_image);
        // 微信分享
        ShareData wshareData = getShareData(shareInfo, "weixin");
        shareTitle = null;
        shareContent = null;
        shareImage = null;
        shareUrl = null;
        id = null;
        key = null;
        enable = false;
        if (wshareData != null) {
            shareContent = wshareData.content;
            shareImage = wshareData.image;
            shareTitle = wshareData.title;
            shareUrl = wshareData.url;
            enable = wshareData.enable;
            id = wshareData.id;
            key = wshareData.key;
        }
        // Only the enable flag is recorded here, not whether id and key were present. Those flags
        // are what later decide whether WeChat appears in the platform list.
        boolean weixinEnabled = enable;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key) && enable) {
            UMWXHandler wxHandler = new UMWXHandler(context, id, key);
            wxHandler.addToSocialSDK();

            final WeiXinShareContent weixinContent = new WeiXinShareContent();
            weixinContent.setShareContent((shareContent == null || shareContent.length() == 0) ? content : shareContent);
            weixinContent.setTitle((shareTitle == null || shareTitle.length() == 0) ? title : shareTitle);
            weixinContent.setTargetUrl((shareUrl == null || shareUrl.length() == 0) ? targetUrl : shareUrl);
            if (shareImage != null && shareImage.length() > 0) {
                // The image arrives asynchronously, and the callback attaches it to the share
                // content that was already handed to the controller.
                loader.loadImage(shareImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        weixinContent.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage shareImage = new UMImage(context, bitmap);
                        weixinContent.setShareImage(shareImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        weixinContent.setShareImage(defaultShareImage);
                    }
                });
            } else {
                weixinContent.setShareImage(defaultShareImage);
            }

            mController.setShareMedia(weixinContent);
        }

        // 微信朋友圈分享
        ShareData cshareData = getShareData(shareInfo, "wxcircle");
        shareContent = null;
        shareTitle = null;
        shareUrl = null;
        shareImage = null;
        id = null;
        key = null;
        enable = false;
        if (cshareData != null) {
            shareContent = cshareData.content;
            shareTitle = cshareData.title;
            shareUrl = cshareData.url;
            shareImage = cshareData.image;
            id = cshareData.id;
            key = cshareData.key;
            enable = cshareData.enable;
        }
        boolean circleEnabled = enable;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(key) && enable) {
            UMWXHandler cwxHandler = new UMWXHandler(context, id, key);
            cwxHandler.setToCircle(true);
            cwxHandler.addToSocialSDK();

            final CircleShareContent circleMedia = new CircleShareContent();
            circleMedia.setShareContent((shareContent == null || shareContent.length() == 0) ? content : shareContent);
            // Replacing an empty server text with the page content before setting the title means
            // the moments title gets the fallback too. For example, an empty content with the
            // extra "Hello" gives a title of "Hello".
            if (shareContent == null || shareContent.length() == 0) {
                shareContent = content;
            }
            if (shareTitle != null && shareTitle.length() == 0) {
            }
            // 朋友圈的标题使用分享内容
            circleMedia.setTitle(shareContent);
            if (shareImage != null && shareImage.length() > 0) {
                loader.loadImage(shareImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        circleMedia.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage shareImage = new UMImage(context, bitmap);
                        circleMedia.setShareImage(shareImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        circleMedia.setShareImage(defaultShareImage);
                    }
                });
            } else {
                circleMedia.setShareImage(defaultShareImage);
            }
            circleMedia.setTargetUrl((shareUrl == null || shareUrl.length() == 0) ? targetUrl : shareUrl);
            mController.setShareMedia(circleMedia);
        }

        ShareData qshareData = getShareData(shareInfo, "qq");
        shareContent = null;
        shareImage = null;
        enable = false;
        shareTitle = null;
        id = null;
        shareUrl = null;
        key = null;
        if (qshareData != null) {
            shareContent = qshareData.content;
            shareImage = qshareData.image;
            shareTitle = qshareData.title;
            shareUrl = qshareData.url;
            id = qshareData.id;
            key = qshareData.key;
            enable = qshareData.enable;
        }
        // Unlike WeChat, there is no enabled flag recorded here. The platform list below always
        // contains QQ and QZone, whether or not their handlers were registered.
        if (enable && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
            // 添加QQ支持
            UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(WebViewActivity.this, id, key);
            qqSsoHandler.addToSocialSDK();
            final QQShareContent qqShareContent = new QQShareContent();
            qqShareContent.setShareContent((shareContent == null || shareContent.length() == 0) ? content : shareContent);
            qqShareContent.setTitle((shareTitle == null || shareTitle.length() == 0) ? title : shareTitle);

            if (shareImage != null && shareImage.length() > 0) {
                loader.loadImage(shareImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        qqShareContent.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage shareImage = new UMImage(context, bitmap);
                        qqShareContent.setShareImage(shareImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        qqShareContent.setShareImage(defaultShareImage);
                    }
                });
            } else {
                qqShareContent.setShareImage(defaultShareImage);
            }

            qqShareContent.setTargetUrl((shareUrl == null || shareUrl.length() == 0) ? targetUrl : shareUrl);
            mController.setShareMedia(qqShareContent);
        }

        ShareData qzshareData = getShareData(shareInfo, "qzone");
        shareContent = null;
        shareImage = null;
        shareUrl = null;
        key = null;
        enable = false;
        shareTitle = null;
        id = null;
        if (qzshareData != null) {
            shareContent = qzshareData.content;
            shareTitle = qzshareData.title;
            shareImage = qzshareData.image;
            shareUrl = qzshareData.url;
            id = qzshareData.id;
            key = qzshareData.key;
            enable = qzshareData.enable;
        }
        if (enable && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key)) {
            // 添加QQ平台QZone支持
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(WebViewActivity.this, id, key);
            qZoneSsoHandler.addToSocialSDK();
            final QZoneShareContent qZoneShareContent = new QZoneShareContent();
            qZoneShareContent.setShareContent((shareContent == null || shareContent.length() == 0) ? content : shareContent);
            qZoneShareContent.setTargetUrl((shareUrl == null || shareUrl.length() == 0) ? targetUrl : shareUrl);
            qZoneShareContent.setTitle((shareTitle == null || shareTitle.length() == 0) ? title : shareTitle);

            if (shareImage != null && shareImage.length() > 0) {
                loader.loadImage(shareImage, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        qZoneShareContent.setShareImage(defaultShareImage);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        UMImage shareImage = new UMImage(context, bitmap);
                        qZoneShareContent.setShareImage(shareImage);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        qZoneShareContent.setShareImage(defaultShareImage);
                    }
                });
            } else {
                qZoneShareContent.setShareImage(defaultShareImage);
            }

            mController.setShareMedia(qZoneShareContent);
        }
        // WeChat and moments are offered only when both enable flags are true. If either is false,
        // neither appears and the panel shows QQ, QZone, SMS and email.
        if (weixinEnabled && circleEnabled) {
            mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
        } else {
            mController.getConfig().setPlatforms(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
        }
        // 添加短信
        SmsHandler smsHandler = new SmsHandler();
        smsHandler.addToSocialSDK();
        // 添加email
        EmailHandler emailHandler = new EmailHandler();
        emailHandler.addToSocialSDK();
        // The default entry's url goes into shareTitle. The two lines below reuse shareImage for
        // the text part and shareContent for the link part.
        ShareData dshareData = getShareData(shareInfo, "default");
        shareContent = null;
        shareTitle = null;
        if (dshareData != null) {
            shareContent = dshareData.content;
            shareTitle = dshareData.url;
            shareImage = dshareData.image;
        }
        // The text is the server's default content, or the page content when that is empty. The
        // link is the default entry's url, or the loaded page URL when that is empty. For example,
        // content "Try this " and an empty url give "Try this " + loadUrl as the general share
        // text.
        shareImage = (shareContent == null || shareContent.length() == 0) ? content : shareContent;
        shareContent = (shareTitle == null || shareTitle.length() == 0) ? targetUrl : shareTitle;
        mController.getConfig().setMailSubject(title);
        mController.setShareContent(shareImage + shareContent);
        mController.openShare(this, false);
    }

    private class JsToJava {
        /**
         * type is the key after the marker and content is the page's value. A repeated key
         * overwrites the earlier value.
         */
        public void jsMethod(String type, String content) {
            values.put(type, content);
        }
    }

    /**
     * Returns the entry for key, or the "default" entry when key is missing or maps to null. It
     * returns null for a null or empty map, for an empty key, or when neither entry exists. For
     * example, {default: d} with key "qq" gives d.
     */
    private ShareData getShareData(HashMap<String, ShareData> shareInfo, String key) {
        ShareData shareData = null;
        if (shareInfo != null && shareInfo.size() > 0 && !TextUtils.isEmpty(key)) {
            if (shareInfo.containsKey(key)) {
                shareData = shareInfo.get(key);
            }
            if (shareData == null) {
                shareData = shareInfo.get("default");
            }
        }
        return shareData;
    }

    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.common_edit_left_btn:
                finish();
                break;
            case R.id.common_edit_right_btn:
                // The share is started first and the analytics event is logged right after. The
                // share itself finishes asynchronously.
                clickShareBtn();
                this.umengClickEvent(this.loadUrl);
                break;
        }
    }

    /**
     * loadUrl must equal one of these short keys exactly, except "customerContact", which is
     * compared ignoring case. Any other value, a full page URL included, leaves the tag empty, and
     * onEvent is still called with it.
     */
    private void umengClickEvent(String _url) {
        String _umengCountTag = "";
        if ("info".equals(_url)) {
            _umengCountTag = "click-customer-information-share";
        } else if ("visit".equals(_url)) {
            _umengCountTag = "click-customer-visit-share";
        } else if ("todo".equals(_url)) {
            _umengCountTag = "click-remind-share";
        } else if ("manage".equals(_url)) {
            _umengCountTag = "click-customer-manage-share";
        } else if ("communicate".equals(_url)) {
            _umengCountTag = "click-communication-share";
        } else if ("attendance".equals(_url)) {
            _umengCountTag = "click-field-sign-share";
        } else if ("customerContact".equalsIgnoreCase(_url)) {
            _umengCountTag = "click-customerContact-share";
        }
        MobclickAgent.onEvent(this, _umengCountTag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This is assigned at construction, before onCreate. onActivityResult and the share code use
     * this same service instance, which holds the registered handlers, the share media and the
     * platform list.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    private SocializeListeners.SnsPostListener mSnsPostListener;
}

/*
 * Runs QQ sign-in inside a WebView and turns the result into an app login. onCreate loads QQ's
 * OAuth authorize page with response_type=token. When the WebView navigates to QQ's mobile login
 * proxy page, shouldOverrideUrlLoading takes openid and access_token from the URL, fetches the QQ
 * profile with QQUserInfoRequest, and passes token, id, nickname and avatar to
 * LoginViewModel.login. The four private fields carry these values between the nested callbacks.
 * On success control goes to CspApplication.checkLock; on failure the screen either opens the
 * organisation list or shows a toast.
 */
package com.norrovan.csp.customer.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovan.core.Message;
import com.norrovan.core.MessageListener;
import com.norrovan.csp.customer.AppURLMapper;
import com.norrovan.csp.customer.CspApplication;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.model.LoginViewModel;
import com.norrovan.csp.customer.request.QQUserInfoRequest;
import com.norrovan.csp.customer.ui.other.MyOrgListActivity;
import com.norrovan.csp.customer.utils.URLAnalysis;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class QQLoginWebActivity extends BaseActivity {

    /**
     * Shows QQ's authorize and login pages; the Back key and a failed login both step back through
     * its history.
     */
    private WebView              _webView;

    private ImageView            _leftBackButton;
    private TextView             _titleTextView;
    private RelativeLayout       _header_layout;      //头部

    /**
     * _openId and _accessToken are filled from the proxy URL in shouldOverrideUrlLoading and read
     * again inside the profile and login callbacks, so they must be set before
     * qqUserInfoRequest.send().
     */
    private String               _openId;
    private String               _accessToken;
    /**
     * Filled from the profile response just before the login parameters are built on the UI
     * thread.
     */
    private String               _nickName;
    private String               _headPicture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_login_web_activity);

        _header_layout = (RelativeLayout) findViewById(R.id.navigation_header_layout);

        _titleTextView = (TextView) findViewById(R.id.common_edit_title);
        _titleTextView.setText("QQ登录");
        _leftBackButton = (ImageView) findViewById(R.id.common_edit_left_btn);

        _leftBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                QQLoginWebActivity.this.finish();
            }
        });

        View right_btn = findViewById(R.id.common_edit_right_btn);
        // INVISIBLE rather than GONE keeps the button's space in the header, so the title does not
        // shift.
        right_btn.setVisibility(View.INVISIBLE);

        _webView = (WebView) findViewById(R.id.qqLoginWebView);
        WebSettings webSettings = _webView.getSettings();
        // Enabled for the QQ authorize and login pages that are loaded into this WebView below.
        webSettings.setJavaScriptEnabled(true);

        _webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) { // 当加载完毕时回调
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) { // 当加载页面之前执行

                return super.shouldInterceptRequest(view, url);
            }

            // Called for each navigation. Every path returns false, so the WebView always loads
            // the URL itself and this method only watches for the proxy page.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // QQ授权登录完成

                final String targetUrl = AppURLMapper.serverOr("http://qzs.qq.com") + "/open/connect/widget/mobile/login/proxy.htm";

                // targetUrl is QQ's mobile login proxy page, with the host from
                // AppURLMapper.serverOr. Because this is a prefix match, any query or fragment
                // after proxy.htm still counts.
                if (url.startsWith(targetUrl)) {
                	MobclickAgent.onEvent(QQLoginWebActivity.this, "agree-QQ-login");

                    // The token data sits after the first "?#&" marker. For example,
                    // ".../proxy.htm?#&openid=A&access_token=B" leaves "openid=A&access_token=B".
                    // With no marker, indexOf gives -1 and the substring starts at index 2.
                    int pos = url.indexOf("?#&");
                    url = url.substring(pos + 3);
                    URLAnalysis urlAnalysis = new URLAnalysis(url, false);

                    _openId = urlAnalysis.getParam("openid");
                    _accessToken = urlAnalysis.getParam("access_token");

                    // Both values must be non-null and non-empty; otherwise no request is sent and
                    // the page just keeps loading.
                    if (_openId != null && _openId.length() > 0 && _accessToken != null && _accessToken.length() > 0) {

                        final QQUserInfoRequest qqUserInfoRequest = new QQUserInfoRequest();

                        qqUserInfoRequest.getReq().openid = _openId;
                        // The same client id is sent as client_id in the authorize URL built in
                        // onCreate.
                        qqUserInfoRequest.getReq().oauth_consumer_key =
                                "YOUR_QQ_APP_ID";
                        qqUserInfoRequest.getReq().access_token = _accessToken;

                        // Runs when the profile request completes; a message that is neither
                        // succeeded nor failed is ignored.
                        qqUserInfoRequest.setWhenUpdate(new MessageListener() {

                            @Override
                            public void process(Message msg) {
                                if (msg.isSucceed()) {
                                    QQUserInfoRequest.Response resp = qqUserInfoRequest.getResp();

                                    // figureurl_qq_2 is taken as the avatar URL passed on with the
                                    // login.
                                    _nickName = resp.nickname;
                                    _headPicture = resp.figureurl_qq_2;

                                    // Login setup is posted to the UI thread, where the
                                    // LoginViewModel is created with this activity as its context.
                                    QQLoginWebActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            LoginViewModel.LoginPara loginPara = new LoginViewModel.LoginPara();
                                            loginPara.thirdType = "qq";
                                            loginPara.thirdToken = _accessToken;
                                            loginPara.thirdUserId = _openId;
                                            loginPara.thirdHeadPicture = _headPicture;
                                            loginPara.thirdNickName = _nickName;

                                            final LoginViewModel _loginViewModel =
                                                    new LoginViewModel(QQLoginWebActivity.this);

                                            _loginViewModel.login(loginPara);

                                            _loginViewModel
                                                    .setListener(new LoginViewModel.LoginListener() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // On success control passes to the application's
                                                            // checkLock with this activity; nothing else happens
                                                            // on this screen.
                                                            CspApplication.instance
                                                                    .checkLock(QQLoginWebActivity.this);
                                                        }

                                                        @Override
                                                        public void onFail(int errorCode,
                                                                           final int status, final String message) {
                                                            // Steps the WebView back one page, if it has
                                                            // history, so it leaves the proxy page before the
                                                            // failure is reported.
                                                            if (_webView.canGoBack()) {
                                                                _webView.goBack();
                                                            }

                                                            // This status opens the organisation list from the
                                                            // view model's login data instead of showing a
                                                            // toast.
                                                            if (status == -900020) {
                                                                // 多组织时候跳转到组织选择页面
                                                                showOrgList(_loginViewModel);
                                                            } else {

                                                                // The toast joins message and status: message "x"
                                                                // with status 5 shows "QQ 登录失败：x(5)".
                                                                QQLoginWebActivity.this
                                                                        .runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                Toast.makeText(
                                                                                        QQLoginWebActivity.this,
                                                                                        "QQ "
                                                                                                + "登录失败："
                                                                                                + message
                                                                                                + "("
                                                                                                + status
                                                                                                + ")",
                                                                                        Toast.LENGTH_SHORT)
                                                                                        .show();
                                                                            }
                                                                        });
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else if (msg.isFailed()) {
                                    // A failed profile request shows a fixed toast and never
                                    // reaches LoginViewModel.
                                    QQLoginWebActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(QQLoginWebActivity.this, "QQ 登录失败",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });

                        // Sent after setWhenUpdate, so the listener is in place before any result
                        // arrives.
                        qqUserInfoRequest.send();

                    }

                    return false;
                }

                return false;
            }
        });

        // The redirect URI goes inside a query parameter, so it is percent-encoded below; this raw
        // value remains only if encoding throws.
        String redirectUrl = "http://i.example/app/customer/main/thirdLogin";

        try {
            redirectUrl = URLEncoder.encode("http://i.example/app/customer/main/thirdLogin", "utf-8");
        } catch (Exception e) {
        }

        // With response_type=token, QQ returns the token in the redirect URL rather than a code,
        // which is what shouldOverrideUrlLoading parses.
        String loadUrl = AppURLMapper.serverOr("https://graph.qq.com") + "/oauth2.0/authorize?response_type=token"
                + "&display=mobile&client_id=YOUR_QQ_APP_ID&redirect_uri=" + redirectUrl;

        _webView.loadUrl(loadUrl);

    }

    /**
     * Back first steps back through the WebView history and consumes the key. With no history it
     * finishes the activity and still passes the key to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (_webView.canGoBack()) {
                _webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public class QQLoginModelForJs {
        private Context _context;

        private String  _openId;
        private String  _accessToken;
        private String  _nickName;
        private String  _headPicture;

        public QQLoginModelForJs(Context context) {
            this._context = context;
        }

        public void setQQLoginInfo(String accessToken, String openId, String nickName,
                                   String headPicture) {

            _accessToken = accessToken;
            _openId = openId;
            _nickName = nickName;
            _headPicture = headPicture;

        }

    }

    /**
     * Requires getLoginData() and its orgList to be non-null. The list is handed to
     * MyOrgListActivity as a Serializable under "orgInfoList", through BaseActivity's
     * startActivity(Class, Bundle).
     */
    private void showOrgList(LoginViewModel vm) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("orgInfoList", vm.getLoginData().orgList.orgList);
        startActivity(MyOrgListActivity.class, bundle);
    }
}

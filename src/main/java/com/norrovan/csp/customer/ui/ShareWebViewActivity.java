/*
 * Loads the activity page with the account access token and drives sharing from links in that
 * page. After each page load, a JavaScript bridge returns the page HTML, and its meta tags are
 * parsed into per-platform share data in dataMap. Navigations are intercepted: backToApp closes
 * the screen, shareApi shares for the named platform, faceShare shows a QR code dialog, and any
 * other URL loads in the same view. dataMap is replaced on every page load.
 */
package com.norrovan.csp.customer.ui;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.norrovan.app.Application;
import com.norrovan.core.utils.Log;
import com.norrovan.csp.customer.R;
import com.norrovan.csp.customer.data.ShareData;
import com.norrovan.csp.customer.logical.ShareManager;
import com.norrovan.csp.customer.utils.ZXingQRCodeUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ShareWebViewActivity extends BaseActivity {
    private static final String TAG = "ShareWebViewActivity";


    private static final String SHARE_URL = "https://crm.vendor.example/web/activity/index?access_token=";
    WebView webView;
    /**
     * Keyed by each meta tag's platform attribute; shareTo falls back to the "default" entry.
     */
    Map<String, ShareData> dataMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);
        ButterKnife.inject(this);
        bindViews();
    }

    /**
     * Example: platform "a" with only "default" in the map shares the default entry. If neither
     * entry exists, nothing is shared.
     */
    private void shareTo(String platform) {
        ShareData shareData = dataMap.get(platform);
        if (shareData == null) {
            shareData = dataMap.get("default");
        }
        if (shareData != null) {
            ShareManager.getInstance(this).share(shareData);
        }
    }

    private void doAction(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("customer://backToApp")) {
                finish();
            } else if (url.startsWith("customer://shareApi")) {
                // Only the first "platform" parameter counts, matched without regard to case. A
                // link without one does nothing.
                List<NameValuePair> list = URLEncodedUtils.parse(URI.create(url), "UTF-8");
                if (list != null && list.size() > 0) {
                    for (NameValuePair pair : list) {
                        if ("platform".equalsIgnoreCase(pair.getName())) {
                            shareTo(pair.getValue());
                            break;
                        }
                    }
                }
            } else if (url.startsWith("customer://faceShare")) {
                List<NameValuePair> list = URLEncodedUtils.parse(URI.create(url), "UTF-8");
                if (list != null && list.size() > 0) {
                    for (NameValuePair pair : list) {
                        if ("url".equalsIgnoreCase(pair.getName())) {
                            String value = pair.getValue();
                            // A present but empty url falls back to a default share address built
                            // from the user id. With no url parameter at all, no dialog opens.
                            if (TextUtils.isEmpty(value)) {
                                value = "http://i.vendor.example/vendor/customer/defaultShare?spid=vendor&userId=" + Application.getAccountPreferences().getUserId();
                            }
                            faceTo(value);
                            break;
                        }
                    }
                }
            }
            else {
                // Ordinary links must be loaded here, because shouldOverrideUrlLoading always
                // returns true and the WebView never follows them by itself.
                view.loadUrl(url);
            }
        }
    }

    private void faceTo(final String url) {
        if (!TextUtils.isEmpty(url)){
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            final View contentView = LayoutInflater.from(this).inflate(R.layout.share_dialog,null);
            dialog.setContentView(contentView);
            dialog.setCancelable(true);

            final ViewHolder holder = new ViewHolder(contentView);
            // The QR bitmap is encoded in this listener because the image view has no size until
            // the dialog is laid out. It is re-encoded at the current size on every layout change.
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ZXingQRCodeUtils util = new ZXingQRCodeUtils();
                    Bitmap bitmap = util.encodeQrCode(url, holder.QRCodeImageView.getWidth(), holder.QRCodeImageView.getHeight());
                    holder.QRCodeImageView.setImageBitmap(bitmap);
                }
            });

            holder.refereeCaption.setText("推荐人:"+Application.getAccountPreferences().getUserName());

            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void bindViews() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(false);
        // The injected script in onPageFinished calls this object by the name local_obj.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        webView.loadUrl(SHARE_URL + Application.getAccountPreferences().getAccessToken());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                doAction(view, url);
                return true;
            }

            // After each page finishes, a script passes the html element's content, wrapped in a
            // head tag, to showSource, which rebuilds dataMap.
            @Override
            public void onPageFinished(WebView view, String url) {
                //获取html源代码的内容
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load.
                handler.cancel();
            }
        });
    }

    /**
     * Clearing first means a page without share tags, or one that fails to parse, leaves dataMap
     * empty. Only meta elements with more than one attribute are used. A later tag with the same
     * platform replaces an earlier one.
     */
    private void getData(@NonNull String html) {
        dataMap.clear();
        Document document = null;
        try {
            document = Jsoup.parse(html);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (document != null) {
            Elements elements = document.select("meta");
            if (elements != null && elements.size() > 0) {
                for (Element element : elements) {
                    if (element != null && element.attributes().size() > 1) {
                        ShareData shareData = new ShareData();
                        shareData.platform = element.attr("platform");
                        shareData.shareTitle = element.attr("sharetitle");
                        shareData.shareIcon = element.attr("shareicon");
                        shareData.shareUrl = element.attr("shareurl");
                        shareData.shareContent = element.attr("sharecontent");

                        dataMap.put(shareData.platform, shareData);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    static class ViewHolder{

        ImageView QRCodeImageView;
        TextView refereeCaption;
        ImageView closeButton;

        ViewHolder(View contentView){
            ButterKnife.inject(this,contentView);
        }
    }

    /**
     * Page script can call only the JavascriptInterface method; showSource logs the HTML and
     * passes it to getData.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            getData(html);
        }
    }
}

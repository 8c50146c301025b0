/*
 * Shows a contact's head image in an ImageView through the Universal Image Loader singleton. All
 * loads share one set of options: a loading stub, a default head for failures and empty URIs,
 * memory and disk caching, power-of-two downsampling and a rounded displayer. displayHead picks
 * the source from the url string. An empty value means the default head, a value not starting with
 * "http" is treated as a local file path, and anything else is loaded from the network. Any
 * exception thrown inside displayHead is printed and swallowed.
 */
package com.norrovan.csp.customer.logical;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.norrovan.csp.customer.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class ContactHeadOperation {

    ImageView headView;
    float headWidth = 300;
    float headHeight = 300;
    final Context context;
    private final MyHandler handler;

    public ContactHeadOperation(Context context) {
        super();
        this.context = context;
        handler = new MyHandler(this);
    }

    public void displayHead(ImageView headImage, String url) {
        // The options are rebuilt on every call. The 150 given to RoundedBitmapDisplayer is the
        // corner radius in pixels.
        try {

            // 获取或设置显示头像时的参数
            DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.head_picture_loading)// 设置正在加载中的图片
                .showImageOnFail(R.drawable.public_default_head)
                .showImageForEmptyUri(R.drawable.public_default_head)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置以2的次方缩小
                .displayer( new RoundedBitmapDisplayer(150))// 设置显示为圆形
                .build();// 构建完成

            if(TextUtils.isEmpty(url)){
                // An empty URI makes the loader show the showImageForEmptyUri drawable, which is
                // the default head.
                ImageLoader.getInstance().displayImage("", headImage, displayImageOptions, null);

            }else if (!url.startsWith("http")) {

                ImageLoader.getInstance().displayImage(Uri.fromFile(new File(url)).toString(), headImage,
                        displayImageOptions, null);

            } else {

                   ImageLoadingListener imageLoadingListerner = new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {

                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        }


                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    };
                    // Network images use the same options, so failed loads fall back to the
                    // default head and successful ones are cached in memory and on disk.
                    ImageLoader.getInstance()
                            .displayImage(url, headImage, displayImageOptions,
                                    imageLoadingListerner);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 消息处理类，在UI线程中更新头像
     */
    static private class MyHandler extends Handler {
        private final WeakReference<ContactHeadOperation> operation;

        MyHandler(ContactHeadOperation operation) {
            this.operation = new WeakReference<ContactHeadOperation>(operation);
        }

        @Override
        public void dispatchMessage(Message msg) {
            ContactHeadOperation temp = operation.get();
            if (temp == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    Bitmap bmp = (Bitmap) msg.obj;
                    if (bmp != null) {
                        temp.headView.setBackgroundDrawable(null);
                        temp.headView.setImageBitmap(bmp);
                    }
                    break;
                default:
                    break;
            }
            temp.handler.removeMessages(msg.what);
            super.dispatchMessage(msg);
        }
    }

}

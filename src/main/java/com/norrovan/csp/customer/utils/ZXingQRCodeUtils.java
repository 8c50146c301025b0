/*
 * Renders a string as a QR code bitmap and stamps the launcher icon on a white rounded square in
 * its centre. encodeQrCode supplies high error correction and UTF-8 hints; encodeBitmap asks ZXing
 * for a bit matrix, copies it into black and white pixels, builds the bitmap and draws the icon
 * over the middle. On an encoding failure the result is null.
 */
package com.norrovan.csp.customer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.norrovan.app.Application;
import com.norrovan.csp.customer.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码相关操作类
 */
public class ZXingQRCodeUtils {
    public ZXingQRCodeUtils() {
    }

    public Bitmap encodeQrCode(String contents, int width, int height) {
        Bitmap bitmap = null;

        Map<EncodeHintType, Object> encodeHints = getEncodeHints(); //获取Encode设置项

        bitmap = encodeBitmap(contents, BarcodeFormat.QR_CODE, width, height, encodeHints);

        return bitmap;
    }

    public Bitmap encodeBitmap(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        Bitmap bitmap = null;

        try{
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix result = writer.encode(content, format, width, height, hints);
            int w = result.getWidth();
            int h = result.getHeight();
            // Row-major buffer: the pixel at column y and row x is at index x * width + y.
            int[] pixels = new int[width * height];

            for(int y = 0; y < w; ++y) {
                for(int x = 0; x < h; ++x) {
                    if (result.get(y, x)) {
                        pixels[x * width + y] = Color.BLACK;
                    }else {
                        pixels[x * width + y] = Color.WHITE;
                    }
                }
            }

            // ARGB_8888 gives a mutable bitmap, which the Canvas below needs to draw on.
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // The icon is drawn at its decoded size, not scaled to the code size.
            Bitmap _bitmap = BitmapFactory.decodeResource(Application.getContext().getResources(), R.drawable.ic_launcher);
            int resizeWidth = _bitmap.getWidth();
            int resizeHeight = _bitmap.getHeight();

            Canvas mCanvas = new Canvas(bitmap);
            RectF mRectF;
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            // Pads the icon by 5 px on each side; for a 300 px code and a 72 px icon the square
            // runs from 109 to 191.
            mRectF = new RectF(new Rect((width - resizeWidth) / 2 - 5,
                    (height - resizeHeight) / 2 - 5,
                    (width + resizeWidth) / 2 + 5,
                    (height + resizeHeight) / 2 + 5));
            paint.setAntiAlias(true);
            mCanvas.drawRoundRect(mRectF, 5, 5, paint);
            Paint pp = new Paint();
            mCanvas.drawBitmap(_bitmap, (width - _bitmap.getWidth()) / 2,
                    (height - _bitmap.getHeight()) / 2, pp);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public Map<EncodeHintType, Object> getEncodeHints() {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();

        // Level H lets roughly 30% of the code be unreadable, which leaves room for the icon
        // covering the centre.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        hints.put(EncodeHintType.MAX_SIZE,350);
        hints.put(EncodeHintType.MIN_SIZE,100);

        return hints;
    }
}

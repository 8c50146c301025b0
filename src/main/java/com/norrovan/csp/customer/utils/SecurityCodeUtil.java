/*
 * Makes a four-character image code. createCodeBitmap picks random characters, stores them in
 * code, and draws them on a 160 by 60 bitmap together with three random lines; getCode returns the
 * stored text for comparison. One lazily created instance is shared, so each new bitmap replaces
 * the code that getCode reports.
 */
package com.norrovan.csp.customer.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 登录失败三次后显示的图片验证码
 */
public class SecurityCodeUtil {

    private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();
    private static final int WIDTH = 160;
    private static final int HEIGHT = 60;
    private static final int LENGTH = 4;

    private static SecurityCodeUtil instance;

    private final Random random = new Random();
    private String code = "";

    public static synchronized SecurityCodeUtil getInstance() {
        if (instance == null) {
            instance = new SecurityCodeUtil();
        }
        return instance;
    }

    /** 生成新的验证码并画成图片 */
    public Bitmap createCodeBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        for (int i = 0; i < LENGTH; i++) {
            paint.setColor(randomColor());
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // Characters are placed 35 px apart: x = 10 + i*140/4 gives 10, 45, 80 and 115. The
            // baseline of 42 px is shifted randomly by -5 to +4.
            canvas.drawText(String.valueOf(code.charAt(i)), 10 + i * (WIDTH - 20) / LENGTH,
                    HEIGHT * 0.7f + random.nextInt(10) - 5, paint);
        }
        paint.setTextSkewX(0);
        for (int i = 0; i < 3; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
                    random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** 当前图片上的验证码 */
    public String getCode() {
        return code;
    }

    private int randomColor() {
        // Each channel stays below 160, which keeps text and lines darker than the white
        // background.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}

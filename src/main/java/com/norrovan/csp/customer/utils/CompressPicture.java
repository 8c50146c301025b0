/*
 * Shrinks and rotates images using BitmapFactory sampling, EXIF orientation and NativeUtil's
 * native compressor. Each path decodes only the bounds first, picks an inSampleSize from them,
 * decodes the reduced bitmap and then rotates it by the EXIF angle. compressToFile and
 * compressAndRotate write the result to disk, while decodeSampledBitmap returns it.
 * calculateInSampleSize fits width and height limits, and computeSampleSize fits a pixel budget or
 * a minimum side.
 */
package com.norrovan.csp.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

import net.bither.util.NativeUtil;

public class CompressPicture {

    private int quality = 50;

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public boolean compressToFile(String url, String compressPath, int maxWidth,
                                  int maxHeight) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(url, opt);
        opt.inSampleSize = calculateInSampleSize(opt, maxWidth, maxHeight);
        // When no reduction is needed, true is returned and nothing is written to compressPath;
        // for example, 1300x700 against 1280x720 rounds both ratios to 1.
        if (opt.inSampleSize == 1) {
            return true;
        }
        opt.inJustDecodeBounds = false;
        // ARGB_4444 uses 2 bytes per pixel instead of 4, halving the decoded size.
        opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
        Bitmap bitmap = BitmapFactory.decodeFile(url, opt);
        if (bitmap == null) {
            return false;
        }


        /* 获得角度 */
        int rotate = readExifRotation(url);

        Bitmap newBitmap = rotateBitmap(bitmap, rotate);

        try {
            if (TextUtils.isEmpty(compressPath) || newBitmap == null) {
                return false;
            } else {
                // The rotated bitmap is written to compressPath at compression level 50, then
                // recycled.
                NativeUtil.compressBitmap(newBitmap, 50, compressPath, false);
                if (!newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }

            }

        } finally {

            // This also recycles the bitmap when compressBitmap throws.
            if (newBitmap != null && !newBitmap.isRecycled()) {
                newBitmap.recycle();
            }
        }
        return true;
    }

    public Bitmap decodeSampledBitmap(String imagePath, int maxWidth,
                                       int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Returns null for a missing or undecodable file.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }

        /* 获得角度 */
        int rotate = readExifRotation(imagePath);

        Bitmap newBitmap = rotateBitmap(bitmap, rotate);

        return newBitmap;
    }

    /**
     * 按照旋转角度旋转
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotate);
        // With a 90 or 270 degree turn, width and height swap in the new bitmap; filtering smooths
        // the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    /**
     * 获取原始图片的Exif信息中的旋转角度
     *
     * @param filePath
     */
    private int readExifRotation(String filePath) {
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int rotation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees = 0;
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationInDegrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationInDegrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationInDegrees = 270;
                    break;
            }
            return rotationInDegrees;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: a 4000x3000 image with limits 1280x720 gives widthRatio round(3.125) = 3 and
     * heightRatio round(4.17) = 4, so 4 is returned.
     */
    private int calculateInSampleSize(BitmapFactory.Options options,
                                      int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {

            final int heightRatio = Math.round((float) height
                    / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);

            // The larger ratio is taken so that both sides come near their limits; BitmapFactory
            // rounds non-power-of-two values down, so 3 decodes as 2.
            inSampleSize = heightRatio >= widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeRawSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Small sizes round up to a power of two (5 becomes 8), and larger ones round up to a
        // multiple of 8 (9 becomes 16, 17 becomes 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    private static int computeRawSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // Example: 4000x3000 with a budget of 1920x1080 = 2073600 pixels gives ceil(sqrt(5.79)) =
        // 3, which computeSampleSize rounds to 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        // With -1 for minSideLength the upper bound is fixed at 128.
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the minimum side would force a smaller factor than the pixel budget allows, the
        // pixel budget wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength != -1) {
            return upperBound;
        }

        return lowerBound;
    }

    /**
     * 调用NDK代码压缩图片
     *
     * @param contex
     * @param name
     */
    public static boolean compressAndRotate(Context contex, String name) {
        boolean resize = false;
        Bitmap bitmap = null;
        try {
            File imgFile = new File(name);
            if (imgFile != null && imgFile.exists()) {
                long size = imgFile.length();
                // Screen size is read through an Activity cast, so contex must be an Activity.
                int screenWidth = Utils.getScreenWidth((Activity) contex);
                int screenHeight = Utils.getScreenHeight((Activity) contex);


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(name, options);
                ExifInterface exifInterface = new ExifInterface(name);
                int angle = 0;
                // EXIF values 6, 3 and 8 are the 90, 180 and 270 degree rotations; -1 marks a
                // missing tag, which leaves the angle at 0.
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                if (orientation == 6) {
                    angle = 90;
                } else if (orientation == 3) {
                    angle = 180;
                } else if (orientation == 8) {
                    angle = 270;
                }

                int oWidth = 0;
                int oHeight = 0;
                // For quarter turns the upright width is the stored height, so the aspect test
                // uses upright dimensions.
                if (angle == 90 || angle == 270) {
                    oWidth = options.outHeight;
                    oHeight = options.outWidth;
                } else {
                    oHeight = options.outHeight;
                    oWidth = options.outWidth;
                }

                if (oWidth != 0 || oHeight != 0) {
                    boolean isSpecialPic = false;
                    final float longRate = 4.00f;
                    double rate = (double) oWidth / oHeight;
                    // Images more than 4:1 in either direction count as special and are not
                    // rotated; for example 1000x5000 gives 0.2.
                    if (rate > longRate || rate < (1 / longRate)) {
                        isSpecialPic = true;
                    }
                    // The pixel budget is one screen's worth of pixels, with no minimum side.
                    options.inSampleSize = computeSampleSize(options, -1, screenHeight * screenWidth);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(name, options);

                    Matrix matrix = new Matrix();
                    if (!isSpecialPic && angle != 0) {
                        matrix.postRotate(angle);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    }

                    if (bitmap != null) {
                        // Compresses over the source file itself, so the original image is
                        // replaced.
                        NativeUtil.compressBitmap(bitmap, 50, name, true);
                        resize = true;

                    }

                }

            }
        } catch (OutOfMemoryError oom) {
            // Out-of-memory and other failures leave resize false, so the caller sees false.
            oom.printStackTrace();
        } catch (Exception e) {

        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return resize;
    }


}

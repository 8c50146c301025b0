// Stand-in for Bither's NativeUtil (native libjpeg compression): writes the bitmap as JPEG through
// Bitmap.compress.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {
    /** compressBitmap: writes bitmap as a JPEG of the given quality to path; optimize (libjpeg's Huffman optimisation) has no Bitmap.compress counterpart. */
    public static void compressBitmap(Bitmap bitmap, int quality, String path, boolean optimize) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}

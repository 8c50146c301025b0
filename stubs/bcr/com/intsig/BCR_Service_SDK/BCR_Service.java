// Stand-in for Intsig's business-card recognition SDK (BCR_Service). The card's fields are read from
// a QR code in the image, one "label:value" line per field, with the labels the callers look for
// (e.g. "姓名:张三\n手机:13800000000\n公司:..."). No QR code found -> null ("not recognised").
package com.intsig.BCR_Service_SDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BCR_Service {

    public static class CardItem {
        private final String label;
        private final String data;

        CardItem(String label, String data) {
            this.label = label;
            this.data = data;
        }

        public String getLabel() {
            return label;
        }

        public String getData() {
            return data;
        }
    }

    public static class ResultCard {
        private final List<CardItem> items;
        private final String imagePath;

        ResultCard(List<CardItem> items, String imagePath) {
            this.items = items;
            this.imagePath = imagePath;
        }

        /** The stand-in enhances nothing: this is the image the card was read from. */
        public String getEnhancedBitmapPath() {
            return imagePath;
        }

        public List getCardItems() {
            return items;
        }
    }

    /** Recognises the card in the image at imagePath; the account, key and options are not needed here. */
    public static ResultCard RecognizeCard(Context context, String user, String appKey, String extra,
                                           String imagePath, int language, boolean flag) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        String text;
        try {
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints).getText();
        } catch (Exception e) {
            return null;
        }
        List<CardItem> items = new ArrayList<CardItem>();
        for (String line : text.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                colon = line.indexOf('：');
            }
            if (colon > 0) {
                items.add(new CardItem(line.substring(0, colon).trim(), line.substring(colon + 1).trim()));
            }
        }
        return items.isEmpty() ? null : new ResultCard(items, imagePath);
    }
}

/*
 * Renders a string as a black-and-white QR code Bitmap of the requested size, using ZXing.
 */
package com.alvetro.niuwa.common.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class QrCodeEncoder {

    public static Bitmap createQrCode(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, String> hints = new EnumMap<>(EncodeHintType.class);
        // The UTF-8 hint lets non-ASCII text encode correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // An encoding failure reaches the caller as a WriterException.
        BitMatrix bm = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        // RGB_565 has no alpha channel, which is enough for two colors; pixels are set one by one,
        // so a 400x400 code takes 160,000 setPixel calls.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                bitmap.setPixel(j, i, bm.get(j, i) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}

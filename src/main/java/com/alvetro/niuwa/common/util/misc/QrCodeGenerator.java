/*
 * Renders text as a square QR code bitmap with ZXing, either plain or with a logo drawn over its
 * center. Both paths encode the text to a BitMatrix, copy it into an ARGB pixel array in row order
 * (black for set modules, white otherwise), and wrap that array in a Bitmap. The logo path first
 * sets the static logoSize from the requested size and scales the logo to fit the center square.
 * Encoding failures give null instead of an exception.
 */
package com.alvetro.niuwa.common.util.misc;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.alvetro.log.JlglLog;

import java.util.Hashtable;

public class QrCodeGenerator {
    public static final String TAG = "c";
    public static Bitmap createQrCode(String text) {
        // Uses a fixed 500 x 500 pixel output.
        return createQrCodeWithSize(text, 500);
    }

    public static Bitmap createQrCodeWithSize(String text, int size) {
        try {
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // A zero margin drops the white border that the encoder would otherwise add around the
            // code, so the modules reach the bitmap edges.
            hst.put(EncodeHintType.MARGIN, 0);

            QRCodeWriter writer = new QRCodeWriter();
            // The writer scales the code up to fill the requested width and height, so each module
            // covers a block of pixels.
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, hst);

            // One int per pixel, indexed y * size + x, matching the stride passed to setPixels
            // below.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }
                }
            }
            Bitmap qrCode = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            qrCode.setPixels(pixels, 0, size, 0, 0, size, size);
            return qrCode;
        } catch (WriterException e) {
            // On an encoding failure the trace is printed and the method falls through to return
            // null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by every call: each logo call overwrites it before use, so concurrent calls with
     * different sizes can see each other's value.
     */
    private static int logoSize = 50;
    /*
     * 生成中间带 logo 的二维码图片
     */
    public static Bitmap createQrCodeWithLogo(String text, Bitmap logo) {
        // Uses a fixed 500 x 500 pixel output, which makes logoSize 50.
        return createQrCodeWithLogoSize(text, 500, logo);
    }

    public static Bitmap createQrCodeWithLogoSize(String text, int size, Bitmap logo) {
        try {
            // Half the side of the logo square; e.g. size 500 gives logoSize 50 and a logo area of
            // about 100 x 100 pixels.
            logoSize = size / 10;
            Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H gives the most error correction, so a reader can still recover the data with
            // the center modules covered by the logo.
            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bm = writer.encode(text, BarcodeFormat.QR_CODE, size, size, hst);
            int codeWidth = bm.getWidth();
            int codeHeight = bm.getHeight();
            // Center of the matrix, around which the logo square is placed; for 500 it is 250.
            int midWidth = codeWidth / 2;
            int midHeight = codeHeight / 2;

            Matrix matrix = new Matrix();
            // Scales the logo to 2 * logoSize on each side; e.g. a 200 x 100 logo with logoSize 50
            // gets factors 0.5 and 1.0, ending at 100 x 100.
            matrix.setScale(((float) logoSize * 2) / logo.getWidth(), ((float) logoSize * 2) / logo.getHeight());
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, false);

            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The strict bounds pick the open square around the center; with mid 250 and
                    // logoSize 50, x runs 201 to 299, which reads logo columns 1 to 99, so the
                    // logo's first row and column are never drawn.
                    if ((x > midWidth - logoSize && x < midWidth + logoSize) && (y > midHeight - logoSize && y < midHeight + logoSize)) {
                        pixels[y * size + x] = logo.getPixel(x - midWidth + logoSize, y - midHeight + logoSize);
                    } else {
                        if (bm.get(x, y)) {
                            pixels[y * size + x] = 0xff000000;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            // Failures are logged and reported as null, as in the plain variant.
            JlglLog.logError(TAG, e.toString());
            return null;
        }
    }

}

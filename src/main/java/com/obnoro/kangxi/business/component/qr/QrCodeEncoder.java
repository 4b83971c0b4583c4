package com.obnoro.kangxi.business.component.qr;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成: writes the QR code of a text, with an optional logo in its middle, as a JPEG file.
 */
public class QrCodeEncoder {

    /**
     * @param content  text of the code
     * @param widthPix width in pixels
     * @param heightPix height in pixels
     * @param logoBm   logo drawn in the middle, or null
     * @param filePath file the JPEG is written to
     * @return true when the file was written
     */
    public static boolean createQrImage(String content, int widthPix, int heightPix, Bitmap logoBm, String filePath) {
        // Empty or null text returns false and writes no file.
        if (content == null || "".equals(content)) {
            return false;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // 高容错, so that the logo in the middle still leaves the code readable
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            // A quiet zone one module wide.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
            // Row-major ARGB, index y * width + x: a 300x300 code takes 90000 ints.
            int[] pixels = new int[widthPix * heightPix];
            for (int y = 0; y < heightPix; y++) {
                for (int x = 0; x < widthPix; x++) {
                    // Opaque black for set modules, opaque white otherwise.
                    pixels[y * widthPix + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
            if (logoBm != null) {
                bitmap = addLogo(bitmap, logoBm);
            }
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // JPEG at quality 100. The stream is closed even if compress throws. The result is
                // compress's own answer.
                return bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (WriterException | IOException e) {
            // A failed encode, or a file that cannot be opened or written, returns false.
            return false;
        }
    }

    // 在二维码中间添加Logo图案, scaled to a fifth of the code's width
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        // Any zero size returns the code without a logo.
        if (srcWidth == 0 || srcHeight == 0 || logoWidth == 0 || logoHeight == 0) {
            return src;
        }
        // Makes the logo a fifth of the code's width with its aspect kept: a 500px code and a
        // 200px logo give 0.5, so the logo is drawn 100px wide.
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(src, 0, 0, null);
        // Scaling about the centre keeps a logo that is centred in unscaled coordinates centred
        // after scaling.
        canvas.scale(scaleFactor, scaleFactor, srcWidth / 2, srcHeight / 2);
        canvas.drawBitmap(logo, (srcWidth - logoWidth) / 2, (srcHeight - logoHeight) / 2, null);
        return bitmap;
    }
}

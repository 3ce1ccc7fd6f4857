/*
 * Produces barcode bitmaps through zxing's MultiFormatWriter. The constructor only checks and
 * trims the ENCODE_DATA extra, which getContents returns. The static methods take the text and
 * format directly and need no instance.
 */
package com.quasario.consumer.maintools;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws barcodes with zxing. An instance reads the text to encode from a zxing ENCODE intent
 * (ENCODE_DATA); the format is given to the drawing methods.
 */
public class QRCodeEncoder {
    private final String contents;

    /**
     * Null, empty or whitespace-only text throws IllegalArgumentException, so a constructed
     * instance holds non-blank trimmed text.
     */
    public QRCodeEncoder(Context context, Intent intent) {
        String data = intent.getStringExtra("ENCODE_DATA");
        if (data == null || data.trim().isEmpty()) {
            throw new IllegalArgumentException("No text to encode");
        }
        contents = data.trim();
    }

    public String getContents() {
        return contents;
    }

    /**
     * Black modules on white.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        return CreateQRImageBitmap(contents, format, width, height, Color.BLACK);
    }

    /**
     * Modules in the given colour on white; null when there is nothing to encode.
     */
    public static Bitmap CreateQRImageBitmap(String contents, BarcodeFormat format, int width, int height, int color) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Declaring UTF-8 lets text beyond Latin-1 encode as given.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The writer can return a matrix larger than the requested size, so the bitmap takes its
        // size from the matrix, not from width and height.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Rows are stored one after another: in a 3-wide matrix, module (x 1, y 2) goes to
                // index 2*3+1 = 7. Set modules get color and the rest get white.
                pixels[y * matrixWidth + x] = matrix.get(x, y) ? color : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        // The stride equals matrixWidth because the pixel array has no padding between rows.
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}

/*
 * Turns a string into a black-and-white bitmap. zxing's MultiFormatWriter builds a bit matrix for
 * the named format, and encode copies that matrix module by module into an ARGB pixel array, which
 * becomes the bitmap. The constructor keeps only contents, format and dimension. encode can be
 * called any number of times and builds a new bitmap on each call.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws text as a square barcode bitmap with zxing: format is a BarcodeFormat name such as
 * "QR_CODE", dimension the side in pixels. Only the text type ("TEXT_TYPE") is used, so the
 * contents are encoded as given and the extras are not read.
 */
public class QrCodeBitmapEncoder {

    private final String contents;
    private final String format;
    private final int dimension;

    public QrCodeBitmapEncoder(String contents, Bundle extras, String type, String format, int dimension) {
        this.contents = contents;
        this.format = format;
        this.dimension = dimension;
    }

    public Bitmap encode() throws WriterException {
        // The character-set hint makes the writer encode the contents as UTF-8 bytes, so text
        // beyond plain ASCII, such as Arabic, is carried as UTF-8.
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // BarcodeFormat.valueOf throws IllegalArgumentException for a name that is not a format
        // constant. The writer throws WriterException when it cannot encode. Both reach the
        // caller.
        BitMatrix matrix = new MultiFormatWriter().encode(contents, BarcodeFormat.valueOf(format),
                dimension, dimension, hints);
        // The size is read back from the matrix rather than taken from dimension, so the bitmap
        // always matches what the writer produced.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are laid out row by row. With a width of 200, module (3, 1) lands at
                // index 1 * 200 + 3 = 203.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Offset 0 and a stride equal to width match the row-by-row layout of the array filled
        // above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}

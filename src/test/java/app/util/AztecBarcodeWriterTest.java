/*
 * Checks the Aztec writer against zxing's own reader. The matrix the writer produces is drawn into
 * ARGB pixels, binarized and decoded, and the decoded text must match the input exactly. A request
 * for any other format must throw IllegalArgumentException.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.aztec.AztecReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AztecBarcodeWriterTest {

    @Test
    public void zxingReadsBackWhatTheWriterEncodes() throws Exception {
        String contents = "6001234567890123:reload";
        // Width and height differ on purpose, so the two assertions show the writer keeps each
        // requested dimension rather than squaring the output.
        BitMatrix matrix = new AztecBarcodeWriter().encode(contents, BarcodeFormat.AZTEC, 200, 160, null);
        assertEquals(200, matrix.getWidth());
        assertEquals(160, matrix.getHeight());

        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                // Set modules become opaque black and the rest opaque white, laid out row by row
                // as the luminance source expects.
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        // RGBLuminanceSource turns the pixels into grey levels, and HybridBinarizer thresholds
        // those levels back into bits for the reader.
        RGBLuminanceSource source = new RGBLuminanceSource(matrix.getWidth(), matrix.getHeight(), pixels);
        String decoded = new AztecReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();

        assertEquals(contents, decoded);
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesFormatsOtherThanAztec() {
        // A QR request to the Aztec writer must fail, and the test passes only if
        // IllegalArgumentException is thrown.
        new AztecBarcodeWriter().encode("x", BarcodeFormat.QR_CODE, 100, 100, null);
    }
}

/*
 * Encodes text as an Aztec barcode through ZXing's Aztec encoder, then scales the module matrix
 * into a bit matrix at least the requested size. encode reads the charset, error-correction
 * percent and layer count from hints, falls back to defaults, and hands off to encodeAztec.
 * encodeAztec rejects any format other than AZTEC, then encodes and renders.
 */
package app.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.util.Map;

public final class AztecBarcodeWriter implements Writer {

    private static final Charset ISO_8859_1_CHARSET = Charset.forName("ISO-8859-1");

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height,
                            Map<EncodeHintType, ?> hints) {

        String charset    = null;
        Number eccPercent = null;
        Number layers     = null;

        if (hints != null) {

            // Hint values are cast directly, so a non-String charset or a non-Number value throws
            // ClassCastException.
            charset = (String) hints.get(EncodeHintType.CHARACTER_SET);
            eccPercent = (Number) hints.get(EncodeHintType.ERROR_CORRECTION);
            layers = (Number) hints.get(EncodeHintType.AZTEC_LAYERS);
        }

        // Without a charset hint the text is encoded as ISO-8859-1. An unknown charset name makes
        // Charset.forName throw.
        Charset charsetVal =  (charset == null ? ISO_8859_1_CHARSET : Charset.forName(charset));

        // Defaults are 33 percent error correction and 0 layers; with 0 layers the ZXing encoder
        // picks the size itself.
        int eccPercentVal = (eccPercent == null ? 33 : eccPercent.intValue());

        int layersVal = (layers == null ? 0 : layers.intValue());


        return encodeAztec(contents,format,width,height,charsetVal,eccPercentVal,layersVal);

    }

    private static BitMatrix encodeAztec(String contents, BarcodeFormat format, int width, int height,
                                         Charset charset, int errorCorrection, int layers) {
        // The format is checked only after the hints are read, so a bad hint can throw before this
        // check.
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        AztecCode aztecCode = Encoder.encode(contents.getBytes(charset), errorCorrection, layers);
        return renderMatrix(aztecCode, width, height);
    }

    /**
     * Scales each module to a square of a whole number of pixels and centres the code. Example: a
     * 15x15 matrix in 100x80 gives a multiple of min(6,5)=5, a 75x75 code, left padding
     * (100-75)/2=12 and top padding (80-75)/2=2.
     */
    private static BitMatrix renderMatrix(AztecCode aztecCode, int width, int height) {
        BitMatrix matrix = aztecCode.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }
        int matrixWidth      = matrix.getWidth();
        int matrixHeight     = matrix.getHeight();
        // A requested size smaller than the matrix is raised to the matrix size, so the multiple
        // is at least 1.
        int outputWidth      = Math.max(width, matrixWidth);
        int outputHeight     = Math.max(height, matrixHeight);

        int multiple         = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
        int leftPadding      = (outputWidth  - (matrixWidth  * multiple)) / 2;
        int topPadding       = (outputHeight - (matrixHeight * multiple)) / 2;
        BitMatrix output     = new BitMatrix(outputWidth, outputHeight);

        for (int matrixY = 0, outputY = topPadding; matrixY < matrixHeight; matrixY++, outputY += multiple) {
            for (int matrixX = 0, outputX = leftPadding; matrixX < matrixWidth; matrixX++, outputX += multiple) {
                if (matrix.get(matrixX, matrixY)) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }
}

package com.google.zxing.aztec.encoder;

import com.google.zxing.common.BitArray;

/**
 * Example: 40 bytes get a header at byte 0 with count 31 and another at byte 31 with count 9. 100
 * bytes get one header only.
 */
final class BinaryShiftSegment extends Token {

    private final short start;
    private final short length;

    BinaryShiftSegment(Token previous, int start, int end) {
        super(previous);
        this.start = (short) start;
        this.length = (short) end;
    }

    @Override
    public void appendTo(BitArray bitArray, byte[] bytes) {
        int offset = start;
        for (int i = 0; i < length; i++) {
            if (i == 0 || (i == 31 && length <= 62)) {
                // We need a header before the first character, and before
                // character 31 when the total byte code is <= 62
                bitArray.appendBits(31, 5);  // BINARY_SHIFT
                if (length > 62) {
                    // The long form carries length minus 31 in 16 bits, so 100 bytes write 69.
                    bitArray.appendBits(length - 31, 16);
                } else if (i == 0) {
                    // first header: byte count of at most 31 in 5 bits
                    bitArray.appendBits(Math.min(length, 31), 5);
                } else {
                    // second header at byte 31: remaining byte count in 5 bits
                    bitArray.appendBits(length - 31, 5);
                }
            }
            bitArray.appendBits(bytes[offset + i], 8);
        }
    }

    @Override
    public String toString() {
        return "<" + start + "::" + (start + length - 1) + '>';
    }

}

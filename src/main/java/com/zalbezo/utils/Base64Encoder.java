/*
 * Encodes bytes as Base64 through a 64-entry lookup table. encodeChunked turns each full 3-byte
 * group into 4 table entries. It hands the last 1 or 2 bytes to encodeBlock, which adds padding,
 * and it can insert line breaks. encodeToString calls it with a line length too large to reach and
 * can strip trailing padding. encode uses the built-in table and keeps the padding.
 */
package com.zalbezo.utils;

public class Base64Encoder {

    /**
     * This is indexed by a 6-bit value from 0 to 63 and filled in by the static block.
     */
    private static final byte[] alphabet;

    /**
     * The class has only static methods, so the constructor is private and it is never
     * instantiated.
     */
    private Base64Encoder() {
    }

    // Encodes the final 1 to 3 bytes into 4 characters, padding with '='
    private static byte[] encodeBlock(byte[] source, int offset, int count, byte[] dest, int destOffset, byte[] table) {
        // Shifting left 24 and then unsigned-right clears sign extension, so byte -1 (0xFF000000
        // after the left shift) becomes 0x00FF0000 and not a run of ones.
        int bits = (count <= 0 ? 0 : (source[offset] << 24) >>> 8) | (count <= 1 ? 0 : (source[offset + 1] << 24) >>> 16) | (count <= 2 ? 0 : (source[offset + 2] << 24) >>> 24);
        // A count of 3 gives four characters, 2 gives three characters and one padding byte, and 1
        // gives two characters and two padding bytes.
        switch (count) {
            case 3:
                dest[destOffset] = table[bits >>> 18];
                dest[destOffset + 1] = table[bits >>> 12 & 0x3f];
                dest[destOffset + 2] = table[bits >>> 6 & 0x3f];
                dest[destOffset + 3] = table[bits & 0x3f];
                break;
            case 2:
                dest[destOffset] = table[bits >>> 18];
                dest[destOffset + 1] = table[bits >>> 12 & 0x3f];
                dest[destOffset + 2] = table[bits >>> 6 & 0x3f];
                dest[destOffset + 3] = 61;
                break;
            case 1:
                dest[destOffset] = table[bits >>> 18];
                dest[destOffset + 1] = table[bits >>> 12 & 0x3f];
                dest[destOffset + 2] = 61;
                dest[destOffset + 3] = 61;
                break;
            default:
                break;
        }
        return dest;
    }

    public static String encode(byte[] source) {
        // A null source throws NullPointerException when source.length is read.
        return encodeToString(source, 0, source.length, alphabet, true);
    }

    public static String encodeToString(byte[] source, int offset, int length, byte[] table, boolean keepPadding) {
        // With 0x7fffffff as the line length, outLength / lineLength is 0 for any real array, so
        // no line breaks are written.
        byte[] encoded = encodeChunked(source, offset, length, table, 0x7fffffff);
        int end = encoded.length;
        if (!keepPadding)
            for (; end > 0 && encoded[end - 1] == 61; end--) ;
        return new String(encoded, 0, end);
    }

    // lineLength counts output characters; a '\n' is inserted whenever a line is full
    public static byte[] encodeChunked(byte[] source, int offset, int length, byte[] table, int lineLength) {
        // For example, 5 input bytes give (5+2)/3*4 = 8 output characters.
        int outLength = (length + 2) / 3 * 4;
        // lineLength must not be zero, because it is a divisor here.
        outLength += outLength / lineLength;
        byte[] out = new byte[outLength];
        // The loop runs only while three full bytes remain. With length 5, limit is 3, so one
        // group is encoded and 2 bytes are left for encodeBlock.
        int limit = length - 2;
        int srcPos = 0;
        int outPos = 0;
        int lineChars = 0;
        for (; srcPos < limit; srcPos += 3) {
            int bits = (source[srcPos + offset] << 24) >>> 8 | (source[srcPos + 1 + offset] << 24) >>> 16 | (source[srcPos + 2 + offset] << 24) >>> 24;
            out[outPos] = table[bits >>> 18];
            out[outPos + 1] = table[bits >>> 12 & 0x3f];
            out[outPos + 2] = table[bits >>> 6 & 0x3f];
            out[outPos + 3] = table[bits & 0x3f];
            outPos += 4;
            lineChars += 4;
            // A break is written only when the running count equals lineLength exactly, and the
            // count grows in steps of 4.
            if (lineChars == lineLength) {
                out[outPos++] = 10;
                lineChars = 0;
            }
        }

        if (srcPos < length) {
            encodeBlock(source, srcPos + offset, length - srcPos, out, outPos, table);
            outPos += 4;
            lineChars += 4;
            if (lineChars == lineLength)
                out[outPos++] = 10;
        }
        // This assert is checked only when assertions are enabled.
        assert outPos == outLength;
        return out;
    }

    static {
        alphabet = new byte[]{
                65, 66, 67, 68, 69, 70, 71, 72, 73, 74,
                75, 76, 77, 78, 79, 80, 81, 82, 83, 84,
                85, 86, 87, 88, 89, 90, 97, 98, 99, 100,
                101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
                111, 112, 113, 114, 115, 116, 117, 118, 119, 120,
                121, 122, 48, 49, 50, 51, 52, 53, 54, 55,
                56, 57, 43, 47
        };
    }
}

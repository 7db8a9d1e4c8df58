package com.qq.taf.jce;

final public class HexUtil {

    public static boolean equals(Object x, Object y) {
        return x.equals(y);
    }

    public static boolean equals(byte x, byte y) {
        return x == y;
    }

    public static boolean equals(int x, int y) {
        return x == y;
    }

    public static boolean equals(long x, long y) {
        return x == y;
    }

    // hex digit lookup tables for the high and low nibble of a byte
    private static final byte[] highDigits;
    private static final byte[] lowDigits;
    
    static {
        byte[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        highDigits = new byte[256];
        lowDigits = new byte[256];
        // Index i maps to its two hex digits: for 0x3C, highDigits gives '3' and lowDigits gives
        // 'C'.
        for (int i = 0; i < 256; i++) {
            highDigits[i] = digits[i >>> 4];
            lowDigits[i] = digits[i & 0x0f];
        }
    }

    /**
     * Two upper-case hex digits per byte, no separators: {0x3C, 0x0A} gives "3C0A".
     */
    public static String toHexString(byte[] bs) {
        char[] out = new char[bs.length * 2];
        for (int i = 0; i < bs.length; i++) {
            out[2 * i] = (char) highDigits[bs[i] & 0xff];
            out[2 * i + 1] = (char) lowDigits[bs[i] & 0xff];
        }
        return new String(out);
    }

}

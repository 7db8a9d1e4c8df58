package com.qq.taf.jce;

final public class HexUtil {

    public static boolean a(Object x, Object y) {
        return x.equals(y);
    }

    public static boolean a(byte x, byte y) {
        return x == y;
    }

    public static boolean a(int x, int y) {
        return x == y;
    }

    public static boolean a(long x, long y) {
        return x == y;
    }

    // hex digit lookup tables for the high and low nibble of a byte
    private static final byte[] a;
    private static final byte[] b;
    
    static {
        byte[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        a = new byte[256];
        b = new byte[256];
        // Index i maps to its two hex digits: for 0x3C, a gives '3' and b gives 'C'.
        for (int i = 0; i < 256; i++) {
            a[i] = digits[i >>> 4];
            b[i] = digits[i & 0x0f];
        }
    }

    /**
     * Two upper-case hex digits per byte, no separators: {0x3C, 0x0A} gives "3C0A".
     */
    public static String a(byte[] bs) {
        char[] out = new char[bs.length * 2];
        for (int i = 0; i < bs.length; i++) {
            out[2 * i] = (char) a[bs[i] & 0xff];
            out[2 * i + 1] = (char) b[bs[i] & 0xff];
        }
        return new String(out);
    }

}

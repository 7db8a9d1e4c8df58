package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes JCE tagged values into a growable ByteBuffer. Every value starts with a head carrying a
 * 4-bit type and a tag. Callers must reserve space with a(int) before putting bytes.
 */
public class JceOutputStream {

    /**
     * Charset for string payloads; change it with a(String).
     */
    protected String a = "GBK";
    private ByteBuffer b;
    private b_2 c;

    public JceOutputStream(int initCapacity) {
        b = ByteBuffer.allocate(initCapacity);
    }

    public JceOutputStream() {
        this(128);
    }

    /**
     * After growth this is a different buffer object, so references taken earlier stop seeing new
     * writes. Its array also holds unused capacity past position.
     */
    public ByteBuffer a() {
        return b;
    }

    /**
     * Returns only the written bytes, from 0 up to position.
     */
    public byte[] b() {
        byte[] bs = new byte[b.position()];
        System.arraycopy(b.array(), 0, bs, 0, b.position());
        return bs;
    }

    /**
     * Grows to twice the old capacity plus the need, so capacity 128 needing 10 becomes 276. Only
     * bytes before position are copied. If allocation fails, c is told (when set) before the
     * exception is rethrown.
     */
    public void a(int remainingNeed) {
        if (b.remaining() < remainingNeed) {
            int newCapacity = (b.capacity() + remainingNeed) * 2;
            try {
                ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
                newBuffer.put(b.array(), 0, b.position());
                b = newBuffer;
            } catch (IllegalArgumentException e) {
                if (c != null) {
                    c.a(e, b, remainingNeed, newCapacity);
                }
                throw e;
            }
        }
    }

    public void a(byte type, int tag) {
        // Tags 0..14 fit in the head's high nibble: type 2 with tag 3 gives 0x32.
        if (tag < 15) {
            byte head = (byte) (type | (tag << 4));
            b.put(head);
        } else if (tag < 256) {
            byte head = (byte) (type | 240);
            b.put(head);
            b.put((byte) tag);
        } else {
            throw new JceEncodeException("tag is too large: " + tag);
        }
    }

    public void a(boolean b, int tag) {
        byte value = b ? (byte) 1 : 0;
        b(value, tag);
    }

    public void b(final byte b, final int tag) {
        // Two head bytes plus one payload byte.
        a(3);
        // Zero is written as type 12 with no payload, just the head.
        if (b == 0) {
            a((byte) 12, tag);
        } else {
            a((byte) 0, tag);
            this.b.put(b);
        }
    }

    public void a(final short n, final int tag) {
        a(4);
        // Values that fit in a byte use the shorter byte form. The int and long writers narrow the
        // same way, so each number takes the smallest width that holds it.
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            b((byte) n, tag);
        } else {
            a((byte) 1, tag);
            b.putShort(n);
        }
    }

    public void a(final int n, final int tag) {
        a(6);
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            a((short) n, tag);
        } else {
            a((byte) 2, tag);
            b.putInt(n);
        }
    }

    public void a(long n, int tag) {
        a(10);
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            a((int) n, tag);
        } else {
            a((byte) 3, tag);
            b.putLong(n);
        }
    }

    public void a(float n, int tag) {
        a(6);
        a((byte) 4, tag);
        b.putFloat(n);
    }

    public void a(double n, int tag) {
        a(10);
        a((byte) 5, tag);
        b.putDouble(n);
    }

    public void a(String s, int tag) {
        byte[] bs;
        try {
            // An unknown charset falls back to the platform default.
            bs = s.getBytes(a);
        } catch (UnsupportedEncodingException e) {
            bs = s.getBytes();
        }
        // Covers a 2-byte head, a 4-byte length and the payload, which is enough for either form.
        a(bs.length + 10);
        // Payloads over 255 bytes need type 7 with a 4-byte length. Shorter ones use type 6 with a
        // 1-byte length.
        if (bs.length > 255) {
            a((byte) 7, tag);
            b.putInt(bs.length);
            b.put(bs);
        } else {
            a((byte) 6, tag);
            b.put((byte) bs.length);
            b.put(bs);
        }
    }

    /**
     * A null map is written as size 0. Keys use tag 0 and values tag 1. Nested writes reserve
     * their own space, so a(8) only covers this head.
     */
    public <K, V> void a(Map<K, V> m, int tag) {
        a(8);
        a((byte) 8, tag);
        a(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> e : m.entrySet()) {
                a(e.getKey(), 0);
                a(e.getValue(), 1);
            }
        }
    }

    public void a(boolean[] bs, int tag) {
        a(8);
        a((byte) 9, tag);
        // Containers write their length as an int with tag 0, then every element with tag 0.
        a(bs.length, 0);
        for (boolean b : bs) {
            a(b, 0);
        }
    }

    public void a(byte[] bs, int tag) {
        a(bs.length + 8);
        a((byte) 13, tag);
        // Bare head (type 0, tag 0) with no payload, marking the element type; the length and raw
        // bytes follow.
        a((byte) 0, 0);
        a(bs.length, 0);
        b.put(bs);
    }

    public void a(short[] ns, int tag) {
        a(8);
        a((byte) 9, tag);
        a(ns.length, 0);
        for (short n : ns) {
            a(n, 0);
        }
    }

    public void a(int[] ns, int tag) {
        a(8);
        a((byte) 9, tag);
        a(ns.length, 0);
        for (int n : ns) {
            a(n, 0);
        }
    }

    public void a(long[] ns, int tag) {
        a(8);
        a((byte) 9, tag);
        a(ns.length, 0);
        for (long n : ns) {
            a(n, 0);
        }
    }

    public void a(float[] ns, int tag) {
        a(8);
        a((byte) 9, tag);
        a(ns.length, 0);
        for (float n : ns) {
            a(n, 0);
        }
    }

    public void a(double[] ns, int tag) {
        a(8);
        a((byte) 9, tag);
        a(ns.length, 0);
        for (double n : ns) {
            a(n, 0);
        }
    }

    private void a(Object[] os, int tag) {
        a(8);
        a((byte) 9, tag);
        a(os.length, 0);
        for (Object o : os) {
            a(o, 0);
        }
    }

    public <T> void a(Collection<T> c, int tag) {
        a(8);
        a((byte) 9, tag);
        a(c == null ? 0 : c.size(), 0);
        if (c != null) {
            for (T element : c) {
                a(element, 0);
            }
        }
    }

    public void a(JceStruct struct, int tag) {
        a(2);
        // Type 10 opens the struct and type 11 with tag 0 closes it, so the fields written by
        // writeTo sit between them.
        a((byte) 10, tag);
        struct.writeTo(this);
        a(2);
        a((byte) 11, 0);
    }

    /**
     * Primitive arrays are checked before isArray because they cannot be cast to Object[]. Map
     * comes before Collection, and List goes to the Collection writer.
     */
    public void a(Object obj, int tag) {
        if (obj instanceof Byte) {
            b(((Byte) obj).byteValue(), tag);
        } else if (obj instanceof Boolean) {
            a(((Boolean) obj).booleanValue(), tag);
        } else if (obj instanceof Short) {
            a(((Short) obj).shortValue(), tag);
        } else if (obj instanceof Integer) {
            a(((Integer) obj).intValue(), tag);
        } else if (obj instanceof Long) {
            a(((Long) obj).longValue(), tag);
        } else if (obj instanceof Float) {
            a(((Float) obj).floatValue(), tag);
        } else if (obj instanceof Double) {
            a(((Double) obj).doubleValue(), tag);
        } else if (obj instanceof String) {
            a((String) obj, tag);
        } else if (obj instanceof Map) {
            a((Map<?, ?>) obj, tag);
        } else if (obj instanceof List) {
            a((List<?>) obj, tag);
        } else if (obj instanceof JceStruct) {
            a((JceStruct) obj, tag);
        } else if (obj instanceof byte[]) {
            a((byte[]) obj, tag);
        } else if (obj instanceof boolean[]) {
            a((boolean[]) obj, tag);
        } else if (obj instanceof short[]) {
            a((short[]) obj, tag);
        } else if (obj instanceof int[]) {
            a((int[]) obj, tag);
        } else if (obj instanceof long[]) {
            a((long[]) obj, tag);
        } else if (obj instanceof float[]) {
            a((float[]) obj, tag);
        } else if (obj instanceof double[]) {
            a((double[]) obj, tag);
        } else if (obj.getClass().isArray()) {
            a((Object[]) obj, tag);
        } else if (obj instanceof Collection) {
            a((Collection<?>) obj, tag);
        } else {
            throw new JceEncodeException("write object error: unsupport type. " + obj.getClass());
        }
    }

    /**
     * Affects only strings written afterwards; always returns 0.
     */
    public int a(String encoding) {
        this.a = encoding;
        return 0;
    }

    public static void main(String[] args) {
        JceOutputStream stream = new JceOutputStream();
        // This value is outside int range, so it takes head 0x03 and 8 bytes. The first print
        // shows the whole backing array, the second only those 9 bytes.
        stream.a(1311768467283714885L, 0);
        ByteBuffer buffer = stream.a();
        System.out.println(HexUtil.a(buffer.array()));
        System.out.println(Arrays.toString(stream.b()));
    }
}

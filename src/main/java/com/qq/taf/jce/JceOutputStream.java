/*
 * Each write overload reserves room, writes a head through writeHead, then writes the payload,
 * choosing the smallest form that holds the value. Integer writes narrow step by step from long to
 * int to short to byte. A zero byte is written as a type-12 head with no payload. Arrays and
 * collections write their length as an int with tag 0, then each element with tag 0; object
 * elements go through write(Object), which dispatches on the runtime type. Structs are bracketed
 * by type-10 and type-11 heads. toByteArray copies out only the bytes written so far.
 */
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Writes JCE tagged values into a growable ByteBuffer. Every value starts with a head carrying a
 * 4-bit type and a tag. Callers must reserve space with reserve(int) before putting bytes.
 */
public class JceOutputStream {

    /**
     * Charset for string payloads; change it with setEncoding(String).
     */
    protected String encoding = "GBK";
    /**
     * Position marks the end of written data. reserve may swap in a new buffer, so a reference
     * from getByteBuffer can go stale after later writes.
     */
    private ByteBuffer buffer;
    private GrowthFailureListener growthFailureListener;

    public JceOutputStream(int initCapacity) {
        buffer = ByteBuffer.allocate(initCapacity);
    }

    public JceOutputStream() {
        this(128);
    }

    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    public byte[] toByteArray() {
        // Copies bytes 0 to position from the backing array; allocate gives a heap buffer starting
        // at array offset 0.
        byte[] bs = new byte[buffer.position()];
        System.arraycopy(buffer.array(), 0, bs, 0, buffer.position());
        return bs;
    }

    /**
     * Grows to twice the old capacity plus the need, so capacity 128 needing 10 becomes 276. Only
     * bytes before position are copied. If allocation fails, the growth failure listener is told
     * (when set) before the exception is rethrown.
     */
    public void reserve(int remainingNeed) {
        if (buffer.remaining() < remainingNeed) {
            int newCapacity = (buffer.capacity() + remainingNeed) * 2;
            try {
                ByteBuffer newBuffer = ByteBuffer.allocate(newCapacity);
                newBuffer.put(buffer.array(), 0, buffer.position());
                buffer = newBuffer;
            } catch (IllegalArgumentException e) {
                if (growthFailureListener != null) {
                    growthFailureListener.onGrowthFailure(e, buffer, remainingNeed, newCapacity);
                }
                throw e;
            }
        }
    }

    /**
     * A tag below 15 shares one byte with the type: type 2, tag 3 gives 0x32. Tags 15 to 255 take
     * a first byte with 0xF in the high nibble, followed by the tag byte: type 6, tag 20 gives
     * 0xF6, 0x14. writeHead does not reserve, so callers must.
     */
    public void writeHead(byte type, int tag) {
        if (tag < 15) {
            byte head = (byte) (type | (tag << 4));
            buffer.put(head);
        } else if (tag < 256) {
            byte head = (byte) (type | 240);
            buffer.put(head);
            buffer.put((byte) tag);
        } else {
            throw new JceEncodeException("tag is too large: " + tag);
        }
    }

    public void write(boolean b, int tag) {
        // True is byte 1; false becomes byte 0, so it is written as a bare type-12 head.
        byte value = b ? (byte) 1 : 0;
        write(value, tag);
    }

    public void write(final byte b, final int tag) {
        // Three bytes cover a two-byte head plus one payload byte.
        reserve(3);
        if (b == 0) {
            writeHead((byte) 12, tag);
        } else {
            writeHead((byte) 0, tag);
            buffer.put(b);
        }
    }

    public void write(final short n, final int tag) {
        reserve(4);
        // Values from -128 to 127 take the byte path, so 100 writes a head plus one byte, while
        // 300 writes a type-1 head and two bytes.
        if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
            write((byte) n, tag);
        } else {
            writeHead((byte) 1, tag);
            buffer.putShort(n);
        }
    }

    public void write(final int n, final int tag) {
        // Six bytes hold a head of up to two bytes plus four payload bytes; the short path then
        // reserves again for itself.
        reserve(6);
        if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
            write((short) n, tag);
        } else {
            writeHead((byte) 2, tag);
            buffer.putInt(n);
        }
    }

    public void write(long n, int tag) {
        reserve(10);
        // Anything outside int range gets a type-3 head and eight bytes, as the value in main
        // does.
        if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) {
            write((int) n, tag);
        } else {
            writeHead((byte) 3, tag);
            buffer.putLong(n);
        }
    }

    public void write(float n, int tag) {
        reserve(6);
        writeHead((byte) 4, tag);
        buffer.putFloat(n);
    }

    public void write(double n, int tag) {
        reserve(10);
        writeHead((byte) 5, tag);
        buffer.putDouble(n);
    }

    public void write(String s, int tag) {
        byte[] bs;
        try {
            bs = s.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name falls back to the platform default.
            bs = s.getBytes();
        }
        reserve(bs.length + 10);
        // The limit is on encoded bytes, not characters. A string over 255 bytes gets a type-7
        // head and a four-byte length; otherwise it gets type 6 and one length byte.
        if (bs.length > 255) {
            writeHead((byte) 7, tag);
            buffer.putInt(bs.length);
            buffer.put(bs);
        } else {
            writeHead((byte) 6, tag);
            buffer.put((byte) bs.length);
            buffer.put(bs);
        }
    }

    /**
     * A null map is written as size 0. Keys use tag 0 and values tag 1. Nested writes reserve
     * their own space, so reserve(8) only covers this head.
     */
    public <K, V> void write(Map<K, V> m, int tag) {
        reserve(8);
        writeHead((byte) 8, tag);
        write(m == null ? 0 : m.size(), 0);
        if (m != null) {
            for (Map.Entry<K, V> e : m.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    public void write(boolean[] bs, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(bs.length, 0);
        for (boolean b : bs) {
            write(b, 0);
        }
    }

    /**
     * Written as a type-13 head, then an element head of type 0 with tag 0, then the length and
     * the raw bytes, rather than one head per byte.
     */
    public void write(byte[] bs, int tag) {
        reserve(bs.length + 8);
        writeHead((byte) 13, tag);
        writeHead((byte) 0, 0);
        write(bs.length, 0);
        buffer.put(bs);
    }

    public void write(short[] ns, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(ns.length, 0);
        for (short n : ns) {
            write(n, 0);
        }
    }

    public void write(int[] ns, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(ns.length, 0);
        for (int n : ns) {
            write(n, 0);
        }
    }

    public void write(long[] ns, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(ns.length, 0);
        for (long n : ns) {
            write(n, 0);
        }
    }

    public void write(float[] ns, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(ns.length, 0);
        for (float n : ns) {
            write(n, 0);
        }
    }

    public void write(double[] ns, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(ns.length, 0);
        for (double n : ns) {
            write(n, 0);
        }
    }

    /**
     * Private; reached only from write(Object) for arrays of reference types.
     */
    private void write(Object[] os, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(os.length, 0);
        for (Object o : os) {
            write(o, 0);
        }
    }

    /**
     * write(Object) sends List values here too, since no more specific overload matches a List;
     * null counts as length 0.
     */
    public <T> void write(Collection<T> c, int tag) {
        reserve(8);
        writeHead((byte) 9, tag);
        write(c == null ? 0 : c.size(), 0);
        if (c != null) {
            for (T element : c) {
                write(element, 0);
            }
        }
    }

    public void write(JceStruct struct, int tag) {
        // The struct's own writes reserve their space, so only the head needs room here; the
        // type-11 head with tag 0 closes the struct.
        reserve(2);
        writeHead((byte) 10, tag);
        struct.writeTo(this);
        reserve(2);
        writeHead((byte) 11, 0);
    }

    public void write(Object obj, int tag) {
        if (obj instanceof Byte) {
            write(((Byte) obj).byteValue(), tag);
        } else if (obj instanceof Boolean) {
            write(((Boolean) obj).booleanValue(), tag);
        } else if (obj instanceof Short) {
            write(((Short) obj).shortValue(), tag);
        } else if (obj instanceof Integer) {
            write(((Integer) obj).intValue(), tag);
        } else if (obj instanceof Long) {
            write(((Long) obj).longValue(), tag);
        } else if (obj instanceof Float) {
            write(((Float) obj).floatValue(), tag);
        } else if (obj instanceof Double) {
            write(((Double) obj).doubleValue(), tag);
        } else if (obj instanceof String) {
            write((String) obj, tag);
        } else if (obj instanceof Map) {
            write((Map<?, ?>) obj, tag);
        } else if (obj instanceof List) {
            write((List<?>) obj, tag);
        } else if (obj instanceof JceStruct) {
            write((JceStruct) obj, tag);
        } else if (obj instanceof byte[]) {
            write((byte[]) obj, tag);
        } else if (obj instanceof boolean[]) {
            write((boolean[]) obj, tag);
        } else if (obj instanceof short[]) {
            write((short[]) obj, tag);
        } else if (obj instanceof int[]) {
            write((int[]) obj, tag);
        } else if (obj instanceof long[]) {
            write((long[]) obj, tag);
        } else if (obj instanceof float[]) {
            write((float[]) obj, tag);
        } else if (obj instanceof double[]) {
            write((double[]) obj, tag);
        } else if (obj.getClass().isArray()) {
            write((Object[]) obj, tag);
        } else if (obj instanceof Collection) {
            write((Collection<?>) obj, tag);
        } else {
            throw new JceEncodeException("write object error: unsupport type. " + obj.getClass());
        }
    }

    /**
     * Affects only strings written after the call; always returns 0.
     */
    public int setEncoding(String encoding) {
        this.encoding = encoding;
        return 0;
    }

    /**
     * Prints the whole backing array, 128 bytes as 256 hex digits, mostly zeros. It then prints
     * just the 9 written bytes: head 0x03 and the eight bytes of the long.
     */
    public static void main(String[] args) {
        JceOutputStream stream = new JceOutputStream();
        stream.write(1311768467283714885L, 0);
        ByteBuffer buffer = stream.getByteBuffer();
        System.out.println(HexUtil.toHexString(buffer.array()));
        System.out.println(Arrays.toString(stream.toByteArray()));
    }
}

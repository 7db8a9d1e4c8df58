/*
 * Checks the byte layout that JceOutputStream produces for each kind of value: every field opens
 * with a head byte holding the tag in the high four bits and a type code in the low four, followed
 * by a payload whose width depends on the value. The tests write values in sequence into one
 * stream and compare toByteArray() against hand-built bytes, and one test captures System.out to
 * check what main prints.
 */
package com.qq.taf.jce;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JceOutputStreamTest {

    /**
     * Lets expected bytes be written as ints, so values from 128 to 255 need no casts; each is cut
     * to its low eight bits.
     */
    private static byte[] bytes(int... values) {
        byte[] bs = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bs[i] = (byte) values[i];
        }
        return bs;
    }

    @Test
    public void mainPrintsTheLongAsHeadAndEightBytes() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main prints to System.out, so output is redirected into a buffer and restored in the
        // finally block even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            JceOutputStream.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String[] lines = out.toString().split("\\R");
        // the whole backing array: 9 written bytes, then the unused capacity as zeros
        assertEquals(128 * 2, lines[0].length());
        // Head 0x03 is tag 0 with type 3, followed by the eight long bytes; the "00" after them is
        // the first unused byte of the array.
        assertTrue(lines[0].startsWith("031234567890012345" + "00"));
        // The same nine bytes printed as signed Java bytes, so 0x90 shows as -112.
        assertEquals("[3, 18, 52, 86, 120, -112, 1, 35, 69]", lines[1]);
    }

    @Test
    public void numbersTakeTheSmallestWidthAndZeroHasNoPayload() {
        JceOutputStream os = new JceOutputStream();
        os.write(0, 1);
        os.write(5L, 2);
        os.write(300, 3);
        os.write(70000, 4);
        os.write(true, 5);
        // Tag 1 holding 0 is the single head 0x1C (type 12) with no payload. 5L fits a byte (0x20,
        // 5), 300 needs a short (0x31, 0x01 0x2C), 70000 needs an int (0x42, 0x00011170), and true
        // is written as the byte 1.
        assertArrayEquals(bytes(0x1C, 0x20, 5, 0x31, 0x01, 0x2C, 0x42, 0, 1, 0x11, 0x70, 0x50, 1),
                os.toByteArray());
    }

    @Test
    public void tagsFrom15TakeASecondHeadByteAndOver255AreRefused() {
        JceOutputStream os = new JceOutputStream();
        os.write(1.5f, 14);
        os.write((byte) 7, 255);
        byte[] written = os.toByteArray();
        // 0xE4 is tag 14 with the float type 4; the four float bytes then fill indexes 1 to 4.
        assertEquals((byte) 0xE4, written[0]);
        // From tag 15 upward the head keeps 0xF in the tag bits and the real tag follows in a
        // second byte, here 0xFF for 255.
        assertArrayEquals(bytes(0xF0, 0xFF, 7), Arrays.copyOfRange(written, 5, 8));
        try {
            os.write(1, 256);
            fail("tag 256 was written");
        } catch (JceEncodeException expected) {
        }
    }

    @Test
    public void stringsOver255BytesUseAFourByteLength() {
        // A capacity of 4 is smaller than the data, so the buffer has to grow and still return
        // every byte.
        JceOutputStream os = new JceOutputStream(4);
        os.write("ab", 0);
        char[] longText = new char[256];
        Arrays.fill(longText, 'x');
        os.write(new String(longText), 1);
        byte[] written = os.toByteArray();
        // "ab" takes type 6 with a one-byte length. 256 characters do not fit one byte, so type 7
        // (head 0x17) is used with the big-endian length 0,0,1,0.
        assertArrayEquals(bytes(0x06, 2, 'a', 'b', 0x17, 0, 0, 1, 0), Arrays.copyOfRange(written, 0, 9));
        assertEquals(9 + 256, written.length);
    }

    @Test
    public void containersWriteTheirSizeThenEachElementUnderTagZero() {
        JceOutputStream os = new JceOutputStream();
        os.write(Collections.singletonMap("k", 2), 0);
        os.write((Object) bytes(9, 8), 1);
        os.write((Object) Arrays.asList(1, 2), 2);
        os.write(new JceStruct() {
            @Override
            public void writeTo(JceOutputStream s) {
                s.write(7, 0);
            }
        }, 3);
        // Map: type 8, size 1 as tag-0 byte, key under tag 0, value under tag 1. byte[]: type 13,
        // a 0x00 head, then the length 2 and raw bytes. List: type 9, size 2, then each element
        // under tag 0. Struct: type 10, its fields, then end marker 0x0B.
        assertArrayEquals(bytes(
                0x08, 0x00, 1, 0x06, 1, 'k', 0x10, 2,
                0x1D, 0x00, 0x00, 2, 9, 8,
                0x29, 0x00, 2, 0x00, 1, 0x00, 2,
                0x3A, 0x00, 7, 0x0B), os.toByteArray());
        try {
            // A type the stream does not know must raise JceEncodeException, not be skipped
            // silently.
            os.write(new Object(), 4);
            fail("an unknown type was written");
        } catch (JceEncodeException expected) {
        }
    }
}

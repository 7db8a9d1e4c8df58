/*
 * Byte-copying helpers over java.io streams. Each copy closes both streams when it finishes,
 * including on error, so callers must not reuse the streams they pass in.
 */
package com.midenix.songengine.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtils {

    /**
     * If the destination cannot be opened, the already opened source is closed before the
     * exception is rethrown; otherwise copyStream closes both.
     */
    public static int copyFile(File src, File dst) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(src));
        OutputStream out;
        try {
            out = new BufferedOutputStream(new FileOutputStream(dst));
        } catch (IOException e) {
            try {
                in.close();
            } catch (IOException logOrIgnore) {
            }
            throw e;
        }
        return copyStream(in, out);
    }

    /**
     * Copies in 4096-byte chunks until end of stream and returns the total number of bytes. Errors
     * while closing are swallowed, but errors while reading or writing still propagate.
     */
    public static int copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[4096]; // Adjust if you want
            int bytesRead;
            int bytesWritten = 0;
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
                bytesWritten += bytesRead;
            }
            out.flush();
            return bytesWritten;
        } finally {
            try {
                in.close();
            } catch (IOException logOrIgnore) {
            }
            try {
                out.close();
            } catch (IOException logOrIgnore) {
            }
        }
    }

    /**
     * The input stream is closed by copyStream once it has been fully read.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream(4096);
        copyStream(inputStream, byteBuffer);
        return byteBuffer.toByteArray();
    }

}

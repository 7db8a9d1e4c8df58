/*
 * XORs each byte with a repeating key, wrapping the key index. Since XOR with the same key undoes
 * itself, encrypt and decrypt do the same thing, and both overwrite the passed array and return
 * it.
 */
package com.dalvotix.utils;

public class XorCodec {
    public static byte[] encrypt(byte[] bytes) {
        byte[] keys = "KEY_PLACEHOLDER_".getBytes();

        int keySize = keys.length;

        int index = 0;
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((bytes[i] ^ keys[index]));
            index = (index + 1) % keySize;
        }
        return bytes;
    }

    public static byte[] decrypt(byte[] bytes) {
        byte[] keys = "KEY_PLACEHOLDER_".getBytes();

        int keySize = keys.length;

        int index = 0;
        int len = bytes.length;
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) ((bytes[i] ^ keys[index]));
            index = (index + 1) % keySize;
        }
        return bytes;
    }
}

package com.dalvotix.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a store purchase: the purchase JSON must carry a SHA1withRSA signature made with the
 * private half of the app's public key.
 */
public class SignatureVerifier {

    /**
     * The key is kept hidden in the resources. No decoder for it is written here: the bytes stay
     * as they are stored, so only a plain key in the resources can pass verifyPurchase.
     */
    public static void decodeKey(byte[] key, long seed, int length) {
    }

    /**
     * False when any part is missing, the key is not an RSA public key, or the signature does not
     * match the data.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}

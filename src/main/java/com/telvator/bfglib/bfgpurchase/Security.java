/*
 * Verification only. It needs the public key and the exact text the store signed, because changing
 * one character of signedData makes verify return false.
 */
package com.telvator.bfglib.bfgpurchase;

import android.util.Base64;

import com.telvator.bfglib.bfgutils.bfgLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data.
 */
public class Security {

    private static final String TAG = "Security";

    /**
     * True when signature (Base64) is a SHA1withRSA signature of signedData made with the private
     * half of base64PublicKey (Base64 X.509). False on a bad key or signature or any other error.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and null arguments
            // throw too; the catch below turns every such case into false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // initVerify must come before update, or update throws SignatureException.
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            bfgLog.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    } //verifyPurchase
} //Security

/*
 * Lets callers use KeyStoreHelper from code that also runs below API 23 without each caller
 * checking the version. On older devices nothing reaches KeyStoreHelper, so callers must handle
 * false checks and null keys, ciphers and byte arrays as the outcome there.
 */
package com.ixbeto.teamstuff.util;

import android.annotation.TargetApi;
import android.os.Build;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/** Delegates to KeyStoreHelper on API 23 and later; returns false or null on older versions. */
public class CryptoCompat {
    @TargetApi(23)
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT < 23 ? false : KeyStoreHelper.isSupported();
    }

    @TargetApi(23)
    public static boolean hasKey(String keyName) {
        return Build.VERSION.SDK_INT < 23 ? false : KeyStoreHelper.hasKey(keyName);
    }

    @TargetApi(23)
    public static boolean isKeyUsable(String keyName) {
        return Build.VERSION.SDK_INT < 23 ? false : KeyStoreHelper.isKeyUsable(keyName);
    }

    @TargetApi(23)
    public static SecretKey getSecretKey(String keyName) throws RuntimeException {
        return Build.VERSION.SDK_INT < 23 ? null : KeyStoreHelper.getSecretKey(keyName);
    }

    @TargetApi(23)
    public static Cipher newCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Build.VERSION.SDK_INT < 23 ? null : KeyStoreHelper.newCipher();
    }

    /**
     * Below 23 this returns false and leaves the cipher untouched; the value array is passed to
     * KeyStoreHelper as given.
     */
    @TargetApi(23)
    public static boolean initCipher(Cipher cipher, String keyName, int mode, byte[] value) throws RuntimeException {
        return Build.VERSION.SDK_INT < 23 ? false : KeyStoreHelper.initCipher(cipher, keyName, mode, value);
    }

    @TargetApi(23)
    public static byte[] encrypt(String plainText, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        return Build.VERSION.SDK_INT < 23 ? null : KeyStoreHelper.encrypt(plainText, cipher);
    }

    /**
     * Below 23 this returns null instead of plaintext bytes, so a caller must null-check the
     * result before use.
     */
    @TargetApi(23)
    public static byte[] decrypt(byte[] cipherText, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        return Build.VERSION.SDK_INT < 23 ? null : KeyStoreHelper.decrypt(cipherText, cipher);
    }
}

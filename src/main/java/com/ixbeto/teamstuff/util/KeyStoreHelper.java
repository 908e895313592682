/*
 * Creates and uses AES keys held in the Android key store, one alias per key name. getSecretKey
 * makes a key on first use, newCipher and then initCipher prepare an AES/CBC/PKCS7 cipher for one
 * direction, and encrypt or decrypt run it once with doFinal. For encryption the cipher picks its
 * own IV, so that IV must be kept with the cipher text and passed back to initCipher for
 * decryption. isKeyUsable lets callers detect a key that the system has invalidated.
 */
package com.ixbeto.teamstuff.util;

import android.annotation.TargetApi;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES keys in the Android key store (API 23+), one per key name, for CryptoCompat.
 */
@TargetApi(23)
final class KeyStoreHelper {

    private static final String KEY_STORE = "AndroidKeyStore";
    /**
     * Must match the block mode and padding the key is generated with below, because the key store
     * refuses a cipher that asks for others.
     */
    private static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + "/"
            + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7;

    private KeyStoreHelper() {
    }

    private static KeyStore keyStore() throws GeneralSecurityException, java.io.IOException {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The key store must be loaded before any lookup, and it takes no stream or password,
        // hence null.
        keyStore.load(null);
        return keyStore;
    }

    static boolean isSupported() {
        try {
            keyStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean hasKey(String keyName) {
        try {
            return keyStore().containsAlias(keyName);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Goes through getSecretKey, which creates a key when the name has none, so the first check
     * also creates it; any other failure reads as unusable.
     */
    static boolean isKeyUsable(String keyName) {
        try {
            Cipher cipher = newCipher();
            return initCipher(cipher, keyName, Cipher.ENCRYPT_MODE, null);
        } catch (Exception e) {
            return false;
        }
    }

    /** The key of that name, made first when there is none. */
    static SecretKey getSecretKey(String keyName) throws RuntimeException {
        try {
            KeyStore keyStore = keyStore();
            if (!keyStore.containsAlias(keyName)) {
                KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
                // Randomized encryption stays on by default, so when encrypting the key only
                // accepts an IV that the cipher generates itself.
                generator.init(new KeyGenParameterSpec.Builder(keyName,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                return generator.generateKey();
            }
            return (SecretKey) keyStore.getKey(keyName, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Cipher newCipher() throws NoSuchPaddingException, NoSuchAlgorithmException {
        return Cipher.getInstance(TRANSFORMATION);
    }

    /**
     * value is the IV for decryption (ignored for encryption). False when the key was
     * invalidated (e.g. the lock screen changed).
     */
    static boolean initCipher(Cipher cipher, String keyName, int mode, byte[] value) throws RuntimeException {
        try {
            if (mode == Cipher.DECRYPT_MODE) {
                // Decryption needs the IV from the encrypting cipher, which for AES is 16 bytes;
                // any other length fails init and comes out as a RuntimeException.
                cipher.init(mode, getSecretKey(keyName), new IvParameterSpec(value));
            } else {
                cipher.init(mode, getSecretKey(keyName));
            }
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] encrypt(String plainText, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        // PKCS7 always adds padding, so the output is the UTF-8 length rounded up to the next
        // multiple of 16: 5 bytes give 16, and 16 bytes give 32.
        return cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] decrypt(byte[] cipherText, Cipher cipher) throws BadPaddingException, IllegalBlockSizeException {
        return cipher.doFinal(cipherText);
    }
}

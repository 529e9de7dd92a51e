/*
 * Builds AES ciphers from an EncryptionKeyFtParam and generates new random key material for one.
 * The instance is created lazily, and reset drops it so that the next getInstance call creates a
 * new one.
 */
package com.fm.libcore4all.utils;

import com.fm.libcore4all.core.EncryptionKeyFtParam;

import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static EncryptUtils instance = null;

    public static EncryptUtils getInstance() {
        if (instance == null) {
            instance = new EncryptUtils();
        }
        return instance;
    }

    /**
     * Always returns null after clearing the instance.
     */
    public static EncryptUtils reset() {
        instance = null;
        return instance;
    }

    private EncryptUtils() {

    }

    /**
     * The key bytes from getEncKey must be a valid AES key length, such as 16, 24 or 32 bytes, or
     * init throws. The flag selects encrypt or decrypt mode on the same key.
     */
    public Cipher getCipher(boolean needEncryptMode, EncryptionKeyFtParam encryptionKeyFtParam) throws Throwable {
        IvParameterSpec iv = new IvParameterSpec(encryptionKeyFtParam.getEncIv());
        SecretKeySpec secretKeySpec = new SecretKeySpec(encryptionKeyFtParam.getEncKey(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        if (needEncryptMode) {
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        }

        return cipher;
    }

    /**
     * The 256-bit key gives 32 bytes. The 16 IV bytes are the first characters of a random UUID's
     * text form, which is 36 characters long, so the copy always fits.
     */
    public EncryptionKeyFtParam generateNewEncryptionKeyFtParam() throws Throwable {
        SecureRandom secureRandom = new SecureRandom();
        secureRandom.setSeed(UUID.randomUUID().toString().getBytes());
        KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(256, secureRandom);
        byte[] encryptionKey = aes.generateKey().getEncoded();
        byte[] encryptionIv = new byte[16];
        System.arraycopy(UUID.randomUUID().toString().getBytes(), 0, encryptionIv, 0, encryptionIv.length);
        EncryptionKeyFtParam encryptionKeyFtParam = new EncryptionKeyFtParam(encryptionKey, encryptionIv);
        return encryptionKeyFtParam;
    }


}

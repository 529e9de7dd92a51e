/*
 * Exercises the symmetric cipher helpers. A generated key holds a 32-byte key and a 16-byte IV. An
 * encrypting cipher and a decrypting cipher built from the same key return the original bytes. A
 * cipher built from a different generated key must not recover them.
 */
package com.fm.libcore4all.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.fm.libcore4all.core.EncryptionKeyFtParam;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.BadPaddingException;

class EncryptUtilsTest {
    private final EncryptUtils encryptUtils = EncryptUtils.getInstance();

    @Test
    void encryptsAndDecryptsWithGeneratedKey() throws Throwable {
        EncryptionKeyFtParam key = encryptUtils.generateNewEncryptionKeyFtParam();
        assertEquals(32, key.getEncKey().length);
        assertEquals(16, key.getEncIv().length);

        byte[] plain = "secret text for the round trip".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = encryptUtils.getCipher(true, key).doFinal(plain);
        // ISO-8859-1 maps every byte to exactly one char, so the encrypted bytes can be searched
        // for the plain word without any decoding error.
        assertFalse(new String(encrypted, StandardCharsets.ISO_8859_1).contains("secret"));
        assertArrayEquals(plain, encryptUtils.getCipher(false, key).doFinal(encrypted));
    }

    @Test
    void otherKeyCannotDecrypt() throws Throwable {
        byte[] plain = "secret".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = encryptUtils.getCipher(true, encryptUtils.generateNewEncryptionKeyFtParam()).doFinal(plain);
        byte[] decrypted = null;
        try {
            // A wrong key either throws BadPaddingException, which leaves decrypted null, or
            // yields unrelated bytes. In both cases the result must differ from the plain bytes.
            decrypted = encryptUtils.getCipher(false, encryptUtils.generateNewEncryptionKeyFtParam()).doFinal(encrypted);
        } catch (BadPaddingException expected) {
        }
        assertFalse(Arrays.equals(plain, decrypted));
    }
}

/*
 * Pairs a key with its initialisation vector; the arrays are stored and returned as given, not
 * copied, so holders share them.
 */
package com.fm.libcore4all.core;

/**
 * An AES key with its initialisation vector.
 */
public class EncryptionKeyFtParam {
    private byte[] encKey;
    private byte[] encIv;

    public EncryptionKeyFtParam(byte[] encKey, byte[] encIv) {
        this.encKey = encKey;
        this.encIv = encIv;
    }

    public byte[] getEncKey() {
        return encKey;
    }

    public byte[] getEncIv() {
        return encIv;
    }
}

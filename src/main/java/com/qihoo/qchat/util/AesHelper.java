/*
 * Derives an AES key and IV from a string seed and runs AES/CBC/PKCS5Padding encryption or
 * decryption over a byte array. simpleEncrypt and simpleDecrypt each create a fresh Encrypter or
 * Decrypter, call init, then make the single-shot cipher call. init turns the seed into a key of
 * bits/8 bytes and builds the IV from that key and the couple value. It stores any setup failure,
 * so the later encrypt or decrypt call throws it.
 */
package com.qihoo.qchat.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密的工具类
 */
public class AesHelper {
    private static final String TAG = "qchat.aesHelper";

    /**
     * 根据初始key获取到最最最简单的IV值,保持一致的最简单
     */
    static byte[] buildIv(byte[] iv, int couple) {
        return convertIV(iv, couple);
    }

    /**
     * Rethrows whatever ensureKey throws through sneakyThrow, so a checked exception escapes
     * without being declared or wrapped.
     */
    static byte[] deriveKey(String inSeed, int keySize) {
        try {
            return ensureKey(inSeed, keySize);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Takes the first 16 key bytes, so the key must be at least 16 bytes long, meaning bits of 128
     * or more. A non-zero couple overwrites bytes 0 to 3 big-endian: couple 0x01020304 gives 01 02
     * 03 04 followed by key bytes 4 to 15.
     */
    private static byte[] convertIV(byte[] keyBytes, int couple) {
        byte[] result = new byte[16];
        System.arraycopy(keyBytes, 0, result, 0, 16);
        if (couple != 0) {
            result[3] = (byte) (couple & 0xff);
            result[2] = (byte) ((couple >> 8) & 0xff);
            result[1] = (byte) ((couple >> 16) & 0xff);
            result[0] = (byte) ((couple >> 24) & 0xff);
        }
        return result;
    }

    /**
     * Truncates or zero-pads the seed's default-charset bytes to keySize/8; for example seed "abc"
     * with keySize 128 gives those 3 bytes followed by 13 zero bytes.
     */
    private static byte[] ensureKey(String inSeed, int keySize) throws java.lang.Exception {

        int keyLen = keySize / 8;
        byte[] keyBytes = inSeed.getBytes();
        if (keyBytes.length > keyLen) {
            byte[] tmpBytes = new byte[keyLen];
            System.arraycopy(keyBytes, 0, tmpBytes, 0, keyLen);
            keyBytes = tmpBytes;
        } else if (keyBytes.length < keyLen) {
            byte[] tmpBytes = new byte[keyLen];
            System.arraycopy(keyBytes, 0, tmpBytes, 0, keyBytes.length);
            keyBytes = tmpBytes;
        }

        return keyBytes;
    }

    /**
     * 解密-- 简单localKey->最简单的解密
     */
    public static byte[] simpleDecrypt(String localKey, int bits, int couple, byte[] data) throws Exception {
        Decrypter decrypter = new Decrypter();
        decrypter.init(localKey, bits, couple);
        return decrypter.decrypt(data);
    }

    /**
     * 简单localKey-->最简单的加密
     */
    public static byte[] simpleEncrypt(String localKey, int bits, int couple, byte[] data) throws Exception {
        Encrypter encrypter = new Encrypter();
        encrypter.init(localKey, bits, couple);
        return encrypter.encrypt(data);
    }

    // Rethrows a checked throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so this throws the original object unchanged; the
        // declared return type lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

    public static class Encrypter {
        private Cipher aes;
        private Exception initError;

        public byte[] encrypt(byte[] srcData) throws Exception {
            // init must run before encrypt; a failure recorded by init is thrown here instead of
            // at init time.
            if (aes == null && initError != null) {
                throw initError;
            }
            return aes.doFinal(srcData);
        }

        public void init(String localKey, int bits, int couple) {
            try {
                byte[] keyBytes = AesHelper.deriveKey(localKey, bits);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                byte[] iv = AesHelper.buildIv(keyBytes, couple);
                IvParameterSpec param = new IvParameterSpec(iv);
                aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, keySpec, param);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, e.toString());
                aes = null;
                initError = e;
            }
        }
    }

    public static class Decrypter {
        private Cipher aes;
        private Exception initError;

        public byte[] decrypt(byte[] srcData) throws Exception {
            if (aes == null && initError != null) {
                throw initError;
            }
            return aes.doFinal(srcData);
        }

        public void init(String localKey, int bits, int couple) {
            try {
                byte[] keyBytes = AesHelper.deriveKey(localKey, bits);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                byte[] iv = AesHelper.buildIv(keyBytes, couple);
                IvParameterSpec param = new IvParameterSpec(iv);
                aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.DECRYPT_MODE, keySpec, param);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(TAG, e.toString());
                aes = null;
                initError = e;
            }
        }
    }
}

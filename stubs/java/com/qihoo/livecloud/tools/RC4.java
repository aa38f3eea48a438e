package com.qihoo.livecloud.tools;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the live cloud SDK's RC4 helper (the SDK is not served): the co-host engine opens
 * its sign key with it. Hands on to the platform's RC4 cipher.
 */
public final class RC4 {
    private RC4() {
    }

    public static byte[] decry_RC4_toByte(byte[] data, String key) {
        try {
            Cipher cipher = Cipher.getInstance("RC4");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "RC4"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decry_RC4(byte[] data, String key) {
        byte[] plain = decry_RC4_toByte(data, key);
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}

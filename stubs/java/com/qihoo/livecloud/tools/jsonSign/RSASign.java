package com.qihoo.livecloud.tools.jsonSign;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Stand-in for the live-cloud SDK's RSA signing (the SDK is not served by any registry): RSA key
 * pairs, keys as Base64 text (private keys PKCS#8, public keys X.509), and SHA256withRSA
 * signatures of UTF-8 text as Base64.
 */
public class RSASign {

    private static final String ALGORITHM = "SHA256withRSA";

    public static KeyPair genRSAKey(int keysize) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keysize);
        return generator.generateKeyPair();
    }

    public static String getKeyString(Key key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }

    /** Signature of data with the private key given as Base64 text. */
    public static String getSign(String data, String privateKey) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.NO_WRAP)));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    /** Whether sign is the signature of data under the public key given as Base64 text. */
    public static boolean verifySign(String data, String sign, String publicKey) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        Signature signature = Signature.getInstance(ALGORITHM);
        signature.initVerify(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return signature.verify(Base64.decode(sign, Base64.NO_WRAP));
    }
}

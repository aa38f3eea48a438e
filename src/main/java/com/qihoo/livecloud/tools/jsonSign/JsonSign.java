/*
 * Generates RSA key pairs as strings and signs or verifies JSON text by storing the signature
 * inside the JSON under the "JSONSign" key. getJsonSign signs the output of
 * JSONFormatter.removeKey for that key and writes the signature back with addKey. isJsonSigned
 * reads that field, runs the same removeKey on the signed text and passes the result to
 * RSASign.verifySign, so both sides work on the same key-stripped form.
 */
package com.qihoo.livecloud.tools.jsonSign;

import android.text.TextUtils;
import android.util.Pair;

import java.io.PrintStream;
import java.security.KeyPair;

public class JsonSign {

    private static final String JSONSIGN_KEY = "JSONSign";

    /**
     * Returns the private key string as first and the public key string as second; testRSASign
     * depends on this order.
     */
    public static Pair<String, String> genRSAKey(int keysize) throws Exception {
        KeyPair keyPair = RSASign.genRSAKey(keysize);
        return new Pair<String, String>(RSASign.getKeyString(keyPair.getPrivate()), RSASign.getKeyString(keyPair.getPublic()));
    }

    public static String getJsonSign(String json, String privateKey) throws Exception {
        String jsonWithoutsign = JSONFormatter.removeKey(json, JSONSIGN_KEY);
        String sign = RSASign.getSign(jsonWithoutsign, privateKey);
        String jsonWithsign = JSONFormatter.addKey(json, JSONSIGN_KEY, sign);
        return jsonWithsign;
    }

    public static boolean isJsonException(Exception exception) {
        if (exception instanceof JSONException) {
            return true;
        }
        return false;
    }

    /**
     * Every failure, including empty input, unparsable JSON or an exception from the verifier,
     * yields false rather than throwing.
     */
    public static boolean isJsonSigned(String jsonWithSign, String publicKey) {
        if (TextUtils.isEmpty(jsonWithSign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }

        try {
            String signStr = new org.json.JSONObject(jsonWithSign).optString(JSONSIGN_KEY);
            // optString returns an empty string when the key is absent, so unsigned JSON is
            // rejected here before any verification.
            if (TextUtils.isEmpty(signStr)) {
                return false;
            }
            String json = JSONFormatter.removeKey(jsonWithSign, JSONSIGN_KEY);
            boolean verifySign = RSASign.verifySign(json, signStr, publicKey);
            return verifySign;
        } catch (Exception exception) {
            return false;
        }
    }

    public static void testRSASign() throws Exception {
        Pair<String, String> pair = genRSAKey(2048);
        PrintStream out = System.out;
        out.println("Private:");
        out.println(pair.first);
        out.println("Public:");
        out.println(pair.second);
        String data = "hello";

        String signStr = RSASign.getSign(data, pair.first);
        out.println("Signature:");
        out.println(signStr);

        out.print("Verification:");
        out.println(RSASign.verifySign(data, signStr, pair.second));
    }
}

// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk.datasource;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** Signing helpers of the game requests: the sorted key=value text of a map and its digests in hex. */
final class GameRepoUtil {
    private GameRepoUtil() {
    }

    /** "a=1&b=2": the entries in key order, joined by "&". */
    static String getPlaintextByDictionarySort(Map<String, Object> map) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(map).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return text.toString();
    }

    static String sha256(String text) {
        return digest("SHA-256", text, 64);
    }

    static String md5(String text) {
        return digest("MD5", text, 32);
    }

    private static String digest(String algorithm, String text, int length) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0" + length + "x", new BigInteger(1, bytes));
        } catch (Exception e) {
            return "";
        }
    }
}

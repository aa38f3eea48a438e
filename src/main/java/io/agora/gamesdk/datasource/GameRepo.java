/*
 * Signs and sends three backend requests (game list, join URL, gift) and routes their results.
 * Each builds a request map from caller JSON, adds a millisecond timestamp and an expiry 30
 * minutes later, and builds a separate map of chosen fields. GameRepoUtil turns that map into
 * plaintext and GameRepoUtil.sha256 hashes it, and the result goes with the request. Replies
 * arrive asynchronously through BaseResponseCallback, to GameEngine.safeHandleOption or to the
 * caller's callback for join URL. The synchronous return only says whether the request was built
 * and queued (0) or threw (-2).
 */
package io.agora.gamesdk.datasource;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import io.agora.gamesdk.GameContext;
import io.agora.gamesdk.GameEngine;
import io.agora.gamesdk.GameException;
import io.agora.gamesdk.GameOptions;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GameRepo {

    @NonNull
    private final GameHttpClient gameClient;

    /**
     * Not final because updateEnv replaces it with a proxy bound to the rebuilt Retrofit.
     */
    @NonNull
    private IGameAPI mApi;
    /**
     * Uses the same number policy as the HTTP client, so integral values such as page 2 stay Long
     * in the parsed maps. GameScene also uses it to serialize error responses.
     */
    public final Gson globalGson = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    public GameRepo() {
        gameClient = new GameHttpClient();
        mApi = gameClient.getAPI(IGameAPI.class);
    }

    private String getPathByEnv() {
        GameContext engine = GameEngine.safeGetGameContext();
        // Without a game context the path is empty, and requests then go to the base URL with no
        // project path.
        if (null == engine) {
            return "";
        }

        return "cn/v1.0/projects/" + engine.getAppId() + "/game-service";
    }

    private long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * GET Game List API
     * 0 - No error
     * -2 - Exception
     */
    public int getGameList(int option, @NonNull String optionJson) {
        // Never changes: 0 only means the request was queued, and the outcome comes later through
        // safeHandleOption.
        int code = 0;
        try {
            long timestamp = getTimestamp();
            long expireTime = getExpireTime(timestamp);
            // Invalid JSON throws and the method returns -2. Input that parses to null, such as
            // the literal null, falls back to an empty map.
            Map<String, Object> optionMap = globalGson.fromJson(optionJson, new TypeToken<Map<String, Object>>() {}.getType());
            if (null == optionMap) {
                optionMap = new HashMap<>();
            }

            // Written after parsing, so they overwrite any caller keys with the same names.
            optionMap.put("timestamp", timestamp);
            optionMap.put("expireTime", expireTime);

            Map<String, Object> signMap = new HashMap<>();
            GameContext engine = GameEngine.safeGetGameContext();
            signMap.put("timestamp", timestamp);
            signMap.put("expireTime", expireTime);
            signMap.put("appId", engine == null ? "" : engine.getAppId());

            // Only these optional keys join the signature, and only when present. For
            // {"page":1,"foo":"x"}, page is signed but foo is sent unsigned.
            Object vendorId = optionMap.get("vendorId");
            if (null != vendorId) {
                signMap.put("vendorId", vendorId);
            }

            Object page = optionMap.get("page");
            if (null != page) {
                signMap.put("page", page);
            }

            Object limit = optionMap.get("limit");
            if (null != limit) {
                signMap.put("limit", limit);
            }

            Object startTime = optionMap.get("startTime");
            if (null != startTime) {
                signMap.put("startTime", startTime);
            }

            Object language = optionMap.get("language");
            if (null != language) {
                signMap.put("language", language);
            }

            String plainSign = GameRepoUtil.getPlaintextByDictionarySort(signMap);
            String ciphertext = GameRepoUtil.sha256(plainSign);
            mApi.getGameList(getPathByEnv(), ciphertext, optionMap).enqueue(new BaseResponseCallback<>(new IGameCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> response) {
                    // option is the caller's token from GameScene.postOperateToServer, passed back
                    // so the host can match the reply to its request.
                    GameEngine.safeHandleOption(true, option, "GET_GAME_LIST", true, globalGson.toJson(response));
                }

                @Override
                public void onFailure(GameException exception) {
                    GameEngine.safeHandleOption(true, option, "GET_GAME_LIST", false, globalGson.toJson(exception.getResponse()));
                }
            }));
        } catch (Exception e) {
            GameEngine.log(Level.SEVERE, "getGameList error: " + e.getMessage());
            return -2;
        }

        return code;
    }

    /**
     * Join Game API
     * 0 - No error
     * -2 - Exception
     */
    public int getJoinUrl(@NonNull GameOptions gameConfig, @NonNull IGameCallback<Map<String, Object>> callback) {
        int code = 0;
        try {
            long timestamp = getTimestamp();
            long expireTime = getExpireTime(timestamp);
            // The game config's options JSON becomes the request body. Invalid JSON lands in the
            // catch and returns -2.
            Map<String, Object> body = globalGson.fromJson(gameConfig.getOptions(), new TypeToken<Map<String, Object>>() {}.getType());
            if (null == body) {
                body = new HashMap<>();
            }

            // The signature covers the timestamps, appId, the three ids and role. Language and
            // install_id are added to the body but not signed.
            Map<String, Object> signMap = new HashMap<>();
            signMap.put("timestamp", timestamp);
            signMap.put("expireTime", expireTime);
            GameContext engine = GameEngine.safeGetGameContext();
            signMap.put("appId", engine == null ? "" : engine.getAppId());
            signMap.put("gameId", gameConfig.getGameId());
            signMap.put("roomId", gameConfig.getRoomId());
            signMap.put("userId", gameConfig.getUserId());
            signMap.put("role", gameConfig.getRole());

            String plainSign = GameRepoUtil.getPlaintextByDictionarySort(signMap);
            String ciphertext = GameRepoUtil.sha256(plainSign);

            // Added after parsing, so these overwrite caller-supplied keys of the same names.
            body.put("timestamp", timestamp);
            body.put("expireTime", expireTime);
            body.put("role", gameConfig.getRole());
            body.put("language", gameConfig.getLanguage());
            body.put("install_id", null != engine ? engine.getInstallId() : "");

            mApi.getJoinUrl(
                    ciphertext,
                    getPathByEnv(),
                    gameConfig.getGameId(),
                    gameConfig.getRoomId(),
                    gameConfig.getUserId(),
                    body
            ).enqueue(new BaseResponseCallback<>(callback));
        } catch (Exception e) {
            GameEngine.log(Level.SEVERE, "getJoinUrl error:" + e.getMessage());
            return -2;
        }

        return code;
    }

    /**
     * Send Gift API
     * 0 - No error
     * -2 - Exception
     */
    public int sendGift(@NonNull GameOptions gameConfig, int option, @NonNull String giftJson) {
        try {
            Map<String, Object> body = globalGson.fromJson(giftJson, new TypeToken<Map<String, Object>>() {}.getType());
            if (null == body) {
                body = new HashMap<>();
            }

            Map<String, Object> signMap = new HashMap<>();
            // Timestamp and expiry go in a separate header map, so the gift body is sent as the
            // caller wrote it.
            Map<String, Object> header = new HashMap<>();
            long timestamp = getTimestamp();
            long expireTime = getExpireTime(timestamp);
            GameContext engine = GameEngine.safeGetGameContext();
            header.put("timestamp", timestamp);
            header.put("expireTime", expireTime);
            signMap.put("timestamp", timestamp);
            signMap.put("expireTime", expireTime);
            signMap.put("appId", engine == null ? "" : engine.getAppId());
            signMap.put("gameId", gameConfig.getGameId());
            signMap.put("roomId", gameConfig.getRoomId());
            signMap.put("userId", gameConfig.getUserId());
            // The body is signed through the MD5 of its JSON as serialized by globalGson, so any
            // change to body after this line falls outside the signature.
            signMap.put("body", GameRepoUtil.md5(globalGson.toJson(body)));

            String plainSign = GameRepoUtil.getPlaintextByDictionarySort(signMap);
            String ciphertext = GameRepoUtil.sha256(plainSign);

            mApi.sendGift(getPathByEnv(), ciphertext, gameConfig.getGameId(),
                    gameConfig.getRoomId(),
                    gameConfig.getUserId(),
                    header,
                    body
            ).enqueue(new BaseResponseCallback<>(new IGameCallback<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> response) {
                    // A successful gift reports an empty payload, unlike the game list, which
                    // forwards the response JSON.
                    GameEngine.safeHandleOption(false, option, "SEND_GIFT", true, "");
                }

                @Override
                public void onFailure(GameException exception) {
                    GameEngine.safeHandleOption(false, option, "SEND_GIFT", false, globalGson.toJson(exception.getResponse()));
                }
            }));
        } catch (Exception e) {
            GameEngine.log(Level.SEVERE, "getJoinUrl error:" + e.getMessage());
            return -2;
        }

        return 0;
    }

    public void updateEnv() {
        gameClient.updateEnv();
        // The proxy is recreated because one made earlier stays bound to the previous Retrofit and
        // its base URL.
        mApi = gameClient.getAPI(IGameAPI.class);
    }

    private long getExpireTime(long timestamp) {
        // Adds 30 minutes in milliseconds; for example, 1,700,000,000,000 becomes
        // 1,700,001,800,000.
        return timestamp + 1800000L;
    }
}

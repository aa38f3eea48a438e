/*
 * Builds the Retrofit instance from which the repository creates its API proxy. Each request first
 * passes an interceptor that adds uid and token headers from the current game context. It then
 * passes a body-level logger that writes to the engine log at CONFIG level, with the token header
 * redacted. The base URL is chosen from a fixed table by the engine's environment index. updateEnv
 * rebuilds Retrofit with a new base URL but the same client and converter, and proxies created
 * earlier keep the old URL.
 */
package io.agora.gamesdk.datasource;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import io.agora.gamesdk.GameContext;
import io.agora.gamesdk.GameEngine;

import java.util.logging.Level;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

class GameHttpClient {

    /**
     * GameEngine.gameEnv() is used directly as an index into this table, so it must be 0 or 1 or
     * the lookup throws.
     */
    private final static String[] BASE_URL = {
            "https://api.agora.io/",
            ""
    };

    private Retrofit retrofit;

    public GameHttpClient() {
        retrofit = init(initOkHttpClient());
    }

    static Retrofit init(OkHttpClient client) {
        // With LONG_OR_DOUBLE, untyped JSON numbers parse as Long when they are integral and as
        // Double otherwise. For example, 20 becomes 20L instead of Gson's default 20.0.
        Gson gson = new GsonBuilder()
                .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
                .create();
        return new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(BASE_URL[GameEngine.gameEnv()])
                .build();
    }

    static OkHttpClient initOkHttpClient() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> GameEngine.log(Level.CONFIG, message));
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The token header is replaced by a placeholder in logs, while the body-level logger still
        // writes full request and response bodies.
        interceptor.redactHeader("x-agora-token");

        return new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    GameContext engine = GameEngine.safeGetGameContext();
                    // Without a game context the request goes out unchanged, with no identity
                    // headers.
                    if (null == engine) {
                        return chain.proceed(chain.request());
                    }

                    String uId = engine.getUId();
                    String token = engine.getRtmToken();

                    Request request = chain.request();
                    // header() replaces any value already set for these names rather than adding a
                    // second one.
                    request = request.newBuilder()
                            .header("x-agora-uid", uId)
                            .header("x-agora-token", token)
                            .build();

                    return chain.proceed(request);
                })
                .addInterceptor(interceptor)
                .build();
    }

    @NonNull
    public <T> T getAPI(@NonNull Class<T> apiClass) {
        return retrofit.create(apiClass);
    }

    public void updateEnv() {
        // Only the base URL changes. The caller must create a new API proxy afterwards, as
        // GameRepo.updateEnv does.
        retrofit = retrofit.newBuilder()
                .baseUrl(BASE_URL[GameEngine.gameEnv()])
                .build();
    }
}

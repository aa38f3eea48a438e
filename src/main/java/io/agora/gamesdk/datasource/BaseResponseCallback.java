/*
 * Turns a Retrofit callback for enveloped responses into an IGameCallback that only sees the
 * payload. An HTTP success whose body has code 0 and non-null data leads to onSuccess(data). Every
 * other outcome leads to onFailure with a GameException: an empty body, a non-zero code, null
 * data, an exception while reading the envelope, a non-2xx status or a transport failure.
 */
package io.agora.gamesdk.datasource;

import androidx.annotation.NonNull;

import io.agora.gamesdk.GameException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class BaseResponseCallback<T> implements Callback<GameResponse<T>> {

    @NonNull
    private final IGameCallback<T> desiredCallback;

    public BaseResponseCallback(@NonNull IGameCallback<T> originCallback) {
        desiredCallback = originCallback;
    }

    @Override
    public void onResponse(@NonNull Call<GameResponse<T>> response, @NonNull Response<GameResponse<T>> res) {
        if (res.isSuccessful()) {
            GameResponse<T> body = res.body();
            if (null == body) {
                desiredCallback.onFailure(new GameException("Data empty"));
            } else {
                // These defaults hold if reading the envelope throws before the fields are set, so
                // the failure then carries 60400 and an empty message.
                int errorCode = 60400;
                String errorMessage = "";
                T data = null;
                try {
                    errorCode = body.getCode();
                    errorMessage = body.getMsg();
                    if (0 == errorCode) {
                        if (null != body.getData()) {
                            data = body.getData();
                        } else {
                            // Code 0 with null data still fails, with only the server message and
                            // no code attached.
                            desiredCallback.onFailure(new GameException(errorMessage));
                        }
                    } else {
                        desiredCallback.onFailure(new GameException(new GameException.DummyResponse(errorCode, errorMessage)));
                    }
                } catch (Exception ignored) {
                    desiredCallback.onFailure(new GameException(new GameException.DummyResponse(errorCode, errorMessage)));
                }
                // onSuccess is called outside the try, so an exception thrown by the caller's
                // success handler propagates instead of being turned into a failure.
                if (null != data) {
                    desiredCallback.onSuccess(data);
                }
            }
        } else {
            String errorMessage = "";
            if (null != res.errorBody()) {
                try {
                    // If reading the error body fails, the message stays empty. The failure still
                    // carries the HTTP status, for example 404 together with the body text.
                    errorMessage = res.errorBody().string();
                } catch (Exception ignored) { }
            }
            GameException.DummyResponse errorResponse = new GameException.DummyResponse(res.code(), errorMessage);
            desiredCallback.onFailure(new GameException(errorResponse));
        }
    }

    @Override
    public void onFailure(@NonNull Call<GameResponse<T>> call, @NonNull Throwable t) {
        // Transport-level failures become code 60408 with the throwable's message, which may be
        // null.
        desiredCallback.onFailure(new GameException(
                new GameException.DummyResponse("game_network_error", 60408, t.getMessage())
        ));
    }
}

// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk.datasource;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

/** The game service's requests, under the project path that GameRepo gives, signed with the request's sign. */
interface IGameAPI {
    @GET("{path}/games")
    Call<GameResponse<Map<String, Object>>> getGameList(@Path(value = "path", encoded = true) String path,
                                                        @Header("sign") String sign, @QueryMap Map<String, Object> options);

    @POST("{path}/games/{gameId}/rooms/{roomId}/users/{userId}/join")
    Call<GameResponse<Map<String, Object>>> getJoinUrl(@Header("sign") String sign, @Path(value = "path", encoded = true) String path,
                                                       @Path("gameId") String gameId, @Path("roomId") String roomId,
                                                       @Path("userId") String userId, @Body Map<String, Object> body);

    @POST("{path}/games/{gameId}/rooms/{roomId}/users/{userId}/gift")
    Call<GameResponse<Map<String, Object>>> sendGift(@Path(value = "path", encoded = true) String path, @Header("sign") String sign,
                                                     @Path("gameId") String gameId, @Path("roomId") String roomId,
                                                     @Path("userId") String userId, @HeaderMap Map<String, Object> header,
                                                     @Body Map<String, Object> body);
}

// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

/** A failed game request; its response (code and message) is what the app is told. */
public class GameException extends Exception {

    /** The error answer of a request: its status or code and message. */
    public static class DummyResponse {
        public final String error;
        public final int code;
        public final String message;

        public DummyResponse(int code, String message) {
            this(null, code, message);
        }

        public DummyResponse(String error, int code, String message) {
            this.error = error;
            this.code = code;
            this.message = message;
        }
    }

    private final DummyResponse response;

    public GameException(String message) {
        super(message);
        this.response = new DummyResponse(-1, message);
    }

    public GameException(DummyResponse response) {
        super(response.message);
        this.response = response;
    }

    public DummyResponse getResponse() {
        return response;
    }
}

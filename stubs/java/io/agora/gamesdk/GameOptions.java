// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

/** One game to load: game, room, user, role, language and the options JSON sent with the join. */
public class GameOptions {
    private final String gameId;
    private final String roomId;
    private final String userId;
    private final String role;
    private final String language;
    private final String options;

    public GameOptions(String gameId, String roomId, String userId, String role, String language, String options) {
        this.gameId = gameId;
        this.roomId = roomId;
        this.userId = userId;
        this.role = role;
        this.language = language;
        this.options = options;
    }

    public String getGameId() { return gameId; }
    public String getRoomId() { return roomId; }
    public String getUserId() { return userId; }
    public String getRole() { return role; }
    public String getLanguage() { return language; }
    public String getOptions() { return options; }
}

package tech.renlefen.mgp.LorraDorWrapper.state;

/** Stand-in for the mini-game SDK wrapper's models of the common states that a game sends. */
public class SudMGPMGState {
    /** The game's state: 0 idle, 1 loading, 2 playing. */
    public static class MGCommonGameState {
        public int gameState;
    }

    /** A disco action the game ran. */
    public static class MGCommonGameDiscoAction {
        public int actionId;
        public Boolean isSuccess;
    }

    /** A disco action that ended, and the player it was for. */
    public static class MGCommonGameDiscoActionEnd {
        public int actionId;
        public String playerId;
    }
}

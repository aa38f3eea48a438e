package tech.renlefen.mgp.LorraDorWrapper.model;

/**
 * Stand-in for the mini-game SDK wrapper's answer to a game's view-info question: the game view's
 * size and the rect inside it that the game may draw its controls in (pixels from each edge).
 */
public class GameViewInfoModel {
    public int ret_code;
    public String ret_msg;
    public GameViewSizeModel view_size = new GameViewSizeModel();
    public GameViewRectModel view_game_rect = new GameViewRectModel();

    public static class GameViewSizeModel {
        public int width;
        public int height;
    }

    public static class GameViewRectModel {
        public int left;
        public int top;
        public int right;
        public int bottom;
    }
}

package com.bralefen.bar.bean.game;

/**
 * Posted on the event bus while a bar game runs; type tells what happened (0 when not given).
 */
public class GameEvent {
    public int type;

    public GameEvent() {
    }

    public GameEvent(int type) {
        this.type = type;
    }
}

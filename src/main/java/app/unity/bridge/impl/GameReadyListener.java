package app.unity.bridge.impl;

import engine.hub.core.runtime.game.unity.bridge.GameReadyHandler;

/**
 * Told once the game's SDK object is ready for commands.
 */
public interface GameReadyListener extends GameReadyHandler {
}

package app.bridge;

/**
 * A loaded Unity game as the command bridge knows it: the game whose commands and answers the
 * bridge relays.
 */
public interface UnityAppBridge {
}

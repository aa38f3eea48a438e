package app.unity.bridge.impl;

/**
 * The owner of a bridged game session that a UnityBridgeManager works for.
 */
public interface UnityBridgeListener {
}

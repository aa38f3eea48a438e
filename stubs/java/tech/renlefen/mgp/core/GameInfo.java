package tech.renlefen.mgp.core;

/** Stand-in for the game SDK's description of a game package: the Unity framework it runs on. */
public class GameInfo {
    public int unityFrameworkType;
}

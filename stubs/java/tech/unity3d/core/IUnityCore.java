package tech.unity3d.core;

/** Stand-in for the interface of a game package's Unity core, loaded from the package's dex. */
public interface IUnityCore {
    String getVersion();
}

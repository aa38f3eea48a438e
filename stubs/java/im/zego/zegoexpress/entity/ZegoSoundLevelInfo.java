// Stand-in for the Zego Express SDK (no registry serves it): settings or data the engine's calls and callbacks carry.
package im.zego.zegoexpress.entity;

public class ZegoSoundLevelInfo {
    public float soundLevel;
}

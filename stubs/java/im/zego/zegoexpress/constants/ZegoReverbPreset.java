// Stand-in for the Zego Express SDK (no registry serves it): a value the engine's calls and callbacks carry.
package im.zego.zegoexpress.constants;

public enum ZegoReverbPreset {
    NONE,
    SOFT_ROOM,
    LARGE_ROOM,
    CONCERT_HALL,
    VALLEY,
    RECORDING_STUDIO,
    BASEMENT,
    KTV,
    POPULAR,
    ROCK,
    VOCAL_CONCERT,
    GRAMO_PHONE,
    ENHANCED_KTV,
    ENHANCED_ROCK,
    ENHANCED_MISTY;
}

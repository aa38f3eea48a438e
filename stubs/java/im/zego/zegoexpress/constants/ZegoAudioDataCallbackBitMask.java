// Stand-in for the Zego Express SDK (no registry serves it): a value the engine's calls and callbacks carry.
package im.zego.zegoexpress.constants;

public enum ZegoAudioDataCallbackBitMask {
    MIXED(1);

    private final int value;

    ZegoAudioDataCallbackBitMask(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

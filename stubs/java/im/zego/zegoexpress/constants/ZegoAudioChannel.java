// Stand-in for the Zego Express SDK (no registry serves it): a value the engine's calls and callbacks carry.
package im.zego.zegoexpress.constants;

public enum ZegoAudioChannel {
    MONO(1),
    STEREO(2);

    private final int value;

    ZegoAudioChannel(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

// Stand-in for the Zego Express SDK (no registry serves it): a value the engine's calls and callbacks carry.
package im.zego.zegoexpress.constants;

public enum ZegoNetworkSpeedTestType {
    ;
}

package com.zego.zegoavkit2.soundlevel;

/** Stand-in type of the classic Zego SDK (its native core is not in the build): measures no sound level. */
public class ZegoSoundLevelMonitor {
    private static final ZegoSoundLevelMonitor INSTANCE = new ZegoSoundLevelMonitor();
    private IZegoSoundLevelCallback callback;
    private int cycle;

    public static ZegoSoundLevelMonitor getInstance() { return INSTANCE; }
    public void setCycle(int cycle) { this.cycle = cycle; }
    public void setCallback(IZegoSoundLevelCallback callback) { this.callback = callback; }
    public boolean start() { return false; }
    public void stop() { }
}

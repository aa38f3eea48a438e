package master.flame.danmaku.danmaku.model;

/**
 * Stand-in for the danmaku library (DanmakuFlameMaster, not served by a registry): one danmaku's
 * text and looks, and its time. Nothing draws it.
 */
public class BaseDanmaku {
    /** The kind of danmaku (1: scrolling right to left). */
    public final int type;
    public CharSequence text;
    public String[] lines;
    public int textColor;
    public int textShadowColor;
    public int underlineColor;
    public int borderColor;
    public int padding;
    public float textSize;
    public float paintWidth;
    public float paintHeight;
    public boolean isLive;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public void setTime(long time) {
        this.time = time;
    }
}

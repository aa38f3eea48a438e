package master.flame.danmaku.danmaku.model;

/** Stand-in for the danmaku library's clock (see BaseDanmaku). */
public class DanmakuTimer {
}

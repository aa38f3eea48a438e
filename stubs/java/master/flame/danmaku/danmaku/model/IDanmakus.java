package master.flame.danmaku.danmaku.model;

/** Stand-in for the danmaku library's danmaku collection (see BaseDanmaku). */
public interface IDanmakus {
    BaseDanmaku last();
}

package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Stand-in for the danmaku library's view interface (see BaseDanmaku): its click listener. */
public interface IDanmakuView {
    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }
}

package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

/** Stand-in for the danmaku library's source of the first danmakus (see BaseDanmaku). */
public abstract class BaseDanmakuParser {
    protected IDataSource<?> dataSource;

    protected abstract IDanmakus parse();

    public BaseDanmakuParser load(IDataSource<?> source) {
        dataSource = source;
        return this;
    }

    public IDanmakus getDanmakus() {
        return parse();
    }
}

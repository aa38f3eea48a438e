package master.flame.danmaku.danmaku.parser;

/** Stand-in for the danmaku library's loaded data (see BaseDanmaku): what a loader read. */
public interface IDataSource<T> {
    T data();
}

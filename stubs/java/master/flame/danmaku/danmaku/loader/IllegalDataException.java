package master.flame.danmaku.danmaku.loader;

/** Stand-in for the danmaku library's error of a stream that does not load (see BaseDanmaku). */
public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}

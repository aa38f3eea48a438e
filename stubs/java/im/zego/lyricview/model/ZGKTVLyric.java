package im.zego.lyricview.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zego KTV lyric model (the lyric view library is not served): the song's lines,
 * each with its start time and length (ms), as the room's lyric JSON gives them.
 */
public class ZGKTVLyric {

    public static class Line {
        public long beginTime;
        public long timeLength;
        public String content;
    }

    private List<Line> lines = new ArrayList<>();
    private boolean hasKrcFormat;

    public List<Line> getLines() {
        return lines;
    }

    public void setHasKrcFormat(boolean hasKrcFormat) {
        this.hasKrcFormat = hasKrcFormat;
    }

    public boolean isHasKrcFormat() {
        return hasKrcFormat;
    }
}

package im.zego.lyricview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.zego.lyricview.model.ZGKTVLyric;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zego lyric view (the library is not served): shows the lyric line at the
 * current play time highlighted and the lines after it in the normal style, as many rows as set.
 */
public class ZegoLyricView extends LinearLayout {

    private final List<TextView> rows = new ArrayList<>();
    private ZGKTVLyric lyric;
    private long currentTime;
    private int highlightColor = Color.YELLOW;
    private int defaultColor = Color.WHITE;
    private float highlightSize = 16f;
    private float defaultSize = 14f;
    private float lineSpaceDp;

    public ZegoLyricView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setLines(2);
    }

    public void setupLyric(ZGKTVLyric lyric) {
        this.lyric = lyric;
        refresh();
    }

    public void setCurrentTimeMillis(long time) {
        currentTime = time;
        refresh();
    }

    public void setHighLightTextColor(int color) {
        highlightColor = color;
        refresh();
    }

    public void setDefaultTextColor(int color) {
        defaultColor = color;
        refresh();
    }

    public void setHighLightTextSizeSp(float size) {
        highlightSize = size;
        refresh();
    }

    public void setDefaultTextSizeSp(float size) {
        defaultSize = size;
        refresh();
    }

    /** The hint and shader sizes of the real view: this one draws neither. */
    public void setHintTextSizeSp(float size) {
    }

    public void setShaderTextSizeSp(float size) {
    }

    public void setLineSpaceDp(float space) {
        lineSpaceDp = space;
        refresh();
    }

    public void setLines(int lines) {
        removeAllViews();
        rows.clear();
        for (int i = 0; i < Math.max(1, lines); i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            rows.add(row);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    private void refresh() {
        List<ZGKTVLyric.Line> lines = lyric == null ? null : lyric.getLines();
        int current = 0;
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).beginTime <= currentTime) {
                    current = i;
                }
            }
        }
        int space = (int) (lineSpaceDp * getResources().getDisplayMetrics().density);
        for (int i = 0; i < rows.size(); i++) {
            TextView row = rows.get(i);
            int index = current + i;
            row.setText(lines != null && index < lines.size() ? lines.get(index).content : "");
            row.setTextColor(i == 0 ? highlightColor : defaultColor);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == 0 ? highlightSize : defaultSize);
            row.setPadding(0, i == 0 ? 0 : space, 0, 0);
        }
    }
}

package master.flame.danmaku.danmaku.model.android;

import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Stand-in for the danmaku library's displayer (see BaseDanmaku): only the paint settings a drawer reads. */
public class AndroidDisplayer {

    public static class DisplayerConfig {
        public boolean HAS_PROJECTION;
        public float sProjectionOffsetX;
        public float sProjectionOffsetY;
        public float UNDERLINE_HEIGHT = 4;
        private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Paint underlinePaint = new Paint();

        public void definePaintParams(boolean fromWorkerThread) {
        }

        public TextPaint getPaint(BaseDanmaku danmaku, boolean fromWorkerThread) {
            paint.setTextSize(danmaku.textSize);
            paint.setColor(danmaku.textColor);
            return paint;
        }

        public boolean hasStroke(BaseDanmaku danmaku) {
            return false;
        }

        public void applyPaintConfig(BaseDanmaku danmaku, Paint paint, boolean stroke) {
            paint.setColor(stroke ? danmaku.textShadowColor : danmaku.textColor);
        }

        public Paint getUnderlinePaint(BaseDanmaku danmaku) {
            underlinePaint.setColor(danmaku.underlineColor);
            return underlinePaint;
        }
    }
}

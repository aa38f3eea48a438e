package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;

import java.util.HashMap;
import java.util.Map;

/**
 * One guest's small window of a link in the room: it shows while it holds a guest's link, can be
 * dragged (its listener keeps it inside the room) and a tap on it asks for the guest. What the
 * guest's stream is rendered with (render mode, audio only, beauty, filter, effects) is kept by
 * its {@link LinkController}.
 */
public class LinkVideoView extends FrameLayout {

    /** What the window asks of and tells its room. */
    public interface SmallVideoControlListener {
        RenderItemInfo getRenderItemInfo(String linkId, String linkTid, String uid, boolean isAudioOnly, boolean isVideo);

        void onCloseClick(LinkVideoView view);

        void onRenderTypeChanged(String liveId, String linkId, RenderItemInfo.RenderType type);

        void onTouchStart();

        void onSeiMeta(String liveId, int zoneId, long streamUid, byte[] metaData);

        void onGuestClick(SlaveLink link);

        TargetScreenSurface getTargetScreen();

        void onTouchEnd();

        void onViewMoved(LinkVideoView view);

        void onVoiceButtonClick(boolean isOpen);

        void onControlClick(boolean isOpen);

        void onVoiceStateChanged(boolean isOpen);
    }

    /** The render settings of the window's stream. */
    public class LinkController {
        private int renderMode = 2;
        private boolean audioOnly;
        private boolean faceMaskEnabled;
        private float[] beautyLevels = new float[5];
        private final Map<String, Float> beautyValues = new HashMap<>();
        private int effectType;
        private String filterPath;
        private int filterPosition = -1;
        private int byteEffectType;
        private String byteEffectPath;
        private float byteEffectValue;
        private SlaveLink link;

        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
        }

        public void setAudioOnly(boolean audioOnly) {
            this.audioOnly = audioOnly;
        }

        /** The virtual image is drawn by the render engine, which draws nothing here. */
        public void reloadVirtualImage() {
        }

        public void updateBeauty(float smooth, float whiten, float ruddy, float sharpen, float filter, Map<String, Float> values) {
            applyBeauty(smooth, whiten, ruddy, sharpen, filter, values, effectType);
        }

        public void applyBeauty(float smooth, float whiten, float ruddy, float sharpen, float filter, Map<String, Float> values, int effectType) {
            beautyLevels = new float[]{smooth, whiten, ruddy, sharpen, filter};
            beautyValues.clear();
            if (values != null) {
                beautyValues.putAll(values);
            }
            this.effectType = effectType;
        }

        public void resetBeauty() {
            beautyLevels = new float[5];
            beautyValues.clear();
        }

        public void setFilter(String path, int position) {
            filterPath = path;
            filterPosition = position;
        }

        public void setFaceMaskEnabled(boolean enabled) {
            faceMaskEnabled = enabled;
        }

        public void applyByteEffect(int type, String path, float value) {
            byteEffectType = type;
            byteEffectPath = path;
            byteEffectValue = value;
        }

        /** Shows the window for its link (null keeps the link it has); without one it is hidden. */
        public void refreshLayout(SlaveLink newLink) {
            if (newLink != null) {
                link = newLink;
            }
            setVisibility(link == null ? GONE : VISIBLE);
        }
    }

    private final LinkController linkController = new LinkController();
    private int index;
    private ScrollController scrollController;
    private SmallVideoControlListener listener;
    private OnLinkUpdateFrameListener frameListener;
    private float downX, downY;
    private boolean moved;

    public LinkVideoView(Context context) {
        this(context, null);
    }

    public LinkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onGuestClick(linkController.link);
            }
        });
    }

    public LinkController getLinkController() {
        return linkController;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void setSmallVideoControlListener(SmallVideoControlListener listener) {
        this.listener = listener;
    }

    public void setOnLinkUpdateFrameListener(OnLinkUpdateFrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /** A drag moves the window (the room's pager does not scroll meanwhile); a tap is a click. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                if (scrollController != null) {
                    scrollController.requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onTouchStart();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (moved || Math.abs(dx) + Math.abs(dy) > 10) {
                    moved = true;
                    setX(getX() + dx);
                    setY(getY() + dy);
                    downX = event.getRawX();
                    downY = event.getRawY();
                    if (listener != null) {
                        listener.onViewMoved(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollController != null) {
                    scrollController.requestDisallowInterceptTouchEvent(false);
                }
                if (listener != null) {
                    listener.onTouchEnd();
                }
                if (!moved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

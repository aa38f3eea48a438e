package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.OnLinkUpdateFrameListener;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;

import java.util.HashMap;
import java.util.Map;

/**
 * One linked video of the room: the render position the engine draws it at, the seat it shows
 * (its user's name over the picture) and where the layout put it. As a guest's small window of a
 * link it can be dragged (its listener keeps it inside the room) and a tap on it asks for the guest;
 * what the guest's stream is rendered with is kept by its {@link LinkController}.
 */
public class LinkVideoView extends RelativeLayout {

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
                slaveLink = newLink;
            }
            setVisibility(slaveLink == null ? GONE : VISIBLE);
        }
    }

    private final TextView userView;
    private int renderView;
    private SlaveLink slaveLink;
    private ContentsBean content;
    private Rect posRect;
    private ViewGroup.LayoutParams originalLayoutParams;
    private boolean supportZoom;
    private boolean supportDrag;
    /** The party room seat's cover over the video (its user, income, frames). */
    private final ProomVideoCoverView coverView;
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
        userView = new TextView(context);
        addView(userView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        coverView = new ProomVideoCoverView(context);
        coverView.setVisibility(GONE);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onGuestClick(slaveLink);
            }
        });
    }

    /** The render position that the engine draws this video at. */
    public int getRenderView() {
        return renderView;
    }

    public void setRenderView(int renderView) {
        this.renderView = renderView;
    }

    public SlaveLink getSlaveLink() {
        return slaveLink;
    }

    public void setSlaveLink(SlaveLink slaveLink) {
        this.slaveLink = slaveLink;
    }

    /** Shows the seat: its user's name over the picture (wide seats show it the same way). */
    public void setContent(int layoutMode, ContentsBean content, boolean wide, boolean showGift, String incomeIconUrl) {
        this.content = content;
        AuchorBean author = content.getContent() == null ? null : content.getContent().getAuthor();
        userView.setText(author == null ? "" : author.getVerifiedName());
    }

    public ContentsBean getContent() {
        return content;
    }

    public void setUserViewVisible(int visibility) {
        userView.setVisibility(visibility);
    }

    public void setPosRect(Rect posRect) {
        this.posRect = posRect;
    }

    public Rect getPosRect() {
        return posRect;
    }

    /** The place the layout gave; a moved video goes back to it in updateVideoLayout. */
    public void setOriginalLayoutParams(ViewGroup.LayoutParams params) {
        this.originalLayoutParams = params;
    }

    public void updateVideoLayout() {
        if (originalLayoutParams != null) {
            setLayoutParams(originalLayoutParams);
        }
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public void setSupportDrag(boolean supportDrag) {
        this.supportDrag = supportDrag;
    }

    public ProomVideoCoverView getCoverView() {
        return coverView;
    }

    public void setPermission(PRoomPermission permission) {
        coverView.setPermission(permission);
    }

    /** The party room's listener of the seat's cover clicks. */
    public void setProomListener(ProomVideoCoverView.ProomCoverListener listener) {
        coverView.setCoverListener(listener);
    }

    /** Back to no seat: the cover is unbound and hidden. */
    public void reset() {
        content = null;
        coverView.reset();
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

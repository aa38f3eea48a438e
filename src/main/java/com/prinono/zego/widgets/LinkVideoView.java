package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.live.layout.bean.ContentsBean;

/**
 * One linked video of the room: the render position the engine draws it at, the seat it shows
 * (its user's name over the picture) and where the layout put it.
 */
public class LinkVideoView extends RelativeLayout {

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
}

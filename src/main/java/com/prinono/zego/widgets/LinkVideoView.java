package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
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

    public LinkVideoView(Context context) {
        this(context, null);
    }

    public LinkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userView = new TextView(context);
        addView(userView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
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
}

package com.alberen.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a render tree. A node draws into the node set with setDst, at the viewport given by
 * set_dst_viewport. draw() runs a node's frame: drawSelf_child() updates its own image,
 * draw_bind_child() binds its own target (a framebuffer, if it has one), then every source node
 * (each node whose destination it is, in the order they were attached) draws its frame and
 * copies itself into the bound target (drawDst_child), and draw_unbind_child() restores the
 * target. A plain node draws nothing itself, so a root node's sources draw into the current
 * target. A disabled node, or one that is not ready, is skipped. Int results are 0 on success,
 * negative on an error.
 */
public class RenderObj {
    protected int m_dst_offx;
    protected int m_dst_offy;
    protected int m_dst_width;
    protected int m_dst_height;
    /** Size of the image this node shows and the display mode it was recorded with. */
    protected int m_src_width;
    protected int m_src_height;
    protected int m_src_display_mode;

    private final List<RenderObj> m_sources = new ArrayList<>();
    private RenderObj m_dst;
    private boolean m_enable = true;
    private boolean m_created;

    /** frame_flag: how the owner draws frames (the environments pass 3); a plain node needs none. */
    public int create(int frame_flag) {
        m_created = true;
        return 0;
    }

    /** This node draws into dst from now on (null detaches it). */
    public void setDst(RenderObj dst) {
        if (m_dst != null) {
            m_dst.m_sources.remove(this);
        }
        m_dst = dst;
        if (dst != null && !dst.m_sources.contains(this)) {
            dst.m_sources.add(this);
        }
    }

    public void set_dst_viewport(int offx, int offy, int width, int height) {
        m_dst_offx = offx;
        m_dst_offy = offy;
        m_dst_width = width;
        m_dst_height = height;
    }

    public void set_src_wh(int width, int height, int display_mode) {
        m_src_width = width;
        m_src_height = height;
        m_src_display_mode = display_mode;
    }

    public void enable(boolean enable) {
        m_enable = enable;
    }

    public boolean is_enable() {
        return m_enable;
    }

    public boolean IsReady() {
        return true;
    }

    public int draw() {
        if (!m_created || !m_enable || !IsReady()) {
            return 0;
        }
        int ret = drawSelf_child();
        if (ret < 0) {
            return ret;
        }
        draw_bind_child();
        for (RenderObj source : new ArrayList<>(m_sources)) {
            if (!source.m_enable || !source.IsReady()) {
                continue;
            }
            ret = source.draw();
            if (ret >= 0) {
                ret = source.drawDst_child();
            }
            if (ret < 0) {
                break;
            }
        }
        draw_unbind_child();
        return ret;
    }

    /** Releases the sources that draw into this node, then the node's own resources. */
    public void release() {
        for (RenderObj source : new ArrayList<>(m_sources)) {
            source.release();
        }
        m_sources.clear();
        setDst(null);
        if (m_created) {
            release_child();
            m_created = false;
        }
    }

    /** Loads the resource (a file or url) this node shows; a plain node has none to load. */
    public int loadResource(String url) {
        return 0;
    }

    /** The texture that holds this node's image, or -1 for a node without one. */
    public int getTextureId() {
        return -1;
    }

    /** Copies this node's image into its destination's bound target at the dst viewport. */
    public int drawDst_child() {
        return 0;
    }

    /** Updates this node's own image before its sources draw. */
    public int drawSelf_child() {
        return 0;
    }

    public void draw_bind_child() {
    }

    public void draw_unbind_child() {
    }

    public void release_child() {
    }
}

package com.bralefen.views.listview.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.views.listview.FooterState;

/**
 * Base of a refreshing list's load-more footer. It keeps the footer's state (idle, loading, no
 * more), its full height n() and shown height u() (the field a), and the no-more and loading
 * texts; a subclass sizes itself in a(int)/b(int) and draws each state in the hooks the state
 * changes call: h() loading, m() loading again after no more, i() no more after loading, k() no
 * more, j() idle after loading, l() idle.
 */
public abstract class AbsFooter extends LinearLayout {
    /** The shown height. */
    protected int a;
    private int fullHeight;
    private FooterState state = FooterState.NORMAL;
    private String noMoreText;
    private String loadingText;

    public AbsFooter(Context context) {
        this(context, null);
    }

    public AbsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        noMoreText = context.getString(R.string.loadring_more_nomore);
        loadingText = context.getString(R.string.footer_loading);
    }

    /** Sets the shown height. */
    public abstract void a(int height);

    /** The finger moved by delta pixels over the footer. */
    public abstract void b(int delta);

    public abstract void h();

    public abstract void i();

    public abstract void j();

    public abstract void k();

    public abstract void l();

    public abstract void m();

    /** Sets the full height. */
    public void c(int height) {
        fullHeight = height;
    }

    public int n() {
        return fullHeight;
    }

    public int u() {
        return a;
    }

    /** Sets the no-more text. */
    public void a(String text) {
        noMoreText = text;
    }

    /** Sets the text shown while loading. */
    public void c(String text) {
        loadingText = text;
    }

    /** Pads the footer's bottom by height pixels. */
    public void d(int height) {
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), height);
    }

    public String v() {
        return noMoreText;
    }

    public String w() {
        return loadingText;
    }

    /** Back to idle. */
    public void o() {
        FooterState old = state;
        state = FooterState.NORMAL;
        if (old == FooterState.REFRESH) {
            j();
        } else {
            l();
        }
    }

    public boolean p() {
        return state == FooterState.NORMAL;
    }

    /** Starts loading. */
    public void q() {
        FooterState old = state;
        state = FooterState.REFRESH;
        if (old == FooterState.NO_MORE) {
            m();
        } else {
            h();
        }
    }

    public boolean r() {
        return state == FooterState.REFRESH;
    }

    /** Nothing more to load. */
    public void s() {
        FooterState old = state;
        state = FooterState.NO_MORE;
        if (old == FooterState.REFRESH) {
            i();
        } else {
            k();
        }
    }

    public boolean t() {
        return state == FooterState.NO_MORE;
    }
}

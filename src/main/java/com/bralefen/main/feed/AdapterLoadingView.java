package com.bralefen.main.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer row of a paged list: a spinner while the next page loads, a tap-to-retry text when a
 * page failed, and a "no more" text when the last page has arrived.
 */
public class AdapterLoadingView extends LinearLayout implements View.OnClickListener {

    public static final int STATE_HIDDEN = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_NO_MORE = 3;

    /** Told when the footer is tapped; the list then retries or loads its next page. */
    public interface Listener {
        void onLoadingView(View anchor, AdapterLoadingView view, boolean loadingNextPage, boolean enableAutoPaging);
    }

    private final ProgressBar progressBar;
    private final TextView tipView;
    private Listener listener;
    private int loadState = STATE_HIDDEN;
    private boolean showTips = true;
    private CharSequence errorText = "加载失败，点击重试";
    private CharSequence noMoreText = "没有更多了";

    public AdapterLoadingView(Context context) {
        this(context, null);
    }

    public AdapterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = new ProgressBar(context);
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        addView(progressBar, new LayoutParams(size, size));
        tipView = new TextView(context);
        tipView.setPadding(pad / 2, 0, 0, 0);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        setLoadState(STATE_HIDDEN);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getLoadState() {
        return loadState;
    }

    /** One of the STATE_ constants; switches the spinner and the text. */
    public void setLoadState(int state) {
        loadState = state;
        switch (state) {
            case STATE_LOADING:
                progressBar.setVisibility(VISIBLE);
                tipView.setText("加载中…");
                setVisibility(VISIBLE);
                break;
            case STATE_ERROR:
                progressBar.setVisibility(GONE);
                tipView.setText(errorText);
                setVisibility(VISIBLE);
                break;
            case STATE_NO_MORE:
                progressBar.setVisibility(GONE);
                tipView.setText(noMoreText);
                setVisibility(showTips ? VISIBLE : INVISIBLE);
                break;
            default:
                progressBar.setVisibility(GONE);
                tipView.setText(null);
                setVisibility(INVISIBLE);
                break;
        }
    }

    /** A page is loading, a page failed (tap to retry), or else the end of the list is shown. */
    public void setLoadState(boolean loading, boolean error) {
        setLoadState(error ? STATE_ERROR : loading ? STATE_LOADING : STATE_NO_MORE);
    }

    /** The text shown once no more pages follow. */
    public void setTipText(CharSequence text) {
        noMoreText = text;
        if (loadState == STATE_NO_MORE) {
            tipView.setText(text);
        }
    }

    public void setTips(CharSequence text) {
        setTipText(text);
    }

    /** Whether the "no more" text is shown at the end of the list. */
    public void setShowTips(boolean show) {
        showTips = show;
        setLoadState(loadState);
    }

    public void setFooterVisible(boolean visible) {
        setVisibility(visible ? VISIBLE : GONE);
    }

    public TextView getTipView() {
        return tipView;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && loadState == STATE_ERROR) {
            listener.onLoadingView(v, this, true, false);
        }
    }
}

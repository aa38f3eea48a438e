/*
 * Shows the steps of one task as a horizontal row of WatchLiveTaskItemView items and scrolls
 * toward the last step already received. bindTask marks the final step, copies the step list and
 * calls rebuildItems. rebuildItems recreates every item and then scrolls after a 100 ms delay. The
 * first rebuild jumps to the computed offset, and later rebuilds keep the current offset.
 */
package com.bralefen.sunshine.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.R;
import com.bralefen.sunshine.OnBindDialogListener;
import com.bralefen.sunshine.bean.SunShineTaskBean;
import com.bralefen.sunshine.bean.SunShineTaskProgressBean;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchLiveTaskHorizontalScrollView extends LinearLayout {
    private Context context;
    private View rootView;
    private HorizontalScrollView scrollView;
    private LinearLayout taskContainer;
    private SunShineTaskBean taskBean;

    /**
     * Copy of the step list from the last accepted bindTask call, read by rebuildItems.
     */
    private List<SunShineTaskProgressBean> progressBeans = new ArrayList<>();

    /**
     * Each item receives this listener when it is built, so set it before bindTask. Setting it
     * later reaches only items built afterwards.
     */
    public OnBindDialogListener bindDialogListener;

    public WatchLiveTaskHorizontalScrollView(Context context) {
        super(context);
        initView(context);
    }

    public WatchLiveTaskHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.aha, this);
        scrollView = rootView.findViewById(R.id.clj);
        taskContainer = rootView.findViewById(R.id.a2k);
    }

    public WatchLiveTaskHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setBindDialogListener(OnBindDialogListener bindDialogListener) {
        this.bindDialogListener = bindDialogListener;
    }

    public void bindTask(SunShineTaskBean task) {
        // A null task or a null progress list changes nothing. The last step's flag is set on the
        // caller's own bean before the list is copied.
        if (task != null) {
            List<SunShineTaskProgressBean> progress = task.progress;
            if (progress != null) {
                taskBean = task;

                if (progress.size() > 0) {
                    progress.get(progress.size() - 1).setLast(true);
                }
                progressBeans.clear();
                progressBeans.addAll(progress);
                rebuildItems();
            }
        }
    }


    private void rebuildItems() {
        // Every bind discards the old items and builds new ones.
        taskContainer.removeAllViews();

        int scrollX = 0;
        int len = progressBeans.size();
        int itemWidth = DisplayUtils.dp2px(76f);

        for (int i = 0; i < len; i++) {
            SunShineTaskProgressBean progressBean = progressBeans.get(i);
            WatchLiveTaskItemView item = new WatchLiveTaskItemView(context);
            item.bind(progressBean, taskBean, bindDialogListener);
            taskContainer.addView(item);

            // Later matches overwrite earlier ones, so scrollX ends at the right edge of the last
            // received step. With 76 dp items and steps 0 and 1 received, it is 2 * itemWidth;
            // with none received it stays 0.
            if (progressBean.is_receive == 1) {
                scrollX = itemWidth * (i + 1);
            }
        }

        // The delay lets the new items be laid out before scrolling. Only the first rebuild
        // scrolls to scrollX and then clears the flag; later rebuilds reapply the current offset.
        if (needsInitialScroll) {
            final int targetScrollX = scrollX;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(targetScrollX, 0);
                    needsInitialScroll = false;
                }
            }, 100);
        } else {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getScrollX(), 0);
                }
            }, 100);
        }
    }
    /**
     * This field is public, so a caller can set it back to true to make the next rebuild jump to
     * the received step again.
     */
    public boolean needsInitialScroll = true;
}

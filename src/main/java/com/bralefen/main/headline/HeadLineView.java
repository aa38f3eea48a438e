/*
 * A deprecated headline carousel: two HeadLineItemView instances sit in a ViewSwitcher, and
 * switchTask, posted through a WeakHandler, binds the next list entry to the hidden item and then
 * flips to it. setData resets the rotation and schedules switchTask, while
 * onWindowVisibilityChanged stops the chain when the window hides and restarts it when it becomes
 * visible. windowVisible, index and showingFirst are the state these paths share.
 */
package com.bralefen.main.headline;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.feed.HeadLineFeed;

import java.util.List;

/**
 * Rotates headline items in a ViewSwitcher every five seconds while the window is visible.
 */
@Deprecated
public class HeadLineView extends RelativeLayout implements WeakHandler.IHandler{
    private WeakHandler handler=new WeakHandler(this);
    private ViewSwitcher switcher= null;
    /**
     * Starts true so setData can schedule rotation before the first visibility callback arrives.
     */
    private boolean windowVisible=true;
    /**
     * Tracks which switcher child is on screen so switchTask binds data to the one about to
     * appear.
     */
    private boolean showingFirst=true;
    private HeadLineItemView firstItem=null;
    private HeadLineItemView secondItem=null;


    /**
     * 要显示的图片列表
     */
    private List<HeadLineFeed.HeadLineDataBean> dataList=null;
    /**
     * 当前显示的下标
     */
    private int index=0;
    /**
     * 图片列表数量，防数组越界使用
     */
    private int count=1;


    public HeadLineView(Context context) {
        this(context, null);
    }

    public HeadLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public HeadLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.B8, this);
        switcher=(ViewSwitcher)this.findViewById(R.id.Qc0);
        switcher.setInAnimation(AnimationUtils.loadAnimation(context, com.bralefen.baseui.R.anim.e));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(context, com.bralefen.baseui.R.anim.f));
        this.firstItem=new HeadLineItemView(context);
        this.secondItem=new HeadLineItemView(context);
        // Fixed order: child 0 is firstItem and child 1 is secondItem, which showingFirst relies
        // on.
        this.switcher.addView(firstItem, 0);
        this.switcher.addView(secondItem, 1);
        switcher.setDisplayedChild(0);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == View.VISIBLE) {
            // Removing any pending run first keeps a single switchTask chain even if VISIBLE is
            // reported several times.
            handler.removeCallbacks(switchTask);
            windowVisible = true;
            if (dataList != null && dataList.size() > 1) {
                handler.postDelayed(switchTask, 5000L);
            }
        } else {
            handler.removeCallbacks(switchTask);
            windowVisible = false;
        }
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * Shows the first item at once; with at least two items, switchTask rotates them every five
     * seconds while the window is visible.
     */
    public void setData(List<HeadLineFeed.HeadLineDataBean> data) {
        // Cancels a pending switch so a new list never advances on the old list's timer.
        handler.removeCallbacks(switchTask);
        dataList = data;
        index = 0;
        showingFirst = true;
        switcher.setDisplayedChild(0);
        if (data != null && !data.isEmpty()) {
            firstItem.bind(data.get(0));
            if (windowVisible && data.size() > 1) {
                handler.postDelayed(switchTask, 5000L);
            }
        }
    }

    /** Shows the list again from its first item. */
    public void refresh() {
        setData(dataList);
    }

    /**
     * Empty; rotation uses posted Runnables rather than messages.
     */
    @Override
    public void handleMessage(Message msg) {

    }
    
    private Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            if (windowVisible) {
                // Example with three items: successive runs bind indexes 1, 2, 0, 1 alternately
                // into secondItem and firstItem, each bound before showNext so the incoming child
                // already has its data.
                showingFirst = !showingFirst;
                index++;
                try {
                    if (dataList != null && dataList.size() > 0) {
                        // count is refreshed from the list on each run, so index % count stays in
                        // range even if the list size changed.
                        count = dataList.size();
                        if (showingFirst) {
                            HeadLineFeed.HeadLineDataBean item = dataList.get(index % count);
                            firstItem.bind(item);
                        } else {
                            HeadLineFeed.HeadLineDataBean item = dataList.get(index % count);
                            secondItem.bind(item);
                        }
                        switcher.showNext();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reposting after the try keeps the rotation going even when a bind throws; once
                // windowVisible is false the chain ends and onWindowVisibilityChanged restarts it.
                handler.postDelayed(switchTask, 5000L);
            }
        }
    };
}

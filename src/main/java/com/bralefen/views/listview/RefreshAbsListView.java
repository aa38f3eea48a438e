/*
 * Abstract ListView base for pull-to-refresh lists. While either header or footer refresh is
 * enabled, onTouchEvent sends down, move and ending actions to the subclass hooks actionDown,
 * actionMove and actionUp, and it then always hands the event to ListView's own handling. The
 * class only stores the refresh, gesture and first-pull listeners plus three timing values;
 * subclasses read them through the fields and getters and decide when to call the listeners.
 * measureView lets a subclass get a child's measured size before that child is laid out in the
 * list.
 */
package com.bralefen.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.qchatkit.view.Refresh;

public abstract class RefreshAbsListView extends ListView implements Refresh
{
    /**
     * 刷新最短时间
     */
    private static final int   DEFAULT_REFRESH_MIN_TIME       = 1000;

    /**
     * Default for mFinishMinTime, which the public API reads and writes through getFinishStayTime
     * and setFinishStayTime.
     */
    private static final int   DEFAULT_FINISH_MIN_TIME        = 100;
    /**
     * 回退时间
     */
    private static final int   DEFAULT_SCROLL_BACK_TIME       = 150;
    /**
     * 开启上下拉刷新模式
     */
    private        boolean     mEnableHeaderRefresh           = true;
    /**
     * When this and mEnableHeaderRefresh are both false, onTouchEvent skips every hook and the
     * list acts as a plain ListView.
     */
    private        boolean     mEnableFooterRefresh           = true;
    /**
     * The three listeners below start as null and are only stored here, so any subclass code that
     * calls them must cope with no listener being set.
     */
    protected      OnRefreshListener mOnRefreshListener       = null;
    protected      FirstPullCallBackInterface mFirstPullCallBackInterface = null;
    protected      OnTouchGestureMode mOnTouchGestureMode     = null;
    /**
     * 刷新最短时间
     */
    private        int         mRefreshMinTime                = DEFAULT_REFRESH_MIN_TIME;
    /**
     * 完成延迟加载时间
     */
    private        int         mFinishMinTime                 = DEFAULT_FINISH_MIN_TIME;
    /**
     * 回退时间
     */
    private        int         mScrollBackTime                = DEFAULT_SCROLL_BACK_TIME;

    /**
     * 触摸手势回调
     */
    public interface OnTouchGestureMode
    {
        void touchToTop(int viewDy);

        void touchToBottom(int viewDy);

        void touchActionUp(int viewDy);
    }

    /**
     * 下拉刷新和上拉加载
     */
    public interface OnRefreshListener
    {
        void headerRefresh();

        void footerRefresh();
    }

    /**
     * 第一次拉动回调
     */
    public interface FirstPullCallBackInterface
    {

        /**
         * 第一次触摸回调
         */
        void action();
    }

    public int getFinishStayTime()
    {
        return mFinishMinTime;
    }

    public boolean getFooterRefreshEnable()
    {
        return mEnableFooterRefresh;
    }

    public boolean getHeaderRefreshEnable()
    {
        return mEnableHeaderRefresh;
    }

    public int getRefreshMinTime()
    {
        return mRefreshMinTime;
    }

    public int getScrollBackTime()
    {
        return mScrollBackTime;
    }

    /**
     * Each hook runs before ListView processes the same event, so a subclass sees every step of
     * the gesture first.
     */
    protected abstract void actionDown(MotionEvent ev);

    protected abstract void actionMove(MotionEvent ev);

    protected abstract void actionUp(MotionEvent ev);

    /**
     * Measures a child that may not be attached or laid out yet, so its getMeasuredHeight can be
     * read right away.
     */
    protected void measureView(View child)
    {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        // A child without layout params is measured as if it were MATCH_PARENT wide and
        // WRAP_CONTENT high.
        if (p == null)
        {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 means UNSPECIFIED with size 0, so the width is not bound to this
        // list's width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is forced with EXACTLY, e.g. 120 gives exactly 120 px;
        // WRAP_CONTENT, MATCH_PARENT and 0 all fall through to UNSPECIFIED, so the child reports
        // its natural height.
        if (lpHeight > 0)
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else
        {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!getHeaderRefreshEnable() && !getFooterRefreshEnable())
        {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
            {
                actionDown(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                actionMove(ev);
                break;
            }
            // Pointer-down and pointer-up events of a second finger do not end the gesture.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            {
                break;
            }
            // Every other action goes to actionUp, including CANCEL.
            default:
            {
                actionUp(ev);
                break;
            }
        }
        // The event always reaches ListView as well, so scrolling and item clicks keep working
        // alongside the hooks, and the value returned is ListView's.
        return super.onTouchEvent(ev);
    }

    public void setFinishStayTime(int finishStayTime)
    {
        mFinishMinTime = finishStayTime;
    }

    public void setFirstPullCallBackInterface(FirstPullCallBackInterface firstPullCallBackInterface)
    {
        this.mFirstPullCallBackInterface = firstPullCallBackInterface;
    }

    public void setFooterRefreshEnable(boolean footerRefreshEnable)
    {
        mEnableFooterRefresh = footerRefreshEnable;
    }

    public void setHeaderRefreshEnable(boolean headerRefreshEnable)
    {
        mEnableHeaderRefresh = headerRefreshEnable;
    }

    public void setOnRefreshListener(OnRefreshListener listener)
    {
        mOnRefreshListener = listener;
    }

    public void setOnTouchGestureMode(OnTouchGestureMode mode)
    {
        mOnTouchGestureMode = mode;
    }

    public void setRefreshMinTime(int minTime)
    {
        mRefreshMinTime = minTime;
    }

    public void setScrollBackTime(int scrollBackTime)
    {
        mScrollBackTime = scrollBackTime;
    }

    public RefreshAbsListView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public RefreshAbsListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RefreshAbsListView(Context context)
    {
        super(context);
    }
}

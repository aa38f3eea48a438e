/*
 * A vertical LinearLayout that inflates a title, a more button and a horizontally scrolling
 * container of items. The more button opens AllFocusAndRecommendActivity. Each scroll change
 * reruns reportVisibleItems, which compares every child's hit rectangle with the scroll view's
 * visible area and passes each overlapping child to appearListener. itemListener opens the live
 * page for a tapped item's feed.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.focus.allfocus.AllFocusAndRecommendActivity;
import com.bralefen.utils.ActivityJumpUtils;

/**
 * 关注主页，横向的关注和推荐列表
 */
public class HorizonFocusAndRecommendView extends LinearLayout {

    /**
     * Holds the item views that reportVisibleItems checks, in child order.
     */
    private LinearLayout container;
    private View moreButton;//更多按钮
    private MyHorizonScrollView scrollView;
    private TextView titleView;
    public HorizonFocusAndRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HorizonFocusAndRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both constructors call this, so the inflated layout must contain every id looked up here or
     * the listener calls below throw on null views.
     */
    private void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.Yh,this);
        setOrientation(VERTICAL);
        container = findViewById(R.id.Rr);
        moreButton = findViewById(R.id.k0);
        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AllFocusAndRecommendActivity.class);
                context.startActivity(intent);
            }
        });
        scrollView = findViewById(R.id.Tl);
        // Visibility is checked again on every scroll step, so the same item can be reported many
        // times while it stays on screen.
        scrollView.setOnScrollChangedListener(new MyHorizonScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                reportVisibleItems();
            }
        });
        titleView = findViewById(R.id.XZ);
    }

    public void reportVisibleItems(){
        int count = container.getChildCount();
        Rect screenRect = new Rect();
        // getDrawingRect returns the visible window shifted by the scroll position; after
        // scrolling 300px right its left edge is at x=300, so items that end left of that stop
        // intersecting.
        scrollView.getDrawingRect(screenRect);
        Rect hitRect = new Rect();
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<count;i++){
            View view = container.getChildAt(i);
            view.getHitRect(hitRect);
            // intersect overwrites hitRect, which is harmless because getHitRect refills it on the
            // next pass; with no appearListener nothing is reported.
            if(hitRect.intersect(screenRect) && appearListener != null){
                buffer.append(i).append(",");
                appearListener.onItemAppear(view);
            }
        }
        new StringBuilder().append(buffer.toString()).append(" appear in screen");
    }

    private HorizonFocusItemView.Listener itemListener = new HorizonFocusItemView.Listener() {
        @Override
        public void onItemClick(View view, LiveFeed feed) {
            // A tap without a feed is ignored; otherwise the live page opens with the
            // follow-and-recommend source labels.
            if(feed == null) return;
            ActivityJumpUtils.jumpLiveActivity(getContext(),feed,"focus_and_recommend","focus_and_recommend",-1,"follow",false);
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public  interface OnHorizonItemViewAppear{
        void onItemAppear(View itemView);
    }
    /**
     * Package-visible with no setter, so classes in this package assign it directly; while it is
     * null, reportVisibleItems reports nothing.
     */
    OnHorizonItemViewAppear appearListener;

}

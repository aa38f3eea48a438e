/*
 * Frame layout that wraps a GiftRecycleView with loading and error overlays. It forwards list
 * data, orientation, platform, scrolling, anchor and selection calls to the inner recycler.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.GiftPagerView;
import com.bralefen.detail.gift.GiftRecycleView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.view.LoadErrorView;
import com.bralefen.detail.view.LoadingView;

import java.util.List;

public class GiftItemRecycleView extends FrameLayout {
    private GiftRecycleView recycleView;
    private LoadErrorView errorView;
    private LoadingView loadingView;

    public GiftItemRecycleView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_item_recycle_layout,this);
        recycleView = (GiftRecycleView) findViewById(R.id.gift_recycle_view);
        loadingView = (LoadingView) findViewById(R.id.gift_welfare_loading);
        errorView = (LoadErrorView) findViewById(R.id.gift_welfare_error);
    }

    public void setLoading(boolean show){
        loadingView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setError(boolean show){
        errorView.setVisibility(show ? VISIBLE: GONE);
    }

    /**
     * Retry shows loading and hides the error before calling listener. listener must be non-null,
     * and loading stays visible until the caller calls setLoading(false).
     */
    public void setErrorRefresh(final OnClickListener listener){
        errorView.retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setLoading(true);
                setError(false);
                listener.onClick(v);
            }
        });
    }

    /**
     * Tags the inner recycler instead of this layout; because super is not called, getTag on this
     * view does not return the value.
     */
    @Override
    public void setTag(Object tag){
        recycleView.setTag(tag);
    }

    public void setLandScape(boolean isLandScape){
        recycleView.setLandScape(isLandScape);
    }

    public void setList(List<GiftModel> giftList){
        recycleView.setList(giftList);
    }

    public void setLiveAuchorBean(AuchorBean mLiveAuchorBean){
        recycleView.setLiveAuchorBean(mLiveAuchorBean);
    }

    public void setCanScroll(boolean canScroll){
        recycleView.setCanScroll(canScroll);
    }

    public void setPlatform(int platform){
        recycleView.setPlatform(platform);
    }

    public void setGiftPagerCallBack(GiftPagerView.OnGiftSelectListener callBack){
        recycleView.setGiftPagerCallBack(callBack);
    }

    public GiftBaseItemView getItemView(){
        return recycleView.getSelectedView();
    }

    /**
     * Passes refresh through as clearSelection's flag.
     */
    public void setRefreshState(boolean refresh){
        recycleView.clearSelection(refresh);
    }

    public void scrollToTop(){
        recycleView.reset();
    }

    public void refreshList(){
        recycleView.refreshPkFreeGifts();
    }
}

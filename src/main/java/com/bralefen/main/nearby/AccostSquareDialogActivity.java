package com.bralefen.main.nearby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.feed.rlw.PageListType;
import com.bralefen.nearby.square.NearbySquareAdapter;
import com.bralefen.nearby.square.NearbySquareEntity;
import com.bralefen.nearby.square.NearbySquareViewModel;
import com.bralefen.nearby.square.SealedNearbySquareData;
import com.bralefen.profile.ta.PersonalActivity;

import java.util.List;

/**
 * The accost square, opened from the room over it for a logged-in user: the nearby square's list
 * (NearbySquareViewModel over GetNearbySquareService) with its random accost card. A person's row
 * opens the person's page; the accost assistant's tip is closed on a tap.
 */
public class AccostSquareDialogActivity extends BaseFragmentActivity implements NearbySquareAdapter.Listener {
    private NearbySquareViewModel viewModel;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AccostSquareDialogActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        RecyclerListViewWrapper<List<SealedNearbySquareData>, List<SealedNearbySquareData>> wrapper = new RecyclerListViewWrapper<>(this);
        list.addView(wrapper, new LinearLayout.LayoutParams(-1, -1));
        setContentView(list);
        viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()))
                .get(NearbySquareViewModel.class);
        wrapper.setup(wrapper.new CleverLoadingLinearLayoutManager(this), new NearbySquareAdapter(wrapper, this, this),
                new RecyclerListViewWrapper.RefreshListener<List<SealedNearbySquareData>, List<SealedNearbySquareData>>() {
                    @Override
                    public void onRefresh(RecyclerListViewWrapper.RefreshCallback<List<SealedNearbySquareData>, List<SealedNearbySquareData>> callback, boolean fromCache) {
                        viewModel.refresh();
                    }

                    @Override
                    public void onLoadMore(RecyclerListViewWrapper.RefreshCallback<List<SealedNearbySquareData>, List<SealedNearbySquareData>> callback) {
                        viewModel.loadMore();
                    }
                }, null);
        viewModel.getPageList().observe(this, page -> {
            if (page.getType() == PageListType.APPEND) {
                wrapper.loadMoreComplete(page.getData(), true, page.getHasMore());
            } else {
                wrapper.refreshComplete(viewModel.getItems(), true, page.getHasMore());
            }
        });
        viewModel.getPageFailure().observe(this, failure -> {
            if (failure.getType() == PageListType.APPEND) {
                wrapper.loadMoreComplete(null, false, true);
            } else {
                wrapper.refreshComplete(null, false, false);
            }
        });
        wrapper.refresh();
    }

    @Override
    public void onNearbySquareItemClick(@NonNull SealedNearbySquareData.NearbySquareItemData item) {
        PersonalActivity.start(this, item.getUid(), "accost_square", 0);
    }

    @Override
    public void onAccostTipClick(@NonNull NearbySquareEntity.AccostTip tip) {
        viewModel.requestAccost(() -> kotlin.Unit.INSTANCE);
    }
}

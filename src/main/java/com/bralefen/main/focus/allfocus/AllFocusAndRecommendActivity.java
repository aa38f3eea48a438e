/*
 * Screen opened from the follow row's more button. It wires a linear RecyclerListViewWrapper with
 * AllFocusAndRecommendAdapter, its data loader and its divider decoration, then sets the top bar
 * title. onResume starts a refresh only while the adapter holds no rows, so coming back to the
 * screen keeps data that is already loaded.
 */
package com.bralefen.main.focus.allfocus;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.focus.ExploreFocusDataLoader;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TopBarView;

/**
 * 推荐和关注贴，点击更多后显示页面
 */
public class AllFocusAndRecommendActivity extends BaseFragmentActivity{
    private RecyclerListViewWrapper<ExploreFocusDataLoader.ExploreFocusAndRecommend, ExploreFocusDataLoader.ExploreFocusAndRecommend> recyclerWrapper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_focus_and_recommend);
        recyclerWrapper = findViewById(R.id.CN);
        // The default layout params are overridden so each row fills the width and wraps its
        // height.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        // The wrapper is also the adapter's loading-view listener.
        adapter = new AllFocusAndRecommendAdapter(recyclerWrapper,this);
        AllFocusAndRecommendDataLoader dataLoader = new AllFocusAndRecommendDataLoader();
        // Itemdecoration is a non-static inner class, so it has to be created from this adapter
        // instance.
        AllFocusAndRecommendAdapter.Itemdecoration itemDecoration = adapter.new Itemdecoration();
        recyclerWrapper.setup(layoutManager,adapter,dataLoader,itemDecoration);

        ((TopBarView) findViewById(R.id.q)).titleView.setText(StringUtils.getString(R.string.Qg));
    }

    private AllFocusAndRecommendAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // An empty adapter covers both the first launch and an earlier load that produced no rows.
        if(adapter.getDataCount() == 0){
            recyclerWrapper.refresh();
        }
    }
}

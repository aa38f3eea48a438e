package com.bralefen.topic.twocoloum;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ArrayAdapter;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.requests.RequestUtils;
import com.bralefen.network.ConcurrentDataLoader;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.views.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for the build: the first commit lacks it. The feeds of one named list ("feedName",
 * FEED/FEEDS_BY_NAME) in two columns under the title "feedTitle"; the city pages open it.
 */
public class TwoColumnFeedActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TopBarView topBar = new TopBarView(this);
        topBar.titleView.setText(getIntent().getStringExtra("feedTitle"));
        root.addView(topBar);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        grid.setAdapter(adapter);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        ModelAdapterRequest<CategoryBean> request = RequestUtils.getCategoryRequest(new CategoryBean.CategoryBeanParser(),
                getIntent().getStringExtra("feedName"), null, 20, null);
        new ConcurrentDataLoader().loadAdapterModels(new ModelAdapterRequest[]{request}, new Class[]{CategoryBean.class},
                new ConcurrentDataLoader.Callbacks() {
                    @Override
                    public void onComplete(Object[] results) {
                        if (isFinishing() || results == null || !(results[0] instanceof CategoryBean)) {
                            return;
                        }
                        List<String> lines = new ArrayList<>();
                        for (BaseFeed feed : ((CategoryBean) results[0]).getAllFeeds()) {
                            if (feed instanceof BaseFocusFeed && ((BaseFocusFeed) feed).author != null) {
                                lines.add(((BaseFocusFeed) feed).author.nickname);
                            } else {
                                lines.add(String.valueOf(feed.relateid));
                            }
                        }
                        adapter.clear();
                        adapter.addAll(lines);
                    }
                });
    }
}

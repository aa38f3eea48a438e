package com.bralefen.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.feed.ActivityInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.exploretag.ExploreTagStaggeredAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.topic.model.category.CategoryBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.views.TopBarView;

/**
 * A topic's list (a tag of the topic pages): its top cards, tag wall and feeds, in the topic's
 * staggered grid, loaded page by page by {@link TopicListDataLoader}. A feed opens its room or
 * video, an activity its page, a tag the list of that tag.
 */
public class TopicListCategoryActivity extends BaseActivity {

    public static final String KEY_TITLE = "title";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_CARD = "card";
    public static final String KEY_GRID = "grid";
    public static final String KEY_LIST = "list";

    private StaggeredTopicAdapter adapter;

    public static void start(Context context, String title, String category, String card, boolean gridMode, boolean listMode) {
        Intent intent = new Intent(context, TopicListCategoryActivity.class)
                .putExtra(KEY_TITLE, title)
                .putExtra(KEY_CATEGORY, category)
                .putExtra(KEY_CARD, card)
                .putExtra(KEY_GRID, gridMode)
                .putExtra(KEY_LIST, listMode);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String category = intent.getStringExtra(KEY_CATEGORY);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TopBarView topBar = new TopBarView(this);
        topBar.titleView.setText(intent.getStringExtra(KEY_TITLE));
        root.addView(topBar);
        RecyclerListViewWrapper<CategoryBeanWithCardOrTags, CategoryBean> list = new RecyclerListViewWrapper<>(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        adapter = new StaggeredTopicAdapter(list, this, category,
                intent.getBooleanExtra(KEY_GRID, false), intent.getBooleanExtra(KEY_LIST, false));
        adapter.setListener(new ExploreTagStaggeredAdapter.Listener() {
            @Override
            public void onFeedClick(View view, BaseFocusFeed feed) {
                ActivityJumpUtils.jumpFocuse(feed, view.getContext(), category, category, 0, null);
            }

            @Override
            public void onActivityClick(View view, ActivityInfo activity, String url) {
                if (url != null && url.length() > 0) {
                    JumpUtils.H5Inner.jumpTo(view.getContext(), url);
                }
            }
        });
        int spans = adapter.spanCount > 0 ? adapter.spanCount : 2;
        list.setup(new StaggeredGridLayoutManager(spans, StaggeredGridLayoutManager.VERTICAL), adapter,
                new TopicListDataLoader(category, true, true, intent.getStringExtra(KEY_CARD), null), null);
        list.refresh();
    }

    public StaggeredTopicAdapter getAdapter() {
        return adapter;
    }
}

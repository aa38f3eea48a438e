/*
 * Hosts the fans group ranking screen: a banner on top and a tab strip bound to a three-page
 * ViewPager of ranking fragments. onCreate reads the author id, club id and starting tab from the
 * launching Intent, then builds the pager with those ids. It then asks FansGroupManagerV2 for
 * banner cards, and the banner is shown or hidden when they arrive. Tab clicks go through
 * selectTab, which moves the pager.
 */
package com.bralefen.fansgroup.grouplist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.grouplist.adapter.FansGroupViewPagerAdapter;
import com.bralefen.fansgroup.view.FansGroupBannerView;
import com.bralefen.main.home.bean.CardInfo;

import java.util.List;

/**
 * 功能描述：粉丝团排行榜主activity
 */
public class FansGroupRankListActivity extends BaseFragmentActivity {
    private FansGroupViewPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    /**
     * This is the page shown first. It stays 0 unless the Intent carries extra_tab_index.
     */
    private int tabIndex = 0;
    private String authorId;
    private String clubId;
    private FansGroupBannerView bannerView;

    public static void start(Context context) {
        Intent intent = new Intent(context, FansGroupRankListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Each field is overwritten only when its extra is present. A launch through start() leaves
     * both ids null and the tab at 0.
     */
    private void readIntentExtras() {
        Intent extras = getIntent();
        if (extras != null) {
            if (extras.hasExtra("fans_group_author_id")) {
                authorId = extras.getStringExtra("fans_group_author_id");
            }
            if (extras.hasExtra("fans_group_club_id")) {
                clubId = extras.getStringExtra("fans_group_club_id");
            }
            if (extras.hasExtra("extra_tab_index")) {
                tabIndex = extras.getIntExtra("extra_tab_index", 0);
            }
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bannerView = findViewById(R.id.banner_view);
        //选项卡
        tabStrip = findViewById(R.id.tab_strip);
        viewPager = findViewById(R.id.view_pager);
        pagerAdapter = new FansGroupViewPagerAdapter(getSupportFragmentManager());
        // The ids must be set before setAdapter, because the pager adapter passes them to each
        // fragment it creates.
        pagerAdapter.setIds(authorId, clubId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(tabIndex);
        // A limit of 3 covers all three pages of the adapter, so once created they are kept while
        // the user pages between them.
        viewPager.setOffscreenPageLimit(3);
        tabStrip.a(R.color.fans_group_tab_color);
        tabStrip.a(true);
        tabStrip.a(tabClickListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }

    public void selectTab(int selectedIndex) {
        // Ignores -1, and ignores calls made before initViews has created the pager.
        if (viewPager != null && selectedIndex != -1) {
            viewPager.setCurrentItem(selectedIndex);
        }
    }

    public void loadBanner() {
        FansGroupManagerV2.getInstance().requestBanner("banner_fans_bang_head", new FansGroupManagerV2.OnBannerCallBack() {
            @Override
            public void onBannerLoaded(List<CardInfo> cardInfoList) {
                // Cards that arrive once the activity is finishing are dropped rather than shown.
                if (isFinishing()) {
                    return;
                }
                showBanner(cardInfoList);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_group_rank_list);
        // This must run before initViews, which hands authorId, clubId and tabIndex to the pager.
        readIntentExtras();
        initViews();
        loadBanner();
    }

    /**
     * Opens on the page at pageIndex, with no author or club id. The index follows the page order
     * of FansGroupViewPagerAdapter.
     */
    public static void startWithTab(Context context, int pageIndex) {
        Intent intent = new Intent(context, FansGroupRankListActivity.class);
        intent.putExtra("extra_tab_index", pageIndex);
        context.startActivity(intent);
    }

    private void showBanner(List<CardInfo> cardList) {
        // The list is handed to the banner even when it is null or empty. Only visibility depends
        // on whether any card came back.
        bannerView.setBanners(cardList);
        if (cardList != null && cardList.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int pageIndex) {
            // Clicking the tab that is already shown does nothing.
            if (pageIndex == viewPager.getCurrentItem()) {
                return;
            }
            selectTab(pageIndex);
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int i) {
            super.onPageScrollStateChanged(i);
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
            super.onPageScrolled(i, v, i1);
        }

        @Override
        public void onPageSelected(int i) {
            super.onPageSelected(i);
        }
    };
}

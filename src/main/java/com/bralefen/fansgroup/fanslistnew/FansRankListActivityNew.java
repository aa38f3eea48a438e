/*
 * Fan ranking screen with tabbed pages in a ViewPager and a banner above them. onCreate reads the
 * intent extras first, because the pager adapter and the initial tab depend on them. It then wires
 * the tabs and pager and requests the banner. requestBanners fetches cards asynchronously, parses
 * them into CardInfo objects and hands them to a callback. loadBanner shows the cards only while
 * the screen is not finishing, hiding the banner when there are none. start and startWithBundle
 * build the launching intent.
 */
package com.bralefen.fansgroup.fanslistnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.fansgroup.FansGroupManagerV2;
import com.bralefen.fansgroup.R;
import com.bralefen.fansgroup.fanslistnew.adapter.FansViewPagerAdapter;
import com.bralefen.fansgroup.view.FansGroupBannerView;
import com.bralefen.main.home.bean.CardInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 粉丝相关排行榜页面
 */
public class FansRankListActivityNew extends BaseFragmentActivity {

    private FansViewPagerAdapter pagerAdapter;
    private FansGroupBannerView bannerView;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private String authorId;
    private String clubId;
    /**
     * Initial page index; subBundle, when present, is given only to the page at this index.
     */
    private int tabIndex = 0;
    private Bundle subBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_rank_list_new);
        // Must run before initViews, which uses the ids, tabIndex and subBundle.
        readIntentExtras();
        initViews();
        loadBanner();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each value is read only when its extra exists, so the field defaults stay otherwise.
            if (intent.hasExtra("fans_group_author_id")) {
                authorId = intent.getStringExtra("fans_group_author_id");
            }
            if (intent.hasExtra("fans_group_club_id")) {
                clubId = intent.getStringExtra("fans_group_club_id");
            }
            if (intent.hasExtra("fans_group_tab_index")) {
                tabIndex = intent.getIntExtra("fans_group_tab_index", 0);
            }
            if (intent.hasExtra("fans_group_rank_sub_bundle")) {
                subBundle = intent.getBundleExtra("fans_group_rank_sub_bundle");
            }
        }
    }

    private void initViews() {
        findViewById(R.id.g0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bannerView = (FansGroupBannerView) findViewById(R.id.J1);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.f0);
        viewPager = (ViewPager) findViewById(R.id.h0);
        // Keyed by page position; only the initially selected page gets extra arguments.
        SparseArray<Bundle> subBundles = new SparseArray<>();
        if (subBundle != null) {
            subBundles.put(tabIndex, subBundle);
        }
        pagerAdapter = new FansViewPagerAdapter(getSupportFragmentManager(), subBundles);
        pagerAdapter.setFansIds(authorId, clubId);
        viewPager.setAdapter(pagerAdapter);

        // The current item is set before the tab strip is attached, so the strip starts on that
        // tab. The limit of 2 keeps two pages on each side alive when swiping.
        viewPager.setCurrentItem(tabIndex);
        viewPager.setOffscreenPageLimit(2);
        tabStrip.a(R.color.t);
        tabStrip.a(true);
        tabStrip.a(tabClickListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
        tabStrip.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);

    }


    private PagerSlidingTabStrip.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStrip.OnPagerTabClickListener() {
        @Override
        public void a(int newPosition) {
            // Tapping the already selected tab does nothing.
            if (newPosition != viewPager.getCurrentItem()) {
                selectTab(newPosition);
            }
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
        }
    };

    public void selectTab(int position) {
        // -1 is treated as no position and ignored.
        if (viewPager != null && position != -1) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * 加载粉丝榜Banner
     */
    public void loadBanner() {
        requestBanners("banner_fans_bang_head", new FansGroupManagerV2.OnBannerCallBack() {
            @Override
            public void onBannerLoaded(List<CardInfo> cardlist) {
                // The response arrives asynchronously, so views are not touched once the screen is
                // closing.
                if (isFinishing()) {
                    return;
                }
                showBanner(cardlist);
            }
        });
    }

    public static void start(Context context, String authorId, String clubId, String clubName, int po) {
        startWithBundle(context,authorId,clubId,clubName,po,null);
    }

    public static void startWithBundle(Context context, String authorId, String clubId, String clubName, int po,Bundle bundle) {
        Intent intent = new Intent(context, FansRankListActivityNew.class);
        intent.putExtra("fans_group_author_id", authorId);
        intent.putExtra("fans_group_club_id", clubId);
        intent.putExtra("fans_group_club_name", clubName);
        intent.putExtra("fans_group_tab_index", po);
        // A null bundle is simply left out, and readIntentExtras then leaves subBundle null.
        if (bundle != null){
            intent.putExtra("fans_group_rank_sub_bundle",bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 获取Banner数据
     */
    public void requestBanners(String position, final FansGroupManagerV2.OnBannerCallBack callBack) {
        String url = HttpConstant.HOME.BANNER;

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The result is null when the response, data or cards are missing, and an empty
                // list when cards is empty; entries that are not objects are skipped. For example,
                // three cards with one null entry yield two CardInfo items.
                List<CardInfo> cardInfoList = null;
                if (json != null) {
                    JSONObject dataObj = json.optJSONObject("data");
                    if (dataObj != null) {
                        JSONArray rankArr = dataObj.optJSONArray("cards");
                        if (rankArr != null) {
                            cardInfoList = new ArrayList<CardInfo>();
                            int len = rankArr.length();
                            JSONObject temp = null;
                            for (int i = 0; i < len; i++) {
                                temp = rankArr.optJSONObject(i);
                                if (temp != null) {
                                    CardInfo card = new CardInfo();
                                    card.title = temp.optString("title");
                                    card.image = temp.optString("image");
                                    card.target = temp.optString("target");
                                    cardInfoList.add(card);
                                }
                            }
                        }
                    }
                }
                if (callBack != null) {
                    callBack.onBannerLoaded(cardInfoList);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject rspObj) {
                // A failure is reported as a null list, which hides the banner just like an empty
                // result.
                if (callBack != null) {
                    callBack.onBannerLoaded(null);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(url, listener);
        // The position parameter selects which banner slot the server returns.
        request.addGetParameter("position", position);
        // No retry, so a failed request leaves the banner hidden for this visit.
        request.setRetry(false);
        HttpClient.executeAsync(request);
    }

    private void showBanner(List<CardInfo> cardlist) {
        bannerView.setBanners(cardlist);
        // The list goes to the banner view first; the banner stays visible only when at least one
        // card exists.
        if (cardlist != null && cardlist.size() > 0) {
            bannerView.setVisibility(View.VISIBLE);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }
}

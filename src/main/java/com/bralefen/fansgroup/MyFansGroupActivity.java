/*
 * Shows a fan club screen: a club card header above a list that FansGroupDataLoader fills through
 * a RecyclerListViewWrapper, plus up to three ranking avatars handed to the adapter. onCreate
 * builds the views, shows the loading state and starts two loads, the club card and a list
 * refresh. The loader reports back through the LoadListener callbacks, which count successes in
 * loadCount and switch between the loading, error and content views. Taps on header views come
 * back into onClick, and the editors they open read the cached cardData, which EventBus events
 * keep up to date after edits.
 */
package com.bralefen.fansgroup;

import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.fansgroup.bean.ClubCardData;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.fansgroup.bean.MyJoinedClubListData;
import com.bralefen.fansgroup.view.FansGroupDataLoader;
import com.bralefen.fansgroup.view.JoinFansGroupItemDecoration;
import com.bralefen.fansgroup.view.JoinedFansGroupAdapter;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyFansGroupActivity extends BaseActivity
        implements View.OnClickListener, FansGroupDataLoader.LoadListener {

    private TopBarView topBar;

    private RecyclerListViewWrapper<MyJoinedClubListData, MyJoinedClubListData> listWrapper;
    private JoinedFansGroupAdapter adapter;
    private FansGroupDataLoader dataLoader;
    private ViewError errorView;
    private ViewLoading loadingView;

    private ClubCardData cardData;

    /**
     * Set once content is shown. After that, list successes and refresh errors are ignored, so a
     * later failing list load cannot replace visible content with the error view.
     */
    private boolean loaded = false;
    /**
     * Counts successful loads since the last start or restart, and showContent needs 2. Example:
     * the card arrives first and the count becomes 1, so nothing is shown; the list arrives and it
     * becomes 2, so content appears.
     */
    private int loadCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans_group);
        initViews();
        // The loading view goes up before loadData, so any callback that fires afterwards switches
        // away from it.
        showLoading();
        loadData();
        // The guard avoids registering the same subscriber twice; onDestroy undoes this
        // registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    private void initViews() {
        topBar = findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(2131297138, new Object[]{FansGroupManager.fansGroupName}));
        topBar.setRightVisible(true);
        topBar.rightImage.setImageResource(2131165952);
        topBar.rightImage.setVisibility(View.VISIBLE);
        // The top bar's right icon opens the rule page with two empty arguments.
        topBar.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FansGroupManager.getInstance().openRulePage("","");
            }
        });
        errorView = findViewById(R.id.my_fans_group_error);
        // The retry view is dispatched by id in onClick, like the header views.
        errorView.retryView.setOnClickListener(this);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        loadingView = findViewById(R.id.my_fans_group_loading);
        listWrapper = findViewById(R.id.my_fans_group_list);
        listWrapper.setDataLoader(dataLoader);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new JoinedFansGroupAdapter(listWrapper.getRecyclerView(), listWrapper, this);
        dataLoader = new FansGroupDataLoader(adapter);
        listWrapper.setup(layoutManager, adapter, dataLoader,
                new JoinFansGroupItemDecoration());
        listWrapper.resetLoadState();
        adapter.setTabMode("personal");
        // Header views in the adapter report their clicks here, and onClick tells them apart by
        // view id.
        adapter.setHeaderClickListener(this);
        // From here on, the loader's results arrive in this activity's LoadListener methods.
        dataLoader.setLoadListener(this);
        RecyclerView recyclerView = listWrapper.getRecyclerView();
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Each of these two requests adds one to loadCount when it succeeds.
     */
    private void loadData() {
        dataLoader.loadClubCard();
        listWrapper.refresh();
    }

    // The list is shown once both the club card and the joined club list have loaded.
    private void showContent() {
        if (loadCount >= 2) {
            // Once this is true, onClubListLoaded stops counting, so loadCount stays at the value
            // that showed the content.
            loaded = true;
            listWrapper.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
        }
    }

    private void showError() {
        loadingView.setVisibility(View.INVISIBLE);
        errorView.setVisibility(View.VISIBLE);
        listWrapper.setVisibility(View.INVISIBLE);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.INVISIBLE);
        listWrapper.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Any id not listed here is ignored.
        switch (v.getId()) {
            case R.id.ranked_master:
                openClubDetail();
                break;
            case R.id.fans_group_member_icon:
                FansGroupManager.openFansGroupPage(this);
                break;
            case R.id.club_name:
                openClubNameEditor();
                break;
            case R.id.refresh_btn:
                // Both flags are cleared so the two reloads can reach the threshold of 2 again,
                // and so list callbacks count again instead of being skipped.
                loadCount = 0;
                loaded = false;
                showLoading();
                dataLoader.loadClubCard();
                listWrapper.refresh();
                break;
            case R.id.fans_group_information_view:
                FansGroupManager.getInstance().openFansGroupHelp(this);
                break;
            case R.id.fans_group_score_layout:
                openClubRenewal();
                break;

            case R.id.fans_group_members_text:
                FansGroupManager.openFansGroupPage(this);
                break;
            case R.id.club_description:
                openDescriptionEditor();
                break;
        }
    }

    private void openClubDetail() {
        // cardData stays null until the first card load, so taps before then do nothing.
        if (cardData == null || cardData.club == null) {
            return;
        }
        String userName = cardData.club.club_name;
        // The club's name is passed along with the anchor uid and the club id.
        FansGroupManager.getInstance().showClubDetail(MyFansGroupActivity.this, cardData.club.anchor_uid, cardData.club.club_id,
                userName);
    }

    private void openClubRenewal() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        String userName = cardData.club.club_name;
        FansGroupManager.getInstance().showClubRenewal(MyFansGroupActivity.this, cardData.club.anchor_uid, cardData.club.club_id,
                userName);
    }

    private void openClubNameEditor() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        String userName = cardData.club.club_name;
        FansGroupManager.getInstance().editClubName(MyFansGroupActivity.this, cardData.club.anchor_uid, cardData.club.club_id,
                userName);
    }

    private void openDescriptionEditor() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        // Same guard and ids as the other editors, but the current description is passed instead
        // of the name.
        String descripion = cardData.club.club_description;
        FansGroupManager.getInstance().editClubDescription(MyFansGroupActivity.this, cardData.club.anchor_uid, cardData.club.club_id,
                descripion);
    }



    @Override
    public void onClubCardLoaded(ClubCardData cardData) {
        // Loader callbacks can arrive after the activity is destroyed; returning here keeps them
        // away from released views.
        if (Utils.isActivityDestroyed(MyFansGroupActivity.this)) {
            return;
        }
        // Cached for the click handlers and for onEventMainThread, which patches it in place.
        this.cardData = cardData;
        loadCount++;
        adapter.setClubCard(cardData);
        // This counts toward the threshold, but content is shown only if the list has already
        // arrived as well.
        showContent();
        // The rank request needs the club's anchor uid and club id; with no club, no avatars are
        // requested.
        if (cardData.club != null) {
            fetchRankData(cardData.club);
        }

    }

    @Override
    public void onLoadError(String msg) {
        if (Utils.isActivityDestroyed(MyFansGroupActivity.this)) {
            return;
        }
        // Unlike onRefreshError, this does not check loaded, so it switches to the error view even
        // after content is visible.
        showError();
    }

    @Override
    public void onClubListLoaded(MyJoinedClubListData data) {
        if (Utils.isActivityDestroyed(MyFansGroupActivity.this)) {
            return;
        }
        if (loaded) {
            return;
        }
        loadCount++;
        showContent();
    }

    @Override
    public void onRefreshError(String msg) {
        if (Utils.isActivityDestroyed(MyFansGroupActivity.this)) {
            return;
        }
        if (loaded) {
            return;
        }
        // The loader's message is toasted through the application context, so the toast does not
        // depend on this activity.
        showError();
        ToastUtils.showToast(BaseApplication.getContext(), msg);
    }


    private void fetchRankData(ClubInfo clubInfo) {
        if (clubInfo == null) {
            return;
        }
        // The "0" and 2 are passed as they are. Failures are ignored, so the header just stays
        // without rank avatars.
        FansGroupManager.getInstance().getClubRankList(UserUtils.getUserId(), clubInfo.anchor_uid, "0", clubInfo.club_id, 2,
                new JsonRequestListener() {
                    @Override
                    public void onFailure(HttpError error, int status, String code, JSONObject jobj) {

                    }

                    @Override
                    public void onResponse(JSONObject obj) {
                        // The response may come back while the activity is closing; in that case
                        // it is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        // Only the "data" object is parsed. A missing object or an empty rank list
                        // leaves the adapter unchanged.
                        if (obj != null && obj.optJSONObject("data") != null) {
                            RankGiftDataBean bean = JSONUtils.fromJson(RankGiftDataBean.class,
                                    obj.optJSONObject("data").toString());
                            if (bean != null && bean.rank != null && !bean.rank.isEmpty()) {
                                showTopAvatars(bean.rank);
                            }
                        }
                    }
                });
    }


    private void showTopAvatars(List<RankGiftItemBean> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int size = list.size();
        List<String> avatarList = new ArrayList<>();
        // Only indices 0 to 2 are examined. An entry with no user or no avatar is skipped, not
        // replaced by a later one. Example: ranks [A, B without an avatar, C, D] give [A, C].
        for (int i = 0; i < size; i++) {
            if (i >= 3) {
                break;
            }
            RankGiftItemBean userBean = list.get(i);
            if (userBean != null && userBean.user != null
                    && !TextUtils.isEmpty(userBean.user.avatar)) {
                avatarList.add(userBean.user.avatar);
            }
        }
        adapter.setNotices(avatarList);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the bus no longer delivers events to
        // this activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so it can safely update the same cardData fields that the
     * click handlers read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean bean) {
        if (bean == null || bean.mClubInfo == null) {
            return;
        }

        if (cardData == null) {
            return;
        }
        // Only events whose ClubInfo equals the cached club apply.
        if (!bean.mClubInfo.equals(cardData.club)) {
            return;
        }

        if (Utils.isActivityDestroyed(MyFansGroupActivity.this)) {
            return;
        }

        // 1: club name changed, 2: club description changed
        switch (bean.type) {
            // Updating the cache means the next editor opens with the edited value. Other type
            // values leave the cache unchanged.
            case 1:
                cardData.club.club_name = String.valueOf(bean.mClubInfo.club_name);
                break;
            case 2:
                cardData.club.club_description = String.valueOf(bean.mClubInfo.club_description);
                break;
        }

    }
}

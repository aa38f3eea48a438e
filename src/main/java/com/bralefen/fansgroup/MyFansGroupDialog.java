/*
 * Shows a club card and joined club list in a Dialog over a given Activity, placed and sized by
 * screen orientation. The constructor picks one of two themes by orientation, sizes the window,
 * builds the list with refresh and load-more turned off, shows the loading state and requests only
 * the club card. LoadListener callbacks drop results once the host activity is destroyed or the
 * dialog is no longer showing, and the first success reveals the content. Header taps come through
 * onClick and open pages on the host activity, while EventBus events keep cardData current;
 * onDismiss unregisters and clears FansGroupManager's dialog-showing flag.
 */
package com.bralefen.fansgroup;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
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
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyFansGroupDialog extends Dialog
        implements DialogInterface.OnDismissListener, View.OnClickListener, FansGroupDataLoader.LoadListener {

    private View contentView;

    private RecyclerListViewWrapper<MyJoinedClubListData, MyJoinedClubListData> listWrapper;
    private JoinedFansGroupAdapter adapter;
    private FansGroupDataLoader dataLoader;
    private ViewError errorView;
    private ViewLoading loadingView;
    /**
     * The host activity. Pages and editors open from it, and the load callbacks check whether it
     * has been destroyed.
     */
    Activity activity;
    private ClubCardData cardData;

    private boolean loaded = false;
    /**
     * Here the threshold is 1, because only the card is requested at start.
     */
    private int loadCount = 0;

    public MyFansGroupDialog(@NonNull Activity activity) {
        // One of two dialog themes, chosen by whether the display is in landscape.
        super(activity, (DisplayUtils.isLandscape()
                ? 2131624481 : 2131624480));
        this.activity = activity;
        setContentView(R.layout.dialog_my_fans_group);
        setupWindow();
        initViews();
        showLoading();
        loadData();
        // The dismiss listener is the only place where the dialog unregisters from the event bus.
        setOnDismissListener(this);
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
    }

    private void setupWindow() {
        Window ws = getWindow();
        // If there is no window, sizing is skipped and the theme's defaults apply.
        if (ws == null) {
            return;
        }
        if (DisplayUtils.isLandscape()) {
            // In landscape, a panel at the end edge, 360 dp wide, with its height wrapping the
            // content.
            ws.setGravity(Gravity.END);
            ws.setLayout(DisplayUtils.dip2px(360.0f), WindowManager.LayoutParams.WRAP_CONTENT);
        } else {
            // In portrait, a sheet at the bottom, as wide as the screen and 387 dp tall.
            ws.setGravity(Gravity.BOTTOM);
            ws.setLayout(DisplayUtils.getScreenWidth(), DisplayUtils.dip2px(387.0f));
        }
    }

    private void initViews() {
        errorView = findViewById(R.id.my_fans_group_error);
        errorView.retryView.setOnClickListener(this);
        loadingView = findViewById(R.id.my_fans_group_loading);
        listWrapper = findViewById(R.id.my_fans_group_list);
        listWrapper.setDataLoader(dataLoader);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new JoinedFansGroupAdapter(listWrapper.getRecyclerView(), listWrapper, getContext());
        dataLoader = new FansGroupDataLoader(adapter);
        listWrapper.setup(layoutManager, adapter, dataLoader,
                new JoinFansGroupItemDecoration());
        // No pull-to-refresh, no paging and no footer, so the list shows only what the adapter is
        // given.
        listWrapper.setRefreshEnabled(false);
        listWrapper.loadMoreDisabled();
        adapter.setShowFooter(false);
        adapter.setTabMode("living");
        adapter.setHeaderClickListener(this);
        dataLoader.setLoadListener(this);
        RecyclerView recyclerView = listWrapper.getRecyclerView();
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setHasFixedSize(true);
    }

    private void loadData() {
        // Only the card is requested here; a successful list load is still counted if one arrives.
        dataLoader.loadClubCard();
    }

    private void showContent() {
        // The first success, card or list, shows the content; after that, resetLoadState is called
        // on the visible list.
        if (loadCount >= 1) {
            loaded = true;
            listWrapper.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            errorView.setVisibility(View.INVISIBLE);
            listWrapper.resetLoadState();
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

        // Ids not listed are ignored. The member icon and the members text both open the fan club
        // page.
        switch (v.getId()) {
            case R.id.fans_group_member_icon:
                openFansGroupPage();
                break;
            case R.id.fans_group_members_text:
                openFansGroupPage();
                break;
            case R.id.ranked_master:
                openClubDetail();
                break;
            case R.id.club_name:
                openClubNameEditor();
                break;
            case R.id.refresh_btn:
                // Only the count is reset. loaded stays true after the first display, so later
                // list successes and refresh errors are still skipped.
                loadCount = 0;
                showLoading();
                dataLoader.loadClubCard();
                listWrapper.refresh();
                break;
            case R.id.fans_group_information_view:
                // Help opens on the host activity, not on the dialog's context.
                FansGroupManager.getInstance().openFansGroupHelp(activity);
                break;
            case R.id.fans_group_score_layout:
                openClubRenewal();
                break;
            case R.id.club_description:
                openDescriptionEditor();
                break;
        }
    }

    /**
     * 打开粉丝团页面
     */
    private void openFansGroupPage() {
        FansGroupManager.openFansGroupPage(activity);
    }

    private void openClubDetail() {
        // cardData is null until the first card load, so earlier taps do nothing.
        if (cardData == null || cardData.club == null) {
            return;
        }

        String userName = cardData.club.club_name;
        FansGroupManager.getInstance().showClubDetail(activity, cardData.club.anchor_uid, cardData.club.club_id, userName);
    }

    private void openClubRenewal() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        String userName = cardData.club.club_name;
        FansGroupManager.getInstance().showClubRenewal(activity, cardData.club.anchor_uid, cardData.club.club_id,
                userName);
    }

    private void openClubNameEditor() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        String userName = cardData.club.club_name;
        FansGroupManager.getInstance().editClubName(activity, cardData.club.anchor_uid, cardData.club.club_id,
                userName);
    }

    private void openDescriptionEditor() {
        if (cardData == null || cardData.club == null) {
            return;
        }
        // The current description, not the name, is handed to the editor.
        String descripion = cardData.club.club_description;
        FansGroupManager.getInstance().editClubDescription(activity, cardData.club.anchor_uid, cardData.club.club_id,
                descripion);
    }

    @Override
    public void onClubCardLoaded(ClubCardData cardData) {
        // The isShowing check drops results that arrive after the dialog has been dismissed.
        if (Utils.isActivityDestroyed(activity) || !isShowing()) {
            return;
        }
        this.cardData = cardData;
        loadCount++;
        // A club without anchor info gets the bean from UserUtils.getMyAuchorBean(), so the
        // adapter receives anchor data in either case.
        if(cardData.club != null && cardData.club.anchor_info == null){
            cardData.club.anchor_info = UserUtils.getMyAuchorBean();
        }
        adapter.setClubCard(cardData);
        showContent();
        // The club's anchor uid and club id drive the rank request; with no club, no avatars are
        // requested.
        if (cardData.club != null) {
            fetchRankData(cardData.club);
        }
    }

    @Override
    public void onLoadError(String msg) {
        if (Utils.isActivityDestroyed(activity) || !isShowing()) {
            return;
        }
        // This does not check loaded, so a card failure shows the error view even over content
        // that is already visible.
        showError();
    }

    @Override
    public void onClubListLoaded(MyJoinedClubListData data) {
        if (Utils.isActivityDestroyed(activity) || !isShowing()) {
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
        if (Utils.isActivityDestroyed(activity) || !isShowing()) {
            return;
        }
        if (loaded) {
            // Once content is shown, refresh failures are not shown at all.
            return;
        }
        showError();
        ToastUtils.showToast(BaseApplication.getContext(), msg);
    }


    private void fetchRankData(ClubInfo clubInfo) {
        if (clubInfo == null) {
            return;
        }
        // Same request as on the activity screen; failures are ignored, so the header simply keeps
        // no avatars.
        FansGroupManager.getInstance().getClubRankList(UserUtils.getUserId(), clubInfo.anchor_uid, "0", clubInfo.club_id, 2,
                new JsonRequestListener() {
                    @Override
                    public void onFailure(HttpError error, int status, String code, JSONObject jobj) {

                    }

                    @Override
                    public void onResponse(JSONObject obj) {
                        // The response may arrive after the dialog is dismissed or the activity is
                        // gone; it is dropped then.
                        if (Utils.isActivityDestroyed(activity) || !isShowing()) {
                            return;
                        }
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
        // Only indices 0 to 2 are checked, and invalid entries are skipped. Example: ranks [A, B,
        // C without user, D] give [A, B].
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
    public void onDismiss(DialogInterface dialog) {
        // The registration made in the constructor ends here, so a dismissed dialog no longer
        // receives club edit events.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        // Lets FansGroupManager know this dialog is no longer on screen.
        FansGroupManager.getInstance().setDialogShowing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FansGroupEventBean bean) {
        if (bean == null || bean.mClubInfo == null) {
            return;
        }

        if (cardData == null) {
            return;
        }
        if (!bean.mClubInfo.equals(cardData.club)) {
            return;
        }

        // The context check is used here, while the load callbacks check the host activity.
        if (Utils.isContextDestroyed(getContext()) || !isShowing()) {
            return;
        }

        // 1: club name changed, 2: club description changed
        switch (bean.type) {
            // Updating the cache means the next editor opens with the edited value; other types
            // are ignored.
            case 1:
                cardData.club.club_name = String.valueOf(bean.mClubInfo.club_name);
                break;
            case 2:
                cardData.club.club_description = String.valueOf(bean.mClubInfo.club_description);
                break;
        }

    }

    /**
     * 设置标题下文
     */
    public void setFilter(String TabType){
        // The value goes to the adapter as the subtitle; nothing happens if the adapter has not
        // been built.
        if(adapter != null){
            adapter.setTopBarSubtitle(TabType);
        }
    }

    public void setAnchor(AuchorBean anthor){
        if(adapter != null){
            // A null anchor gives an empty title; otherwise the anchor's uid is used.
            adapter.setTopBarTitle(anthor!=null?anthor.getUid():"");
        }
    }
}

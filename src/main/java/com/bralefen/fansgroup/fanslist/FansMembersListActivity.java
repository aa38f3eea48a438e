/*
 * Shows the members of one fan club, paging them in from FansGroupManager.getMemberList, and lets
 * the anchor set, cancel or kick a leader through confirmation dialogs. loadMembers drives paging
 * with the shared fields offset, hasMore and loading. Each page is fed to FansMembersAdapter, the
 * leader is bound into FansMembersListHeadView, the viewer's own entry goes into the bottom view,
 * and the screen switches among list, empty, loading and error panes. The head view and adapter
 * call back into this activity through FansMemberCallback, and each successful set, cancel or kick
 * reloads the list from offset 0. On destroy it posts a FansGroupEventBean of type 4 on the event
 * bus.
 */
package com.bralefen.fansgroup.fanslist;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.FansGroupEventBean;
import com.bralefen.fansgroup.bean.FansMemberListBean;
import com.bralefen.fansgroup.bean.MemberInfo;
import com.bralefen.fansgroup.fanslist.adapter.FansMembersAdapter;
import com.bralefen.fansgroup.fanslist.fansrank.FansMembersListBottomView;
import com.bralefen.fansgroup.view.FansGroupListView;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.listview.RefreshAbsListView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Host screen for the member list; it is also the FansMemberCallback handed to both the head view
 * and the adapter, so every member action lands in onCancelLeader, onSetLeader or onKickMember
 * here.
 */
public class FansMembersListActivity extends BaseFragmentActivity implements View.OnClickListener, FansMemberCallback {
    private TopBarView topBar;
    private ViewEmpty emptyView = null;
    private View loadingView;
    private View errorView;
    FansGroupListView membersList;
    /**
     * True while a member-list request is in flight, so loadMembers returns early instead of
     * starting a second request; both response callbacks clear it except the errno 5451 path,
     * which finishes the activity.
     */
    boolean loading;
    FansMembersListHeadView headView;
    FansMembersAdapter adapter;
    FansMembersListBottomView bottomView;
    /**
     * clubInfo, myInfo and colonelInfo hold the values from the latest successful page; a non-null
     * colonelInfo makes showColonelConfirm ask before setting a leader.
     */
    ClubInfo clubInfo;
    MemberInfo myInfo;
    MemberInfo colonelInfo;
    /**
     * Compared with the current user id on each response; when they match, the viewer is the
     * anchor and the bottom self row stays hidden.
     */
    String anchorUid;
    private String clubId;
    private String clubName;
    View bottomLayout;
    private String clubUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_members_list_activity);
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Extras that are missing stay null and are passed unchanged to the adapter and
                // the list request.
                anchorUid = intent.getStringExtra("anchor_uid");
                clubId = intent.getStringExtra("club_id");
                clubName = intent.getStringExtra("club_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        LivingLog.e("fansrank", "进入成员列表---liveUserId==" + anchorUid + "     fangId=" + clubId + "    fangName=" + clubName + "   myUserid=" + UserUtils.getUserId());
        initViews();
    }

    private void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.titleView.setText(StringUtils.getString(R.string.fans_members_title, new Object[0]));
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        topBar.rightButton.setVisibility(View.GONE);
        emptyView = (ViewEmpty) findViewById(R.id.downpull_empty_view);
        bottomLayout = findViewById(R.id.fans_group_list_view_bottom_layout);
        bottomView = (FansMembersListBottomView) findViewById(R.id.member_bottom_view);
        emptyView.setEmptyText(StringUtils.getString(R.string.fans_members_empty, new Object[0]));
        loadingView = findViewById(R.id.fans_club_list_view_load_view);
        errorView = findViewById(R.id.fans_club_list_view_error_view);
        findViewById(R.id.pk_earlier_btn).setOnClickListener(this);
        membersList = (FansGroupListView) findViewById(R.id.fans_member_list_view);
        // Header pull-refresh starts disabled and the footer is forced visible in a no-more state;
        // the first response turns header refresh on and sets no-more from the server flag.
        membersList.setHeaderRefreshEnable(false);
        membersList.setFooterRefreshEnable(true);
        membersList.setNoMoreData(true);
        membersList.setFooterText("");
        membersList.setFooterForceShow(true);
        membersList.setHeaderTextEnabled(false);
        membersList.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void headerRefresh() {
                loadMembers(true);
            }

            @Override
            public void footerRefresh() {
                loadMembers(false);
            }
        });
        // The head view carries the leader row and the tip line, and it is added as a list header
        // so it scrolls together with the members.
        headView = new FansMembersListHeadView(this, this);
        membersList.addHeaderView(headView.getView());
        adapter = new FansMembersAdapter(this, anchorUid, clubId, this);
        membersList.setAdapter(adapter);
        // The first load goes through the refresh path, so it starts at offset 0.
        loadMembers(true);
    }

    public void refresh() {
        loadMembers(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The retry button on the error pane restarts loading from the first page.
        if(id == R.id.pk_earlier_btn) {
            refresh();
        }
    }

    /**
     * isRefresh true restarts at offset 0 and replaces the adapter data, while false appends the
     * next page and runs only while hasMore is set. When offline it shows a toast, shows the error
     * pane only if nothing is listed yet, disables footer loading and puts a network-unavailable
     * message in the footer.
     */
    private void loadMembers(final boolean isRefresh) {
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(
                    BaseApplication.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            if (adapter.getCount() == 0) {
                showErrorState();
            }
            membersList.setLoadingDisabled(true);
            membersList.stopLoadMore();
            membersList.setFooterStatus(StringUtils.getString(R.string.text_network_unavailable, new Object[0]));
            return;
        }
        membersList.setLoadingDisabled(false);
        // The footer spinner follows the hasMore value from the previous response and is shown
        // before the refresh or append decision is made.
        if (hasMore) {
            membersList.showFooterLoading();
        }
        if (isRefresh) {
            offset = 0;
        } else {
            if (!hasMore) {
                return;
            }
        }
        // Only one list request runs at a time; a call made while loading returns without sending
        // anything, even after a refresh has reset offset above.
        if (loading) {
            return;
        }
        loading = true;
        // The full-screen loading pane appears only while the list is empty; later pages load
        // behind the footer.
        if (adapter.getCount() == 0) {
            showLoadingState();
        }
        LivingLog.e("fansrank", "开始加载");
        final JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (isFinishing()) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + jsonObject.toString());
                FansMemberListBean bean = parseMemberList(jsonObject);
                int count = 0;
                boolean hasColonelInfo = false;
                if (bean != null) {
                    // The server's offset becomes the cursor for the next request as returned; it
                    // is not computed from the page size.
                    offset = bean.offset;
                    hasMore = bean.more;
                    clubInfo = bean.club;
                    myInfo = bean.my;
                    colonelInfo = bean.colonel;
                    LivingLog.e("fansrank", "offset====" + offset + "    isMore====" + hasMore);
                    // The anchor never sees the bottom self row. Other viewers see it only when
                    // both their own member entry, with user_info, and the club info came back.
                    if (UserUtils.getUserId().equals(anchorUid)) {
                        bottomView.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.GONE);
                    } else {
                        if (myInfo != null && myInfo.user_info != null) {
                            if (clubInfo != null) {
                                bottomView.setVisibility(View.VISIBLE);
                                bottomView.bind(myInfo, clubInfo);
                                bottomLayout.setVisibility(View.VISIBLE);
                            } else {
                                bottomView.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                            }
                        } else {
                            bottomView.setVisibility(View.GONE);
                            bottomLayout.setVisibility(View.GONE);
                        }
                    }
                    // The leader row needs both colonel user_info and club info; when shown,
                    // hasColonelInfo keeps the empty pane away even if there are zero members.
                    if (colonelInfo != null && colonelInfo.user_info != null) {
                        if (clubInfo != null) {
                            hasColonelInfo = true;
                            headView.setColonelVisibility(View.VISIBLE);
                            headView.bind(colonelInfo, clubInfo);
                        } else {
                            headView.setColonelVisibility(View.GONE);
                        }
                    } else {
                        headView.setColonelVisibility(View.GONE);
                    }
                    // count is the size of this page only, and it is used below to decide whether
                    // to chain the next request.
                    count = bean.list == null ? 0 : bean.list.size();
                    showMembers(bean.list, isRefresh, colonelInfo);
                } else {
                    hasMore = false;
                }
                //没有成员也没有团长时显示空白
                if (adapter.getCount() == 0 && !hasColonelInfo) {
                    showEmptyState();
                } else {
                    showListState();
                }
                if (adapter.getCount() > 0) {
                    headView.setTipVisible(true);
                } else {
                    headView.setTipVisible(false);
                }
                if (hasMore) {
                    membersList.setNoMoreData(false);
                } else {
                    membersList.setNoMoreData(true);
                    membersList.setFooterText(StringUtils.getString(R.string.fans_members_no_more, new Object[0]));
                }
                membersList.setHeaderRefreshEnable(true);
                // loading is cleared before the possible chained call below, otherwise the loading
                // guard in loadMembers would drop it.
                loading = false;
                membersList.stopLoadMore();
                membersList.stopRefresh(true);
                // Example: the server returns 10 members with more true, so count 10 is under 25
                // and loadMembers(false) immediately asks for the next page at the new offset. A
                // page of 25 or more waits for the user to pull the footer.
                if (hasMore && count < 25) {
                    //返回不足25条且还有更多时，继续加载下一页
                    loadMembers(false);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, JSONObject obj) {
                if (isFinishing()) {
                    return;
                }
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), errorMsg);
                }
                if (errno == 5451) {
                    finish();
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errorMsg);
                loading = false;
                membersList.stopLoadMore();
                membersList.setFooterStatus(StringUtils.getString(R.string.text_network_unavailable, new Object[0]));
                membersList.stopRefresh(false);
                if (adapter.getCount() == 0) {
                    showErrorState();
                } else {
                    showListState();
                }
            }
        };
        // The request uses the current offset, which is 0 on refresh and the server cursor from
        // the previous page otherwise.
        FansGroupManager.getInstance().getMemberList(anchorUid, clubId, offset, listener);
    }

    /**
     * The boolean passed to setData tells the adapter which case applies; only a refresh also
     * scrolls back to the top.
     */
    private void showMembers(ArrayList<MemberInfo> list, boolean isRefresh, MemberInfo colonelInfo) {
        if (isRefresh) {
            adapter.setData(list, true, clubInfo, colonelInfo);
            membersList.setSelection(0);
        } else {
            adapter.setData(list, false, clubInfo, colonelInfo);
        }
    }

    /**
     * Deserialises the response's data object into a FansMemberListBean. It returns null when the
     * response or its data object is missing or when parsing throws, and onResponse then sets
     * hasMore to false.
     */
    public static FansMemberListBean parseMemberList(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                return JSONUtils.fromJson(FansMemberListBean.class, dataObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * offset is the paging cursor and hasMore the more-pages flag; both are overwritten by each
     * parsed response, and offset is also reset to 0 on refresh.
     */
    int offset = 0;
    boolean hasMore = false;

    /**
     * Each of the four pane helpers leaves exactly one of list, error, empty and loading visible.
     */
    final void showListState() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        membersList.setVisibility(View.VISIBLE);
    }

    final void showErrorState() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    final void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        emptyView.setVisibility(View.GONE);
        membersList.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancelLeader(final String clubId, final String uid) {
        //取消团长
        showConfirmDialog(StringUtils.getString(R.string.fans_group_cancel_leader, new Object[0]), clubId, uid);
    }

    /**
     * Setting a leader asks for confirmation only when one already exists, whereas cancelling and
     * kicking always show a dialog first.
     */
    @Override
    public void onSetLeader(final String clubId, final String uid, String level) {
        //设置团长
        showColonelConfirm(StringUtils.getString(R.string.fans_group_set_leader, new Object[0]), clubId, uid, level);
    }

    @Override
    public void onKickMember(final String clubId, final String uid, String level) {
        //踢出成员
        showRemoveDialog(StringUtils.getString(R.string.fans_group_kick_member, new Object[0]), clubId, uid, level);
    }

    /**
     * colonelInfo comes from the last loaded page; when it is null, setColonel runs at once with
     * no dialog. Cancel in the dialog does nothing.
     */
    private void showColonelConfirm(String s, final String clubId, final String uid, final String level) {
        if (colonelInfo != null) {
            //已经有团长
            CustomDialogNew dialog = new CustomDialogNew(this);
            dialog.setContent(s);
            dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onClickCancel() {

                }

                @Override
                public void onCLickOk() {
                    setColonel(clubId, uid, level);
                }

                @Override
                public void Trigger(Object o) {

                }
            });
            dialog.show();
        } else {
            setColonel(clubId, uid, level);
        }
    }

    /**
     * Sends the leader change through FansGroupManager.setColonel. Success needs errno 0 inside
     * the response's data object, read by parseBaseBean; it then shows a toast and reloads from
     * offset 0. A response without data shows nothing.
     */
    final void setColonel(String clubId, String uid, String level) {
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(
                    BaseApplication.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }
        final JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Responses can arrive after the activity is gone, so both callbacks return early
                // and never touch views or toasts.
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + jsonObject.toString());
                BaseBean bean = parseBaseBean(jsonObject);
                if (bean != null && bean.errno == 0) {
                    LivingLog.d("fansrank", "设置团长成功");
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.fans_group_set_leader_success, new Object[0]));
                    loadMembers(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, JSONObject obj) {
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errorMsg);
                // The server's message is preferred; when it is empty, a generic
                // server-unavailable text is shown.
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), errorMsg);
                } else {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.text_server_unavailable, new Object[0]));
                }
            }
        };
        FansGroupManager.getInstance().setColonel(clubId, uid, level, listener);
    }

    /**
     * Same pattern as parseMemberList, but it reads only BaseBean fields such as errno from the
     * data object; it returns null on a missing response, missing data or a parse exception.
     */
    public static BaseBean parseBaseBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                return JSONUtils.fromJson(BaseBean.class, dataObj.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Confirming here calls cancelColonel with level "0" for the member that was passed in.
     */
    public void showConfirmDialog(String s, final String clubId, final String uid) {
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(s);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                cancelColonel(clubId, uid, "0");
            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    /**
     * Sends the same FansGroupManager.setColonel request as setColonel, with the level that
     * showConfirmDialog passes as "0"; only the success toast differs.
     */
    final void cancelColonel(String clubId, String uid, String level) {
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(
                    BaseApplication.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }
        final JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + jsonObject.toString());
                BaseBean bean = parseBaseBean(jsonObject);
                if (bean != null && bean.errno == 0) {
                    LivingLog.d("fansrank", "取消团长成功");
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.fans_group_cancel_leader_success, new Object[0]));
                    loadMembers(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, JSONObject obj) {
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errorMsg);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), errorMsg);
                } else {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.text_server_unavailable, new Object[0]));
                }
            }
        };
        FansGroupManager.getInstance().setColonel(clubId, uid, level, listener);
    }

    /**
     * Kicking always asks first; the level is passed through unchanged to removeMember.
     */
    public void showRemoveDialog(String s, final String clubId, final String uid, final String level) {
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(s);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                removeMember(clubId, uid, level);
            }

            @Override
            public void Trigger(Object o) {

            }
        });
        dialog.show();
    }

    /**
     * Calls FansGroupManager.kickMember. A data errno of 0 shows the kick toast and reloads from
     * offset 0, following the same success and failure handling as setColonel.
     */
    final void removeMember(String clubId, String uid, String level) {
        if (!HttpUtils.isNetworkAvailable(BaseApplication.getContext())) {
            ToastUtils.showToast(
                    BaseApplication.getContext(), ImConst.NET_UNAVAILABLE_TIP);
            return;
        }
        final JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "onSuccess: " + jsonObject.toString());
                BaseBean bean = parseBaseBean(jsonObject);
                if (bean != null && bean.errno == 0) {
                    LivingLog.d("fansrank", "删除成员成功");
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.fans_group_kick_member_success, new Object[0]));
                    loadMembers(true);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errorMsg, JSONObject obj) {
                if (Utils.isActivityDestroyed(FansMembersListActivity.this)) {
                    return;
                }
                LivingLog.e("fansrank", "errormessage: " + errorMsg);
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), errorMsg);
                } else {
                    ToastUtils.showToast(
                            BaseApplication.getContext(), StringUtils.getString(R.string.text_server_unavailable, new Object[0]));
                }
            }
        };
        FansGroupManager.getInstance().kickMember(clubId, uid, level, listener);
    }

    @Override
    protected void onDestroy() {
        // If no page ever loaded, a ClubInfo holding only the club_id from the intent is built so
        // that the posted event still carries the club id. The event is posted before
        // super.onDestroy.
        FansGroupEventBean bean = new FansGroupEventBean(4);
        if (clubInfo == null) {
            clubInfo = new ClubInfo();
            clubInfo.club_id = clubId;
        }
        bean.mClubInfo = clubInfo;
        EventBusManager.getInstance().getEventBus().post(bean);
        super.onDestroy();
    }
}

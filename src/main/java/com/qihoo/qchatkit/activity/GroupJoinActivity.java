/*
 * Group invitation landing page. It reads the group id, request ids and a parcelable page bean
 * from the launching intent, and finishes at once if the bean is missing. Otherwise it fills in
 * the avatar, name, notice, member count, a horizontal member strip cut to what fits across the
 * screen, and a history list that a CountDownWorker grows one message per callback. The join
 * button calls GroupUtils.inviteJoin under a loading dialog, and the callbacks either open the
 * group chat or show a toast. onDestroy closes the dialog and stops the worker.
 */
package com.qihoo.qchatkit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupJoinHistoryMessagesAdapter;
import com.qihoo.qchatkit.adapter.GroupJoinMembersAdapter;
import com.qihoo.qchatkit.bean.GroupJoinPageBean;
import com.qihoo.qchatkit.bean.GroupJoinResultBean;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.CountDownWorker;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.ScrollSpeedLinearLayoutManger;

import java.util.ArrayList;

/**
 *  群邀请落地页
 */
public class GroupJoinActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "GroupJoinActivity";

    /**
     * Error number compared in onFailure; when it matches, the user is sent to the group chat
     * instead of seeing an error toast.
     */
    public static final int ERRNO_IN_GROUP = 3105;
    /**
     * Intent extra keys, also read by GroupJoinInviterActivity.
     */
    public static final String KEY_USERID = "userId";
    public static final String KEY_TRACEID = "traceId";
    public static final String KEY_INVITEID = "inviteId";
    public static final String KEY_INVITE_UID = "inviteUid";
    public static final String KEY_JOIN_PAGE_DATA = "key_join_page_data";

    /**
     * Created on first use in showToastDialog and reused after that; dismissDialog closes it only
     * while it is showing.
     */
    private ToastDialog toastDialog;

    private ImageView img_group_avatar;
    private TextView tv_group_name;
    private TextView tv_notice;
    private TextView tv_members_count;
    private RecyclerView rv_latest_messages;

    /**
     * Filled from the intent in onCreate and passed unchanged to GroupUtils.inviteJoin on join.
     */
    private long mGroupId;
    private String mTraceId = "";
    private String mUserId;
    private String mInviteId = "";
    private String mInviteUid = "";

    /**
     * Page bean from the intent; onCreate finishes the activity when it is null, so the rest of
     * the page can assume it is present.
     */
    private GroupJoinPageBean mData = null;

    private CountDownWorker mCountDownWorker;
    private GroupJoinMembersAdapter mMembersAdapter;
    private GroupJoinHistoryMessagesAdapter mMessagesAdapter;

    /**
     * Field initializers run when the activity is constructed, before onCreate, so they use the
     * application context rather than this activity.
     */
    private final int mMembersSidePadding = DisplayUtils.getDimensionPixelSize(AppEnvLite.getApplication(), R.dimen.group_join_sidepadding);
    /**
     * Horizontal space of one member item: its height dimension plus the gap, which
     * setGroupMembers divides into the usable screen width.
     */
    private final int mMembersItemWidth = DisplayUtils.getDimensionPixelSize(AppEnvLite.getApplication(), R.dimen.group_join_member_height) + DisplayUtils.getDimensionPixelSize(AppEnvLite.getApplication(), R.dimen.group_join_member_gap);
    /**
     * Set once the worker has been stopped, so stopHistoryMessagesScrollUp calls stop at most
     * once.
     */
    private boolean mIsHistoryMessagesScrollStopped = false;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);

        Intent args = getIntent();
        if (null != args) {
            // A missing "chat_id" extra leaves the group id at 0.
            mGroupId = args.getLongExtra("chat_id", 0);
            mTraceId = args.getStringExtra(KEY_TRACEID);
            mUserId = args.getStringExtra(KEY_USERID);
            mInviteId = args.getStringExtra(KEY_INVITEID);
            mInviteUid = args.getStringExtra(KEY_INVITE_UID);

            mData = (GroupJoinPageBean) args.getParcelableExtra(KEY_JOIN_PAGE_DATA);
        }

        // Without page data nothing can be shown, so the page closes before any view is bound.
        if (null == mData) {
            finish();
            return;
        }

        findViewById(R.id.back_lin).setOnClickListener(this);
        findViewById(R.id.button_refresh).setOnClickListener(this);
        findViewById(R.id.btn_join_group).setOnClickListener(this);

        img_group_avatar = (ImageView) findViewById(R.id.img_group_avatar);
        tv_group_name = (TextView) findViewById(R.id.tv_group_name);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        tv_members_count = (TextView) findViewById(R.id.tv_members_count);
        RecyclerView rv_members = (RecyclerView) findViewById(R.id.rv_members);
        rv_members.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        int itemGap = DisplayUtils.getDimensionPixelSize(this, R.dimen.group_join_member_gap);
        rv_members.addItemDecoration(new GridItemDecoration(0, itemGap, 0, 0));
        mMembersAdapter = new GroupJoinMembersAdapter();
        rv_members.setAdapter(mMembersAdapter);
        rv_latest_messages = (RecyclerView) findViewById(R.id.rv_latest_messages);
        ScrollSpeedLinearLayoutManger layoutManager = new ScrollSpeedLinearLayoutManger(this, LinearLayoutManager.VERTICAL, false);
        rv_latest_messages.setLayoutManager(layoutManager);
        rv_latest_messages.addItemDecoration(new GridItemDecoration(0, 0, 0, DisplayUtils.getDimensionPixelSize(this, R.dimen.group_join_member_gap)));
        layoutManager.setSpeedSlow();
        // Stacking from the end keeps the rows pinned to the bottom of the list, so newly appended
        // messages appear at the bottom.
        layoutManager.setStackFromEnd(true);
        mMessagesAdapter = new GroupJoinHistoryMessagesAdapter();
        rv_latest_messages.setAdapter(mMessagesAdapter);

        // Runs after both adapters exist, because setGroupMembers and setHistoryMessages return
        // early when their adapter is null.
        setData(mData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Stops the worker so it makes no more adapter or scroll calls after the page is gone.
        stopHistoryMessagesScrollUp();
    }

    private void dismissDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    private boolean isLord() {
        if (null == mData) {
            return false;
        }

        String myUid = UserUtilsLite.getUserId();
        // TextUtils.equals is null-safe, and two null ids also count as equal.
        return TextUtils.equals(mData.owner, myUid);
    }

    private boolean isIn() {
        if (null == mData) {
            return false;
        }

        return mData.in;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_lin) {
            dismissDialog();
            GlobalUtils.finishActivity(GroupJoinActivity.this);
        } else if (id == R.id.btn_join_group) {
            doJoinGroup(mGroupId, mUserId, mInviteId, mTraceId);
        }
    }

    /**
     * The loading dialog is shown only when the request is actually sent; the no-network branch
     * returns before that.
     */
    private void doJoinGroup(final long groupId, String userId, String inviteId, String traceId) {
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToast(this, R.string.network_unavailable);
            return;
        }

        GroupUtils.inviteJoin(groupId, userId, inviteId, traceId, new ModelRequestListener<GroupJoinResultBean>() {
            @Override
            public void onAsyncResponse(GroupJoinResultBean groupJoinResultBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, GroupJoinResultBean result) {
                // The request can finish after the page has closed, so UI work is skipped once the
                // inherited onDestroy flag is set or the activity is finishing.
                if (onDestroy || isFinishing()) {
                    return;
                }

                dismissDialog();

                if (errno == ERRNO_IN_GROUP) {
                    // 已经在群里了，则跳转到
                    GroupUtils.gotoGroupChatActivity(GroupJoinActivity.this, mGroupId);
                } else {
                    // Uses the server message when it has one, and the local failure string
                    // otherwise.
                    String errmsg = TextUtils.isEmpty(msg) ? StringUtilsLite.getString(R.string.group_join_failure) : msg;
                    ToastUtils.showToast(GroupJoinActivity.this, errmsg);
                }
            }

            @Override
            public void onResponse(GroupJoinResultBean data) {
                if (onDestroy || isFinishing()) {
                    return;
                }

                dismissDialog();

                // join_check 2, owning the group or already being a member all lead straight to
                // chat, and join_check 1 shows the needs-approval toast. Any other value only
                // dismisses the dialog.
                if (data.join_check == 2 || isLord()|| isIn()) {
                    // 直接回到群的聊天页
                    GroupUtils.gotoGroupChatActivity(GroupJoinActivity.this, mGroupId);

                } else if (data.join_check == 1) {
                    // 已发出审核，提示用户
                    ToastUtils.showToast(GroupJoinActivity.this, StringUtilsLite.getString(R.string.group_join_need_manager));
                }
            }
        });

        showToastDialog();
    }

    private void setData(GroupJoinPageBean data) {
        this.mData = data;

        // showNormal also dismisses any loading dialog and hides the no-network panel.
        showNormal();

        ImageUtils.showAvator(data.avatar, img_group_avatar);
        tv_group_name.setText(data.gname);
        String notice = TextUtils.isEmpty(data.notice) ? StringUtilsLite.getString(R.string.group_notice_empty) : data.notice;
        tv_notice.setText(notice);
        // The count is passed as a single "total/limit" argument, for example 12 and 500 give
        // "12/500".
        tv_members_count.setText(StringUtilsLite.getString(R.string.group_members_count, data.total + "/" + data.mem_limit));
        setGroupMembers(data.members);
        setHistoryMessages(data.history_message);
    }

    private void setGroupMembers(ArrayList<String> members) {
        if (null == mMembersAdapter) {
            return;
        }

        // A null or empty list leaves the adapter untouched.
        int size = null == members ? 0 : members.size();
        if (size <= 0) {
            return;
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Integer division gives how many whole items fit. For example, a width of 1080 with side
        // padding 30 and item width 120 gives (1080 - 60) / 120 = 8.
        int maxCount = (screenWidth - mMembersSidePadding * 2) / mMembersItemWidth;

        if (size > maxCount) {
            // subList is a view backed by the original members list and is never larger than
            // maxCount.
            mMembersAdapter.setData(members.subList(0, maxCount));
        } else {
            mMembersAdapter.setData(members);
        }
    }

    private void setHistoryMessages(final ArrayList<String> messages) {
        int size = null == messages ? 0 : messages.size();
        // With no messages, the section and the gap above it are hidden, and no worker is created.
        if (null == mMessagesAdapter || size <= 0) {
            findViewById(R.id.item_gap_3).setVisibility(View.GONE);
            findViewById(R.id.group_latest_messages).setVisibility(View.GONE);
            return;
        }

        final ArrayList<String> firstShowMessages = new ArrayList<>();
        // Two empty strings come before the first message, so the first list has three rows. Its
        // size becomes the offset used when scrolling to appended rows.
        firstShowMessages.add("");
        firstShowMessages.add("");
        // remove(0) takes the first message out of the caller's list, so the worker's index 0 is
        // the second history message. For example, 5 messages leave 4 to append.
        firstShowMessages.add(messages.remove(0));
        mMessagesAdapter.setData(firstShowMessages);

        startHistoryMessagesScrollUp(messages, firstShowMessages.size());
    }

    private void startHistoryMessagesScrollUp(final ArrayList<String> messages, final int firstShowSize) {
        // The worker is built only once, and its listener keeps the messages list and
        // firstShowSize from that first call.
        if (null == mCountDownWorker) {
            mCountDownWorker = new CountDownWorker(new CountDownWorker.CountDownListener() {
                private int mCount = 0;

                @Override
                public void onCountDown(int millisUntilFinished) {
                    mMessagesAdapter.addItem(messages.get(mCount));
                    mCount++;
                    // After the nth append the list holds firstShowSize + n rows, and the scroll
                    // goes to the last one. For example, the first append with offset 3 scrolls to
                    // index 3.
                    rv_latest_messages.smoothScrollToPosition(mCount -1 + firstShowSize);
                }

                @Override
                public void onCountDownOver() {

                }
            });
        }

        // The remaining message count is passed to start as the count, with 1000 as the interval
        // argument.
        mCountDownWorker.start(messages.size(), 1000);
    }

    private void stopHistoryMessagesScrollUp() {
        if (mIsHistoryMessagesScrollStopped) {
            return;
        }

        // The worker stays null when there were no history messages, so there is nothing to stop.
        if (null == mCountDownWorker) {
            return;
        }

        mCountDownWorker.stop();
        mIsHistoryMessagesScrollStopped = true;
    }

    /**
     * 显示加载中 view
     */
    private void showLoading() {
        showToastDialog();

        // Hides the content, back button and join button while the dialog shows, and keeps the
        // no-network panel hidden.
        findViewById(R.id.sv_content).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_lin).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_join_group).setVisibility(View.INVISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.GONE);
    }

    /**
     * 显示加载失败 view
     */
    private void showLoadingError() {
        // Shows only the no-network panel, with the content and both buttons hidden.
        findViewById(R.id.sv_content).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_lin).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_join_group).setVisibility(View.INVISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.VISIBLE);
    }
    /**
     * 显示正常的 view
     */
    private void showNormal() {
        dismissDialog();

        findViewById(R.id.sv_content).setVisibility(View.VISIBLE);
        findViewById(R.id.back_lin).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_join_group).setVisibility(View.VISIBLE);
        findViewById(R.id.group_no_internet_lin).setVisibility(View.GONE);
    }

    /**
     * 显示加载对话框
     */
    private void showToastDialog() {
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, 57);
            toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
            // The loading dialog cannot be closed by touching outside it, so it stays up until a
            // callback or navigation dismisses it.
            toastDialog.setCanceledOnTouchOutside(false);
        }
        toastDialog.show();
    }
}

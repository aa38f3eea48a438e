package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupChooseMembersAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group's members ("chat_id"), sorted by pinyin, with keyword search and a letter index bar,
 * for a screen that picks members. Subclasses say which members are left out, what the title and
 * the top-right button say, and what a tap and the button do.
 */
public class GroupChooseMemberActivity extends BaseActivity implements View.OnClickListener,
        GroupChooseMembersAdapter.OnItemClickListener {

    protected long mGroupId;
    protected View title_right_rel;
    protected TextView txt_right;
    protected GroupChooseMembersAdapter mMembersAdapter;

    private View search_container;
    private View empty_status;
    private View error_status;
    private ClearEditText edit_search_keyword;
    private RecyclerView rv_group_members;
    private LinearLayoutManager membersLayoutMgr;
    private TouchIndexView touch_index_bar;
    private TextView tv_touch_index;
    private ToastDialog toastDialog;
    /** The whole loaded list; a search shows part of it. */
    private List<QHGroupMember> mGroupMembers;
    /** Index letter ("A".."Z", "#") to the position of its first member in the sorted list. */
    private Map<String, Integer> indexMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_group_member);
        mGroupId = getIntent().getLongExtra("chat_id", 0);

        findViewById(R.id.back_lin).setOnClickListener(this);
        Tools.setTitleContent(this, (TextView) findViewById(R.id.txt_title), getTitleStr());
        title_right_rel = findViewById(R.id.title_right_rel);
        title_right_rel.setOnClickListener(this);
        txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(getRightText());

        search_container = findViewById(R.id.search_container);
        edit_search_keyword = (ClearEditText) findViewById(R.id.edit_search_keyword);
        edit_search_keyword.addTextChangedListener(keywordTextChangedListener);

        rv_group_members = (RecyclerView) findViewById(R.id.rv_group_members);
        membersLayoutMgr = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_group_members.setLayoutManager(membersLayoutMgr);
        mMembersAdapter = new GroupChooseMembersAdapter();
        mMembersAdapter.setOnItemClickListener(this);
        rv_group_members.setAdapter(mMembersAdapter);

        touch_index_bar = (TouchIndexView) findViewById(R.id.touch_index_bar);
        touch_index_bar.setIndexes(GroupUtils.generateTouchIndexData());
        touch_index_bar.setOnTouchLetterListener(mOnTouchLetterListener);
        tv_touch_index = (TextView) findViewById(R.id.tv_touch_index);

        empty_status = findViewById(R.id.empty_status);
        ((ImageView) findViewById(R.id.img_search_nothing)).setImageResource(com.bralefen.baseui.R.drawable.a4);
        ((TextView) findViewById(R.id.tv_search_nothing)).setText(getEmptyText());
        error_status = findViewById(R.id.error_status);
        findViewById(R.id.button_refresh).setOnClickListener(this);

        refreshTitle();
        getGroupMembers();
    }

    protected String getTitleStr() {
        return StringUtilsLite.getString(R.string.group_add_gift_receiver);
    }

    protected String getRightText() {
        return StringUtilsLite.getString(R.string.finish);
    }

    protected String getEmptyText() {
        return StringUtilsLite.getString(R.string.group_banned_set_empty);
    }

    /** By default only the signed-in user is left out. */
    protected boolean shouldBeFiltered(QHGroupMember member) {
        return TextUtils.equals(UserUtilsLite.getUserId(), String.valueOf(member.getUserId()));
    }

    protected boolean canShowLoading() {
        return true;
    }

    /** Called with each newly loaded list before it is shown. */
    protected void refreshSelection(List<QHGroupMember> list) {
    }

    /** Enables the top-right button; subclasses decide when. */
    protected void refreshTitle() {
    }

    protected void onTopRightClicked() {
    }

    @Override
    public void onItemClicked(QHGroupMember member) {
    }

    /** Matches by user id, so members of a freshly loaded list match an earlier choice. */
    protected boolean isMemberInList(QHGroupMember mem, List<QHGroupMember> list) {
        if (mem == null || list == null) {
            return false;
        }
        for (QHGroupMember m : list) {
            if (m != null && m.getUserId() == mem.getUserId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_lin) {
            dismissLoading();
            Tools.finish(this);
        } else if (id == R.id.title_right_rel) {
            onTopRightClicked();
        } else if (id == R.id.button_refresh) {
            getGroupMembers();
        }
    }

    private void getGroupMembers() {
        if (!GlobalUtils.getInternetState(this)) {
            switchShowUI(SHOW_UI_ERROR);
            ToastUtils.showToastById(this, R.string.group_no_internet);
            return;
        }
        showLoading();
        QChatKitAgent.asyncGetGroupMembers(mGroupId, 0, new QChatCallback<List<QHGroupMember>>() {
            @Override
            public void onSuccess(List<QHGroupMember> data) {
                List<QHGroupMember> members = data == null ? new ArrayList<>() : new ArrayList<>(data);
                filterMembers(members);
                indexMap = GroupUtils.sortByPinyin(members);
                GlobalUtils.getHandler().post(() -> {
                    if (onDestroy) {
                        return;
                    }
                    dismissLoading();
                    refreshSelection(members);
                    switchShowUI(members.isEmpty() ? SHOW_UI_EMPTY : SHOW_UI_NORMAL);
                    mGroupMembers = members;
                    mMembersAdapter.setData(members);
                });
            }

            @Override
            public void onError(int code, String message) {
                GlobalUtils.getHandler().post(() -> {
                    if (onDestroy) {
                        return;
                    }
                    dismissLoading();
                    ToastUtils.showToast(GroupChooseMemberActivity.this, TextUtils.isEmpty(message)
                            ? StringUtilsLite.getString(R.string.request_failure_retry_again_later) : message);
                    switchShowUI(SHOW_UI_ERROR);
                });
            }
        });
    }

    private void filterMembers(List<QHGroupMember> members) {
        List<QHGroupMember> removed = new ArrayList<>();
        for (QHGroupMember member : members) {
            if (member == null || shouldBeFiltered(member)) {
                removed.add(member);
            }
        }
        members.removeAll(removed);
    }

    private final SimpleTextWatcher keywordTextChangedListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mGroupMembers == null) {
                return;
            }
            String keyword = s.toString().trim();
            if (keyword.length() > 0) {
                List<QHGroupMember> searchList = new ArrayList<>();
                for (QHGroupMember member : mGroupMembers) {
                    String name = member.getNickname();
                    if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                        searchList.add(member);
                    }
                }
                switchShowUI(searchList.isEmpty() ? SHOW_UI_EMPTY : SHOW_UI_NORMAL);
                mMembersAdapter.setData(searchList);
                mMembersAdapter.setSearchMode(true);
                touch_index_bar.setVisibility(View.GONE);
            } else {
                switchShowUI(mGroupMembers.isEmpty() ? SHOW_UI_EMPTY : SHOW_UI_NORMAL);
                mMembersAdapter.setData(mGroupMembers);
                mMembersAdapter.setSearchMode(false);
            }
            refreshTitle();
        }
    };

    private final TouchIndexView.OnTouchLetterListener mOnTouchLetterListener = new TouchIndexView.OnTouchLetterListener() {
        @Override
        public void onTouchLetterChanged(String letter, String pinyin, boolean visible) {
            tv_touch_index.setText(letter);
            if (!visible || TextUtils.isEmpty(letter)) {
                tv_touch_index.setVisibility(View.GONE);
                return;
            }
            tv_touch_index.setVisibility(View.VISIBLE);
            Integer position = indexMap.get(letter);
            if (position != null) {
                membersLayoutMgr.scrollToPositionWithOffset(position, 0);
            }
        }
    };

    private void switchShowUI(int type) {
        empty_status.setVisibility(type == SHOW_UI_EMPTY ? View.VISIBLE : View.GONE);
        error_status.setVisibility(type == SHOW_UI_ERROR ? View.VISIBLE : View.GONE);
        search_container.setVisibility(type == SHOW_UI_ERROR ? View.GONE : View.VISIBLE);
        rv_group_members.setVisibility(type == SHOW_UI_NORMAL ? View.VISIBLE : View.GONE);
        touch_index_bar.setVisibility(type == SHOW_UI_NORMAL ? View.VISIBLE : View.GONE);
    }

    private void showLoading() {
        if (!canShowLoading() || isFinishing()) {
            return;
        }
        if (toastDialog == null) {
            toastDialog = new ToastDialog(this, 57);
            toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
            toastDialog.setCanceledOnTouchOutside(false);
        }
        toastDialog.show();
    }

    private void dismissLoading() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }

    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_EMPTY = 405;
    private static final int SHOW_UI_ERROR = 406;
}

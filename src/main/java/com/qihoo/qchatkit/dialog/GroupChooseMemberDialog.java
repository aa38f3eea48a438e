/*
 * Full-screen bottom dialog that loads one group's members, drops the current user, indexes them
 * by pinyin letter and lets the user pick exactly one member, reported through
 * ChooseMemberListener. onCreate builds the views and starts getGroupMembers, which checks
 * connectivity, shows a loading overlay and requests members for mGroupId through QChatKitAgent
 * with GetGroupInfoCallback. That callback filters the list and builds indexMap on its own thread,
 * then posts to the GlobalUtils handler to prune the chosen list and show the result. The search
 * watcher and the letter index bar both work from mGroupMembers and indexMap, and a group-change
 * listener registered while attached triggers a reload. setGroupId, setTopMargin and
 * setBackgroundRes must be called before the dialog is created, because onCreate and the first
 * load read them.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.dialog.BottomShowDialog;
import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.recyclerview.GridItemDecoration;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupChooseMembersAdapter;
import com.qihoo.qchatkit.adapter.GroupChosenAdminsAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handles its own view clicks (back, blank top strip, title action, refresh, search field) and
 * member clicks from the members adapter.
 */
public class GroupChooseMemberDialog extends BottomShowDialog implements View.OnClickListener, GroupChooseMembersAdapter.OnItemClickListener {
    public static final String TAG = "GroupChooseMemberDialog";

    /**
     * Receives the single picked member just before the dialog dismisses; it is only called when a
     * listener is set and the chosen list is not empty.
     */
    public interface ChooseMemberListener {
        void onMemberChosen(QHGroupMember member);
    }

    protected View title_right_rel;
    protected TextView txt_right;
    protected GroupChooseMembersAdapter mMembersAdapter;
    private ViewGroup group_members_container;
    private TouchIndexView touch_index_bar;

    private View search_container;
    private View empty_status;
    private View error_status;
    private ClearEditText edit_search_keyword;
    /**
     * Maps an index letter to the adapter position of its first member, as returned by
     * GroupUtils.sortByPinyin; it is written in onSuccess before the handler post and read by the
     * letter listener.
     */
    private ConcurrentHashMap<String, Integer> indexMap;
    private RecyclerView rv_group_members;
    private TextView tv_touch_index;
    private View v_top_blank;

    protected long mGroupId;
    /**
     * The filtered list from the latest successful load. Search results are built from it and
     * clearing the keyword restores it; while it is null the search watcher does nothing.
     */
    private List<QHGroupMember> mGroupMembers;
    private ToastDialog toastDialog;

    private LinearLayoutManager membersLayoutMgr;
    private GroupChosenAdminsAdapter mChosenAdminsAdapter;

    private ChooseMemberListener mListener;
    /**
     * Height in pixels given to the blank strip above the content in onCreate; the default of 0
     * collapses the strip.
     */
    private int mTopMargin = 0;
    /**
     * -1 means keep the background from the layout; any other value is applied as a resource id in
     * onCreate.
     */
    private int mBackgroundRes = -1;

    public GroupChooseMemberDialog(Activity ctx) {
        super(ctx);
    }

    @Override
    protected void initDialogAttrs(Context cxt) {
        super.initDialogAttrs(cxt);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_group_member;
    }

    @Override
    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.group_members_container = (ViewGroup) findViewById(R.id.group_members_container);
        if(this.mBackgroundRes != -1) {
            this.group_members_container.setBackgroundResource(this.mBackgroundRes);
        }

        v_top_blank = (View) findViewById(R.id.v_top_blank);
        v_top_blank.setOnClickListener(this);
        // The cast needs the strip's parent to use MarginLayoutParams; a tap on the strip
        // dismisses the dialog (see onClick).
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.v_top_blank.getLayoutParams();
        lp.height = mTopMargin;
        this.v_top_blank.setLayoutParams(lp);

        TextView title = (TextView) findViewById(R.id.txt_title);
        Tools.setTitleContent(this.getOwnerActivity(), title, getTitleStr());
        this.title_right_rel = (View) findViewById(R.id.title_right_rel);
        // refreshTitle later changes only the enabled state and color of this action, never its
        // visibility, so picking normally goes through onItemClicked.
        title_right_rel.setVisibility(View.GONE);
        this.title_right_rel.setOnClickListener(this);
        this.txt_right = (TextView) findViewById(R.id.txt_right);
        txt_right.setVisibility(View.VISIBLE);
        txt_right.setText(getRightText());
        txt_right.setTextColor(txt_right.getContext().getResources().getColor(com.bralefen.resources.R.color.I));

        search_container = (View) findViewById(R.id.search_container);
        RecyclerView rv_chosen_admins = (RecyclerView) findViewById(R.id.rv_chosen_admins);
        LinearLayoutManager mgr = new LinearLayoutManager(rv_chosen_admins.getContext(), RecyclerView.HORIZONTAL, false);
        rv_chosen_admins.addItemDecoration(new GridItemDecoration(DisplayUtils.dip2px(5), 0));
        rv_chosen_admins.setLayoutManager(mgr);
        this.mChosenAdminsAdapter = new GroupChosenAdminsAdapter();
        rv_chosen_admins.setAdapter(mChosenAdminsAdapter );
        // The chosen list starts empty, so refreshTitle sees 0 items and shows the action as
        // disabled.
        List<QHGroupMember> chosenAdmins = new ArrayList<QHGroupMember>();
        mChosenAdminsAdapter.setData(chosenAdmins);

        edit_search_keyword = (ClearEditText) findViewById(R.id.edit_search_keyword);
        edit_search_keyword.setOnClickListener(this);
        TextWatcher textWatcher = keywordTextChangedListener;
        edit_search_keyword.addTextChangedListener(textWatcher);
        // The field takes focus but the cursor stays hidden, and the container is made focusable;
        // tapping the field (onClick) removes the container's focusability and shows the cursor.
        edit_search_keyword.requestFocus();
        edit_search_keyword.setCursorVisible(false);
        search_container.setFocusable(true);
        search_container.setFocusableInTouchMode(true);

        rv_group_members = (RecyclerView) findViewById(R.id.rv_group_members);
        membersLayoutMgr = new LinearLayoutManager(rv_group_members.getContext(), RecyclerView.VERTICAL, false);
        rv_group_members.setLayoutManager(membersLayoutMgr);
        this.mMembersAdapter = new GroupChooseMembersAdapter();
        mMembersAdapter.setOnItemClickListener(this);
        rv_group_members.setAdapter(mMembersAdapter);


        this.touch_index_bar = (TouchIndexView) findViewById(R.id.touch_index_bar);
        // Letters on the index bar come from GroupUtils; touching one scrolls the list through
        // indexMap once a load has succeeded.
        touch_index_bar.setIndexes(GroupUtils.generateTouchIndexData());

        touch_index_bar.setOnTouchLetterListener(mOnTouchLetterListener);
        this.tv_touch_index = (TextView) findViewById(R.id.tv_touch_index);

        empty_status = (View) findViewById(R.id.empty_status);
        ((ImageView) findViewById(R.id.img_search_nothing)).setImageResource(com.bralefen.baseui.R.drawable.a4);
        ((TextView) findViewById(R.id.tv_search_nothing)).setText(getEmptyText());

        error_status = (View) findViewById(R.id.error_status);
        findViewById(R.id.button_refresh).setOnClickListener(this);

        // First load; mGroupId must already be set, or the request is made for 0.
        this.getGroupMembers();
    }

    protected String getEmptyText() {
        return StringUtilsLite.getString(R.string.group_banned_set_empty);
    }

    protected String getTitleStr() {
        return StringUtilsLite.getString(R.string.group_add_gift_receiver);
    }

    protected String getRightText(){
        return StringUtilsLite.getString(R.string.add);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed in onDetachedFromWindow, so reloads are triggered only
        // while the dialog's window is attached.
        QChatKitAgent.registGroupInfoChangeListener(groupInfoChangeListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Closes the loading overlay and asks the window to keep the keyboard hidden; any
        // exception from the window is only printed.
        dismissDialog();
        try {
            final Window window = getWindow();
            if (window == null) {
                return;
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back button or a tap on the blank top strip: hide the keyboard, close the loading
        // overlay, then dismiss.
        if (id == R.id.back_lin || id == R.id.v_top_blank) {
            Utils.hideSoftInput(getOwnerActivity());
            dismissDialog();
            dismiss();
        } else if (id == R.id.title_right_rel) {
            onTopRightClicked();
        } else if (id == R.id.button_refresh) {
            getGroupMembers();
        } else if (id == R.id.edit_search_keyword) {
            // The first tap on the search field hands focus from the container to the field and
            // puts the cursor after the existing text.
            search_container.setFocusable(false);
            search_container.setFocusableInTouchMode(false);
            edit_search_keyword.requestFocus();
            edit_search_keyword.setCursorVisible(true);
            edit_search_keyword.setSelection(edit_search_keyword.getText().length());
        }
    }

    /**
     * 获取群所有成员
     */
    private void getGroupMembers() {
        // The chosen list is cleared before every load, so the title action is disabled until a
        // member is picked from the new data.
        if (mChosenAdminsAdapter != null) {
            mChosenAdminsAdapter.clear();
            refreshTitle();
        }
        // Without a connection the error state with its refresh button is shown and no request is
        // made.
        if (!GlobalUtils.getInternetState(AppEnvLite.getContext())) {
            switchShowUI(SHOW_UI_TWO);
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.group_no_internet);
            return;
        }
        showToastDialog();
        QChatKitAgent.asyncGetGroupMembers(mGroupId, 0, new GetGroupInfoCallback());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        QChatKitAgent.unregistGroupInfoChangeListener(groupInfoChangeListener);
    }

    /**
     * onSuccess does the list work on whatever thread delivers it and posts only the view updates
     * to the handler; onError likewise posts onFailure.
     */
    private class GetGroupInfoCallback extends QChatCallback<List<QHGroupMember>> {

        @Override
        public void onSuccess(List<QHGroupMember> data) {
            // indexMap is built after filtering, from the same list later handed to the adapter,
            // so its positions refer to the filtered list.
            filterMembers(data); // sync call
            sortMembersByPinyin(data);

            GlobalUtils.getHandler().post(() -> {
                // Runs before onResponse, so the chosen list is pruned to members still present
                // before the new list is shown.
                refreshSelection(data);
                onResponse(data);
            });
        }

        @Override
        public void onError(int code, String message) {
            GlobalUtils.getHandler().post(() -> onFailure(message));
        }

        private void onResponse(List<QHGroupMember> data) {
            // The dialog may have been dismissed while the request was running; in that case the
            // views are left as they are.
            if (!isShowing()) {
                return;
            }
            dismissDialog();
            // Empty or null data shows the empty state with the search bar hidden, since there is
            // nothing to search; mGroupMembers still takes the value, so a null result disables
            // search.
            if (data == null || data.size() <= 0) {
                switchShowUI(SHOW_UI_ONE, false);
            } else {
                switchShowUI(SHOW_UI_NORMAL);
            }

            mGroupMembers = data;
            mMembersAdapter.setData(data);
        }

        private void onFailure(String message) {
            if (!isShowing()) {
                return;
            }
            dismissDialog();
            refreshTitle();

            // A blank error message is replaced by a generic retry text; the error state's refresh
            // button calls getGroupMembers again.
            if (TextUtils.isEmpty(message)) {
                message = StringUtilsLite.getString(R.string.request_failure_retry_again_later);
            }
            ToastUtils.showToast(AppEnvLite.getContext(), message);

            switchShowUI(SHOW_UI_TWO);
        }
    }

    /**
     * 结果二次检查过滤
     */
    private synchronized void filterMembers(List<QHGroupMember> memberList) {
        // Matches are collected first and removed afterwards, because removing while iterating
        // with for-each would throw ConcurrentModificationException. Null entries are skipped and
        // stay in the list.
        if (memberList == null || memberList.size() <= 0) {
            return;
        }
        List<QHGroupMember> removeList = new ArrayList<>();
        for (QHGroupMember member : memberList) {
            if (member == null) {
                continue;
            }
            if (shouldBeFiltered(member)) {
                removeList.add(member);
            }
        }
        memberList.removeAll(removeList);
    }

    /**
     * By default only the current user is excluded, comparing ids as strings: a member id 12345
     * becomes "12345" and is removed when the logged-in user id is "12345". Subclasses can widen
     * this.
     */
    protected boolean shouldBeFiltered(QHGroupMember member) {
        String curUserId = UserUtilsLite.getUserId();
        String userId = String.valueOf(member.getUserId());
        return TextUtils.equals(curUserId, userId);
    }

    /**
     * 按拼音排序
     */
    private synchronized void sortMembersByPinyin(List<QHGroupMember> memberList) {
        // For null or empty input indexMap keeps its value from the previous load.
        if (memberList == null || memberList.size() <= 0) {
            return;
        }
        indexMap = GroupUtils.sortByPinyin(memberList);
    }

    /**
     * A non-empty keyword keeps members whose nickname contains it as a case-sensitive substring:
     * "an" matches "Dan" but not "ANNA". The index bar is hidden while searching, because indexMap
     * positions refer to the full list.
     */
    private final SimpleTextWatcher keywordTextChangedListener = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mGroupMembers == null) {
                return;
            }
            if (s.length() > 0) {
                // Keeps the cursor at the end as text changes.
                edit_search_keyword.setSelection(s.length());

                // Trimming means a keyword of only spaces becomes "", which every non-empty
                // nickname contains, so all named members are listed.
                String keyword = edit_search_keyword.getText().toString().trim();

                List<QHGroupMember> searchList = new ArrayList<>();
                for (QHGroupMember member : mGroupMembers) {
                    String name = member.getNickname();
                    if (!TextUtils.isEmpty(name) && name.contains(keyword)) {
                        searchList.add(member);
                    }
                    // This check runs after each member, so the state left after the last one
                    // reflects the whole search; if mGroupMembers is empty nothing here runs.
                    if (searchList.size() < 1) {
                        switchShowUI(SHOW_UI_ONE);
                    } else {
                        switchShowUI(SHOW_UI_NORMAL);
                        mMembersAdapter.setData(searchList);
                        mMembersAdapter.setSearchMode(true);
                    }
                }
                touch_index_bar.setVisibility(View.GONE);
            } else {
                touch_index_bar.setVisibility(View.VISIBLE);
                switchShowUI(SHOW_UI_NORMAL);
                mMembersAdapter.setData(mGroupMembers);
                mMembersAdapter.setSearchMode(false);

            }
            // The chosen list does not change here; this re-applies the action's enabled state and
            // color.
            refreshTitle();
        }
    };

    private final TouchIndexView.OnTouchLetterListener mOnTouchLetterListener = new TouchIndexView.OnTouchLetterListener() {

        @Override
        public void onTouchLetterChanged(String letter, String pinyin, boolean visible) {
            // Bar released or no letter: hide the letter bubble.
            if (!visible || TextUtils.isEmpty(letter)) {
                tv_touch_index.setVisibility(View.GONE);
                tv_touch_index.setText(letter);
                return;
            }
            tv_touch_index.setVisibility(View.VISIBLE);
            tv_touch_index.setText(letter);

            // Letters without members show the bubble but do not scroll; otherwise the letter's
            // first member is placed at the top of the list.
            if (indexMap != null && indexMap.containsKey(letter)) {
                int position = indexMap.get(letter);
                membersLayoutMgr.scrollToPositionWithOffset(position, 0);
            }
        }
    };

    public void onResume() {
        // Only re-applies the title action state from the chosen list; it must run after onCreate,
        // which creates the views it uses.
        refreshTitle();
    }

    protected void onTopRightClicked() {
        if (mChosenAdminsAdapter == null){
            return;
        }
        if (edit_search_keyword != null){
            // Clearing the text fires the search watcher, which restores the full list and turns
            // search mode off before the dialog closes.
            edit_search_keyword.setText("");
        }

        List<QHGroupMember> chosenAdmins = mChosenAdminsAdapter.getData();
        if (chosenAdmins == null || chosenAdmins.size() <= 0) {
            return;
        }

        // Only the first chosen member is delivered; onItemClicked keeps the list at one item.
        QHGroupMember selectedMem = chosenAdmins.get(0);
        if (mListener != null) {
            mListener.onMemberChosen(selectedMem);
        }
        dismiss();
    }

    private void switchShowUI(int type) {
        // The default shows the search bar along with the state.
        switchShowUI(type, true);
    }

    /**
     * SHOW_UI_ONE shows the empty message (search bar optional), SHOW_UI_TWO shows only the error
     * view, and any other value shows the search bar, list and index bar.
     */
    private void switchShowUI(int type, boolean showSearchLayout) {
        if (type == SHOW_UI_ONE) {
            empty_status.setVisibility(View.VISIBLE);
            error_status.setVisibility(View.GONE);
            search_container.setVisibility(showSearchLayout ? View.VISIBLE : View.GONE);
            rv_group_members.setVisibility(View.GONE);
            touch_index_bar.setVisibility(View.GONE);
        } else if (type == SHOW_UI_TWO) {
            empty_status.setVisibility(View.GONE);
            error_status.setVisibility(View.VISIBLE);
            search_container.setVisibility(View.GONE);
            rv_group_members.setVisibility(View.GONE);
            touch_index_bar.setVisibility(View.GONE);
        } else {
            empty_status.setVisibility(View.GONE);
            error_status.setVisibility(View.GONE);
            search_container.setVisibility(View.VISIBLE);
            rv_group_members.setVisibility(View.VISIBLE);
            touch_index_bar.setVisibility(View.VISIBLE);
        }
    }

    private void dismissDialog() {
        // Closes only the loading overlay, not this dialog, and only when it is showing.
        if (this.toastDialog != null && this.toastDialog.isShowing()) {
            this.toastDialog.dismiss();
        }
    }

    private void showToastDialog() {
        // Subclasses can turn the loading overlay off through canShowLoading.
        if(!canShowLoading()){
            return;
        }
        Activity owner = getOwnerActivity();
        // The overlay is created once, on first use, and reused; nothing is shown when the owner
        // activity is null or finishing.
        if (owner != null && !owner.isFinishing()) {
            if (this.toastDialog == null) {
                this.toastDialog = new ToastDialog(owner, 57);
                this.toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
                this.toastDialog.setCanceledOnTouchOutside(false);
            }
            this.toastDialog.show();
        }
    }

    private void setSelectedMember(QHGroupMember selectedMem) {
        List<QHGroupMember> members = mGroupMembers;
        if (members != null && members.size() > 0) {
            for (QHGroupMember m : members) {
                // Selection is matched by reference, so the clicked member must be an element of
                // mGroupMembers: clicking B in [A, B, C] leaves only B selected.
                m.isSelected = (m == selectedMem);
            }
            mMembersAdapter.notifyDataSetChanged();
        }
    }

    protected boolean canShowLoading() {
        return true;
    }

    /**
     * Keeps only chosen members whose user id appears in the new list: chosen ids [7, 9] with a
     * new list holding only 7 leave [7]. A null or empty new list clears the selection; an empty
     * selection just refreshes the title. Because getGroupMembers clears the selection first,
     * pruning only matters for members picked while a load is running.
     */
    protected void refreshSelection(List<QHGroupMember> newList) {
        if(mChosenAdminsAdapter == null){
            return;
        }
        if(newList == null || newList.isEmpty()){
            mChosenAdminsAdapter.clear();
            refreshTitle();
            return;
        }
        if(mChosenAdminsAdapter.isEmpty()){
            refreshTitle();
            return;
        }
        List<QHGroupMember> oldList = mChosenAdminsAdapter.getData();
        List<QHGroupMember> admins = new ArrayList<QHGroupMember>();
        for(QHGroupMember oldMem : oldList){
            if(oldMem == null){
                continue;
            }
            if(isMemberInList(oldMem, newList)){
                admins.add(oldMem);
            }
        }
        mChosenAdminsAdapter.setData(admins);
        refreshTitle();
    }

    /**
     * Matches by user id, not by object identity, so fresh member objects from a reload still
     * match earlier picks.
     */
    protected boolean isMemberInList(QHGroupMember mem, List<QHGroupMember> anotherList){
        if(mem == null || anotherList == null || anotherList.isEmpty()){
            return false;
        }
        for(QHGroupMember oldMem : anotherList){
            if(oldMem == null){
                continue;
            }
            if(mem.getUserId() == oldMem.getUserId()){
                return true;
            }
        }
        return false;
    }


    protected void refreshTitle() {
        boolean enable = mChosenAdminsAdapter.getItemCount() > 0;
        title_right_rel.setEnabled(enable);
        txt_right.setTextColor(getContext().getResources().getColor(enable ? com.bralefen.resources.R.color.j0 : com.bralefen.resources.R.color.I));
    }

    @Override
    public void onItemClicked(QHGroupMember m) {
        if (m == null){
            return;
        }
        // A click makes the clicked member the only selected and only chosen one, then
        // onTopRightClicked delivers it and dismisses at once.
        setSelectedMember(m);
        if (mChosenAdminsAdapter!= null){
            mChosenAdminsAdapter.clear();
            this.mChosenAdminsAdapter.addItem(m);
        }
        onTopRightClicked();
        refreshTitle();
    }

    /**
     * Without a listener a pick still closes the dialog but is not reported.
     */
    public void setChooseMemberListener(ChooseMemberListener listener) {
        this.mListener = listener;
    }

    public void setTopMargin(int topMargin) {
        this.mTopMargin = topMargin;
    }

    /**
     * Read only in onCreate, so it must be set before the dialog is first shown.
     */
    public void setBackgroundRes(int backgroundRes) {
        this.mBackgroundRes = backgroundRes;
    }

    /**
     * Read by every load, including the first one started from onCreate.
     */
    public void setGroupId(long groupId) {
        this.mGroupId = groupId;
    }


    /**
     * Reloads only while showing and only when the changed groups include mGroupId; the reload is
     * started through ThreadUtils.execute.
     */
    private final GroupInfoChangeListener groupInfoChangeListener = new GroupInfoChangeListener() {
        @Override
        public void onChange(HashMap<Long, QHGroup> map) {
            if (!isShowing()){
                return;
            }
            if (!GroupUtils.containsGroup(mGroupId, map)) {
                return;
            }
            ThreadUtils.execute(() -> {
                getGroupMembers();
            });
        }
    };

    /**
     * Display-state codes for switchShowUI: SHOW_UI_ONE selects the empty state, SHOW_UI_TWO the
     * error state, and SHOW_UI_NORMAL (like any other value) the list.
     */
    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_ONE = 405;
    private static final int SHOW_UI_TWO = 406;

}

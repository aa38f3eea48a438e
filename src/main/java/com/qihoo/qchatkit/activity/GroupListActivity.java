/*
 * Shows the current user's chat groups in an expandable list split into groups they own and groups
 * they joined, with a search box that filters by name. Each onResume starts an asynchronous fetch.
 * The result comes back through a callback that holds the activity weakly, is copied into
 * mAllGroupList on the UI thread and is pushed into the adapter by updateGroupList. The search
 * watcher filters mAllGroupList locally and never asks the server, so searching does nothing until
 * a fetch has returned a non-empty list. Tapping a row opens the group chat screen for that group.
 */
package com.qihoo.qchatkit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.utils.StringUtilsLite;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.utils.AppEnv;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.test.TestMsgUtils;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 群组列表界面
 */
public class GroupListActivity extends BaseFragmentActivity {

    /**
     * Full result of the last successful fetch, kept unfiltered so that clearing the search can
     * bring back every group; each fetch replaces its contents in place with clear then addAll.
     */
    private List<QHGroup> mAllGroupList = new ArrayList<>();

    /**
     * Created on the first non-empty update and reused after that; rows only exist once it has
     * been attached, so onChildClick never sees it null.
     */
    private GroupListAdapter mAdpter;

    private ExpandableListView mList;

    private ClearEditText mSearchEdit;
    /**
     * Kept so onGetGroupListSuccess can run the filter again by calling the watcher directly.
     */
    private SimpleTextWatcher mSearchWatcher;

    private LinearLayout mNoChatText;

    LinearLayout search_layout;

    private RelativeLayout mSearchNothing;


    /**
     * Handles only the back button: hides the keyboard and resets the soft input mode before
     * finishing, each step in its own try so a failure in one still lets the activity close.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_lin) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    // 在隐藏软键盘的同时，将操作模式切换回来
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                finish();
            }

        }
    };


    /**
     * Opens the chat for the tapped group; returning false reports the click as not consumed by
     * this listener.
     */
    ExpandableListView.OnChildClickListener mOnChildClick = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // The adapter maps the two-level position back to a QHGroup through its section lists,
            // so the position always refers to the data set currently attached.
            QHGroup group = mAdpter.getChild(groupPosition, childPosition);
            if (null == group) {
                return false;
            }

            HashMap<String, String> map = new HashMap<>();
            String type;
            switch (group.getType()) {
                case 0:
                    type = "guard";
                    break;
                case 1:
                    type = "knightage";
                    break;
                case 3:
                    type = "boss";
                    break;
                default:
                    type = "official";
                    break;
            }

            map.put("gid", group.getId() + "");
            map.put("type", type);
            map.put("source", "grouplist");

            // Implicit intent by action string, limited to this app's own package for resolution;
            // the group id, the group type and a type of 2 go along as extras for the chat screen.
            Intent intent = new Intent();
            intent.setAction("com.qihoo.qchatkit.activity.PepperGroupChatActivity");
            intent.setPackage(AppEnv.getContext().getPackageName());
            intent.putExtra("chat_id", group.getId());
            intent.putExtra("group_type", group.getType());
            intent.putExtra("type", 2);
            startActivity(intent);
            GlobalUtils.goActivity(GroupListActivity.this);
            return false;
        }
    };


    /**
     * Must run after setContentView, as onCreate does; it only looks up views and wires listeners,
     * and the list stays empty until the first fetch reaches updateGroupList.
     */
    private void initView() {
        mSearchNothing = (RelativeLayout) findViewById(R.id.search_nothing);
        mNoChatText = (LinearLayout) findViewById(R.id.txt_nochat);

        mList = (ExpandableListView) findViewById(R.id.listview);
        search_layout = (LinearLayout) findViewById(R.id.search_layout);
        // A detached stand-in takes the hides below: the search box stays shown, so a search that
        // finds nothing can still be changed or cleared.
        search_layout = new LinearLayout(this);

        findViewById(R.id.img_right).setVisibility(View.GONE);

        mList.setOnChildClickListener(mOnChildClick);
        // Consuming every header click keeps sections from collapsing, so with the expand loop in
        // updateGroupList both sections stay open; the null indicator removes the arrow that would
        // suggest they can fold.
        mList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        mList.setGroupIndicator(null);

        TextView textTitle = (TextView) findViewById(R.id.txt_title);
        textTitle.setText("群组");
        findViewById(R.id.back_lin).setOnClickListener(mClickListener);

        // The search box starts with no visible cursor and the keyboard hidden; its click handler
        // turns on focus, cursor and keyboard only when tapped, and puts the caret after any text
        // already there.
        mSearchEdit = (ClearEditText) findViewById(R.id.group_search_edit);
        mSearchEdit.setCursorVisible(false);
        GlobalUtils.hidenSoftKeyboard(GroupListActivity.this, mSearchEdit);

        mSearchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mSearchEdit.setFocusable(true);
                mSearchEdit.setFocusableInTouchMode(true);
                mSearchEdit.requestFocus();
                mSearchEdit.setCursorVisible(true);
                mSearchEdit.setSelection(mSearchEdit.getText().length());
                GlobalUtils.showSoftKeyboard(GroupListActivity.this, mSearchEdit);
            }
        });
        // Filters on every text change: non-empty text is trimmed, lowercased and matched as a
        // substring of each lowercased group name. For example, with groups "Alpha Club" and
        // "beta", typing " CLUB" gives "club" and keeps only "Alpha Club". Text made only of
        // spaces trims to "", which every name contains, so all groups stay listed.
        mSearchEdit.addTextChangedListener(mSearchWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While no groups are loaded the watcher does nothing, so text typed before the
                // first fetch takes effect only when onGetGroupListSuccess runs it again.
                if (mAllGroupList != null && !mAllGroupList.isEmpty()) {
                    if (s.length() > 0) {
                        String searchContent = mSearchEdit.getText().toString().trim().toLowerCase();
                        List<QHGroup> resultList = new ArrayList<>();
                        for (QHGroup group : mAllGroupList) {
                            if (group.getGroupName().toLowerCase().contains(searchContent)) {
                                resultList.add(group);
                            }
                        }
                        // On no match the list is only hidden and the adapter keeps its old rows;
                        // they are replaced by the next query that matches or by clearing the
                        // text.
                        if (resultList.isEmpty()) {
                            mSearchNothing.setVisibility(View.VISIBLE);
                            mList.setVisibility(View.GONE);
                            search_layout.setVisibility(View.GONE);
                        } else {
                            mSearchNothing.setVisibility(View.GONE);
                            mList.setVisibility(View.VISIBLE);
                            updateGroupList(resultList);
                        }
                    } else {
                        // Empty text restores the full unfiltered list.
                        mSearchNothing.setVisibility(View.GONE);
                        mList.setVisibility(View.VISIBLE);
                        updateGroupList(mAllGroupList);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity_contacts_group_list);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Hides the keyboard and resets the soft input mode on teardown as the back button does,
        // since the activity can also end without going through that button.
        super.onDestroy();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        try {
            // 在隐藏软键盘的同时，将操作模式切换回来
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The list is reloaded each time the screen returns to the front, not only on creation.
        super.onResume();
        this.refresh();
    }

    public void refresh() {
        // The own user id comes from TestMsgUtils as a string and is converted to a long; the
        // result arrives later on GetGroupListCallback.
        QChatKitAgent.testAsyncGetGroupList(CommonUtils.str2long(TestMsgUtils.getSelfId()), new GetGroupListCallback(this));
    }

    /**
     * Static and holding the activity only weakly, so a request still in flight does not keep the
     * activity in memory; once the activity is gone, a late result is dropped.
     */
    private static class GetGroupListCallback extends QChatCallback {
        private WeakReference<GroupListActivity> weakParent;

        GetGroupListCallback(GroupListActivity parent) {
            this.weakParent = new WeakReference<>(parent);
        }

        @Override
        public void onSuccess(Object data) {
            try {
                GroupListActivity parent = weakParent.get();
                if (parent == null) return;

                // The cast only checks that the data is a List; a value of another type throws
                // here and is swallowed by the catch, leaving the screen as it was.
                parent.onGetGroupListSuccess((List<QHGroup>) data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int errorCode, String errmsg) {

        }
    }

    /**
     * Posts to the UI thread because the callback may arrive on another thread. A null result
     * keeps the old mAllGroupList but still calls updateGroupList(null), which hides the list and
     * shows the no-groups text.
     */
    private void onGetGroupListSuccess(final List<QHGroup> data) {
        runOnUiThread(() -> {
            if (data != null) {
                mAllGroupList.clear();
                mAllGroupList.addAll(data);
            }
            updateGroupList(data);
            // A reload keeps any filter text in effect by running the search again.
            if (data != null && mSearchEdit.length() > 0) {
                mSearchWatcher.onTextChanged(mSearchEdit.getText(), 0, 0, mSearchEdit.length());
            }
            // An empty result already shows the no-groups text through updateGroupList; this
            // branch also hides search_layout.
            if (data != null && data.size() <= 0) {
                mNoChatText.setVisibility(View.VISIBLE);
                search_layout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows the list when there are groups and the no-groups text otherwise; the adapter is
     * attached again on every call so the list rebuilds from the new sections.
     */
    private void updateGroupList(List<QHGroup> list) {
        if (list != null && list.size() > 0) {
            mNoChatText.setVisibility(View.GONE);
            if (null == mAdpter) {
                mAdpter = new GroupListAdapter(GroupListActivity.this);
            }
            mAdpter.setDataSet(list);
            mList.setAdapter(mAdpter);
            // The count is read once, right after setAdapter and before any group is expanded, so
            // it equals the number of section headers (at most two) and the loop opens each of
            // them.
            int count = mList.getCount();
            for (int i = 0; i < count; i++) {
                mList.expandGroup(i);//展开组
            }
            mList.setVisibility(View.VISIBLE);
        } else {
            mList.setVisibility(View.GONE);
            mNoChatText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches each row's child views in a SparseArray stored in the row's tag, so findViewById runs
     * once per id per recycled view; the row tag must not be used for anything else. The result is
     * cast unchecked to whatever type the caller assigns it to.
     */
    static class ViewHolder {
        public static <T extends View> T get(View view, int id) {
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View childView = viewHolder.get(id);
            if (childView == null) {
                childView = view.findViewById(id);
                viewHolder.put(id, childView);
            }
            return (T) childView;
        }
    }

    /**
     * Two-level adapter whose sections live in two parallel lists: mGroupArray[i] is the header
     * text and mChildArray[i] holds that section's groups. Both lists are null until setDataSet
     * runs, so it must be called before the adapter is attached, as updateGroupList does.
     */
    class GroupListAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private List<String> mGroupArray;
        private List<List<QHGroup>> mChildArray;

        public GroupListAdapter(Context context) {
            mContext = context;
        }

        /**
         * Splits the list by whether the group's owner id equals the current user's id, skips null
         * entries, and adds a section only when it has groups. For example, owners [self, 7, 9]
         * give "我创建的群" with one group followed by "我加入的群" with two; if the user owns none, the
         * joined section becomes position 0.
         */
        public void setDataSet(List<QHGroup> list) {

            mChildArray = new ArrayList<List<QHGroup>>();

            List<QHGroup> adminList = new ArrayList<>(); // 管理的群聊
            List<QHGroup> joinedList = new ArrayList<>(); // 加入的群聊

            final long selfId = QChatKitAgent.getUserId();
            for (QHGroup group : list) {
                if (group == null) {
                    continue;
                }

                if (group.getOwnerId() == selfId) {
                    adminList.add(group);
                } else {
                    joinedList.add(group);
                }
            }
            mGroupArray = new ArrayList<>();
            // 我创建的群
            if (!adminList.isEmpty()) {
                mGroupArray.add("我创建的群");
                mChildArray.add(adminList);
            }
            // 我加入的群
            if (!joinedList.isEmpty()) {
                mGroupArray.add("我加入的群");
                mChildArray.add(joinedList);
            }
            notifyDataSetChanged();
        }


        @Override
        public int getGroupCount() {
            return mGroupArray.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildArray.get(groupPosition).size();
        }

        @Override
        public String getGroup(int groupPosition) {
            return mGroupArray.get(groupPosition);
        }

        @Override
        public QHGroup getChild(int groupPosition, int childPosition) {
            return mChildArray.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so an id refers to a different
            // group whenever setDataSet changes the sections.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.test_contacts_group_title_item, parent, false);
            }
            TextView textTitle = ViewHolder.get(convertView, R.id.txt_group_title);
            textTitle.setText(getGroup(groupPosition));
            return convertView;
        }

        /**
         * Name and avatar are reset before the null check so a recycled row never shows a previous
         * group's data.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.test_contacts_group_item, parent, false);
            }
            ImageView img = (ImageView) ViewHolder.get(convertView, R.id.contactitem_avatar_iv);
            TextView textName = (TextView) ViewHolder.get(convertView, R.id.txt_name);
            View lineTop = ViewHolder.get(convertView, R.id.LineTop);

            TextView groupType = (TextView) ViewHolder.get(convertView, R.id.group_type_tv);

            textName.setText("");
            img.setImageResource(R.drawable.default_head);

            QHGroup group = getChild(groupPosition, childPosition);

            if (null == group) return convertView;

            // The badge is hidden first and shown only for types 3, 1 and 0; any other type leaves
            // it hidden and empty.
            groupType.setVisibility(View.GONE);

            switch (group.getType()) {
                case 3:
                    groupType.setText(StringUtilsLite.getString(R.string.group_type_bossclub));
                    groupType.setBackgroundResource(R.drawable.bg_group_type_bossclub_radius2);
                    groupType.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    groupType.setText("骑士团");
                    groupType.setBackgroundResource(R.drawable.bg_group_type_qishi_radius2);
                    groupType.setVisibility(View.VISIBLE);
                    break;
                case 0:
                    groupType.setText("守护群");
                    groupType.setBackgroundResource(R.drawable.bg_group_type_shouhu_radius2);
                    groupType.setVisibility(View.VISIBLE);
                    break;
                default:
                    groupType.setText("");
                    groupType.setVisibility(View.GONE);
                    break;
            }

            // The top divider is dropped on the first row of each section so it does not sit
            // directly under the header.
            if (childPosition == 0) {
                lineTop.setVisibility(View.GONE);
            } else {
                lineTop.setVisibility(View.VISIBLE);
            }

            // Name followed by the member count, e.g. a group "Fans" with 12 members reads "Fans
            // (12)".
            textName.setText(group.getGroupName() + " (" + group.getMemberTotal() + ")");

            ImageUtils.showAvator(group.getAvatar(), img);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}

/*
 * Shows a searchable grid of one group's members, taken from GroupMemberContainer by the chat id
 * in the launching intent, with optional add and delete tiles appended. onCreate runs initView,
 * preTransferData, refreshTitle and setListener in that order, because preTransferData needs the
 * views and setListener needs the adapter. Typing filters the member list by nickname into a fresh
 * list for the adapter, and clearing the text gives the adapter the full list again. Tapping a
 * tile opens the delete screen, the add screen or the member's profile; members deleted there come
 * back through onActivityResult and are removed from the list. The container entry for the group
 * is cleared in onDestroy.
 */
package com.qihoo.qchatkit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.user.UserUtilsLite;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.view.ClearEditText;
import com.qihoo.qchatkit.view.GroupMemberActiveStatusView;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class GroupMorePersonActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout back_lin;
    private TextView title;
    private RelativeLayout title_right_rel;
    private TextView number_title;
    private ClearEditText clearEditText;
    /**
     * Count read from the "member_count" extra and shown only in the title, independent of the
     * list size.
     */
    private int mGroupMembersCount;
    private GridView gridView;
    private RelativeLayout more_empty;
    private GridAdapter gridAdapter;
    private long ownerId;
    private long groupId;
    /**
     * List returned by GroupMemberContainer for groupId, with the add and delete tiles appended to
     * it; it stays the source for searches and is where deletions are removed.
     */
    private List<QHGroupMember> moreGroupMembersList;
    private boolean allowMemberAdd = false;
    private int mGroupType;
    /**
     * Set by checkMembers when the current user is found in the list and is an admin.
     */
    private boolean mIsAdmin = false;
    /**
     * Set by checkMembers when no member in the list is a common member.
     */
    private boolean mIsAllAdmin = false;

    /**
     * Request code given to the clear-person screen and the only code handled in onActivityResult.
     */
    public static final int KEY_REQUEST_CLEAR_PERSON = 8002;
    /**
     * Member count before any tile is appended; the owner gets a delete tile only when this is
     * above 1.
     */
    private int totalMembers;

    /**
     * Caches one grid cell's views and is stored as the cell's tag, so recycled cells skip
     * findViewById.
     */
    private class ViewHolder {
        ImageView imageView;
        TextView name;
        GroupMemberActiveStatusView memberActiveStatus;
    }

    /**
     * Matches by getId() rather than by object identity, in a linear scan; a null or empty list,
     * or a null member, gives false.
     */
    private boolean isMemberInList(ArrayList<QHGroupMember> deletedMemberList, QHGroupMember qhGroupMember) {
        if (deletedMemberList == null || deletedMemberList.size() <= 0) {
            return false;
        }
        if (qhGroupMember == null) {
            return false;
        }
        for (QHGroupMember member : deletedMemberList) {
            if (member != null) {
                if (member.getId() == qhGroupMember.getId()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // Other request codes, non-OK results and a null intent are ignored.
                    case KEY_REQUEST_CLEAR_PERSON:
                        ArrayList<QHGroupMember> deletedMemberList = data
                                .getParcelableArrayListExtra("key_deleted_members");
                        removeDeletedMembers(deletedMemberList);
                        break;
                }
            }
        }
    }

    /**
     * Matches are gathered first and removed with removeAll afterwards, since removing inside the
     * for-each loop would throw ConcurrentModificationException.
     */
    private void removeDeletedMembers(ArrayList<QHGroupMember> deletedMemberList) {
        if (deletedMemberList != null && deletedMemberList.size() > 0) {
            if (moreGroupMembersList != null && moreGroupMembersList.size() > 0) {
                List<QHGroupMember> list = new ArrayList<>();
                for (QHGroupMember member : moreGroupMembersList) {
                    if (isMemberInList(deletedMemberList, member)) {
                        list.add(member);
                    }
                }
                moreGroupMembersList.removeAll(list);
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds whatever list it was last given, by reference, so it shows either the full member list
     * or a search result.
     */
    private class GridAdapter extends BaseAdapter {

        private List<QHGroupMember> list;

        public GridAdapter() {
            super();
            list = new ArrayList<>();
        }

        private List<QHGroupMember> getData() {
            return list;
        }

        /**
         * 填充数据
         */
        public void updateList(List<QHGroupMember> data) {
            if (data == null) {
                return;
            }
            // A null list is ignored and the previous list kept; otherwise the reference is stored
            // as is, so later changes to that same list appear after notifyDataSetChanged.
            list = data;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater
                        .from(GroupMorePersonActivity.this)
                        .inflate(R.layout.lay_group_manager_item, null);
                holder.imageView = (ImageView) view
                        .findViewById(R.id.group_manager_item);
                holder.name = (TextView) view
                        .findViewById(R.id.group_manager_item_name);
                holder.memberActiveStatus = view.findViewById(R.id.member_active_status);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The cell is left unfilled if no list is held.
            if (list == null) {
                return view;
            }

            QHGroupMember member = list.get(position);
            String name = member.getNickname();
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            // Nicknames longer than four characters are cut to four plus "....", so "abcdefg"
            // shows as "abcd....".
            if (name.length() > 4) {
                name = name.substring(0, 4) + "....";
            }
            holder.name.setText(name);
            // Add and delete tiles hide the status view and show a fixed icon instead of an
            // avatar.
            if (member.isAdd || member.isDelete) {
                holder.memberActiveStatus.setVisibility(View.INVISIBLE);
                int resId = R.drawable.group_manager_delete;
                // the delete icon wins when an item is marked both ways
                if (!member.isDelete && member.isAdd) {
                    resId = R.drawable.group_manager_add;
                } else {
                    resId = R.drawable.group_manager_delete;
                }
                holder.imageView.setImageDrawable(GlobalUtils
                        .getBitmapDrawable(resId));
            } else {
                holder.memberActiveStatus.setVisibility(View.VISIBLE);
                ImageUtils.showAvator(member.getAvatarUrl(),holder.imageView);
                // The owner and admins show a role icon; other members show their active mark, and
                // the status view is hidden when that mark is null.
                if (member.isLord() || member.isAdmin()) {
                    holder.memberActiveStatus.displayAdminIcon(member.getRole());
                } else {
                    QHGroupMemberActiveMark mark = member.getActiveMarkInfo();
                    holder.memberActiveStatus.setVisibility(mark == null ? View.INVISIBLE : View.VISIBLE);
                    holder.memberActiveStatus.setData(member.getActiveMarkInfo());
                }
            }
            return view;
        }

    }

    private ClearEditText getClearEditText() {
        return clearEditText;
    }

    private GridAdapter getGridAdapter() {
        return gridAdapter;
    }

    private GridView getGridView() {
        return gridView;
    }

    private List getMoreGroupMembersList() {
        return moreGroupMembersList;
    }

    private long getOwnerId() {
        return ownerId;
    }

    private int getGroupType() {
        return mGroupType;
    }

    private long getGroupId() {
        return groupId;
    }

    private RelativeLayout getMoreEmpty() {
        return more_empty;
    }

    private void initView() {
        back_lin = findViewById(R.id.back_lin);
        title = findViewById(R.id.txt_title);
        title_right_rel = findViewById(R.id.title_right_rel);
        number_title = findViewById(R.id.number_title);

        clearEditText = findViewById(R.id.group_search_edit);
        gridView = findViewById(R.id.more_gridview);
        more_empty = findViewById(R.id.search_nothing);
    }

    /**
     * Intent extras fall back to 0, false or -1 when absent.
     */
    private void preTransferData() {
        Intent intent = this.getIntent();
        ownerId = intent.getLongExtra("user_id", 0);
        groupId = intent.getLongExtra("chat_id", 0);
        mGroupMembersCount = intent.getIntExtra("member_count", 0);
        allowMemberAdd = intent.getBooleanExtra(
                "allow_member_add", false);
        moreGroupMembersList = GroupMemberContainer.INSTANCE.getMembers(groupId);
        // Runs on the plain member list before any tile is appended; the admin flags it sets
        // decide the delete tile below.
        checkMembers();
        mGroupType = intent.getIntExtra("group_type", -1);
        if (moreGroupMembersList != null) {
            totalMembers = moreGroupMembersList.size();
            boolean showAdd = false;
            boolean showDelete = false;
            // An add tile appears only in a normal group whose "allow_member_add" extra is true.
            if (GroupUtils.isNormalGroup(mGroupType) && allowMemberAdd) {
                showAdd = true;
            }
            // Checked in order: an admin in a knight group gets no delete tile; the owner gets one
            // only with more than one member, so 1 member gives none and 5 give one; another admin
            // gets one unless every member is admin-level; anyone else gets none.
            if (isAdmin() && GroupUtils.isKnightGroup(mGroupType)) {
                showDelete = false;
            } else if (checkIsLord()) {
                if (totalMembers <= 1) {
                    showDelete = false;
                } else {
                    showDelete = true;
                }
            } else if(isAdmin()){
                showDelete = !isAllAdmin();
            }else {
                showDelete = false;
            }
            // Add is appended before delete, so the delete tile is always last when both appear.
            if (showAdd) {
                moreGroupMembersList.add(GroupUtils.createAddItem());
            }
            if (showDelete) {
                moreGroupMembersList.add(GroupUtils.createDeleteItem());
            }
        }
        // The adapter receives the list after the tiles are appended, so they show as the last
        // cells.
        gridAdapter = new GridAdapter();
        gridView.setAdapter(gridAdapter);
        gridAdapter.updateList(moreGroupMembersList);
        gridAdapter.notifyDataSetChanged();

        // The search field starts unfocusable with the keyboard hidden; the click listener in
        // setListener turns focus on.
        clearEditText.setCursorVisible(false);
        clearEditText.setFocusable(false);
        GlobalUtils.hidenSoftKeyboard(GroupMorePersonActivity.this, clearEditText);
    }

    /**
     * Both flags reset first, so a null or empty list leaves neither admin nor all-admin set. The
     * current user is matched by comparing the member's user id as a string with
     * UserUtilsLite.getUserId().
     */
    private void checkMembers() {
        mIsAdmin = false;
        mIsAllAdmin = false;
        if (moreGroupMembersList != null && !moreGroupMembersList.isEmpty()) {
            QHGroupMember selfMember = null;
            String selfId = UserUtilsLite.getUserId();
            // Starts true and drops to false at the first common member; null entries are skipped.
            boolean isAllAdmin = true;
            for (QHGroupMember member : moreGroupMembersList) {
                if (member == null) {
                    continue;
                }
                if (member.isCommonMember()) {
                    isAllAdmin = false;
                }
                if (TextUtils.equals(String.valueOf(member.getUserId()), selfId)) {
                    selfMember = member;
                }
            }
            // False when the current user's id is not in the list.
            mIsAdmin = selfMember != null && selfMember.isAdmin();
            mIsAllAdmin = isAllAdmin;
        }
    }

    /**
     * Compares the current user id with ownerId from the "user_id" extra, which is 0 when that
     * extra is absent.
     */
    private boolean checkIsLord() {
        return TextUtils.equals(UserUtilsLite.getUserId(), String.valueOf(ownerId));
    }

    private boolean isAdmin() {
        return mIsAdmin;
    }

    private boolean isAllAdmin() {
        return mIsAllAdmin;
    }

    private void refreshTitle() {
        // The right-hand title area is hidden and made unclickable.
        title_right_rel.setVisibility(View.INVISIBLE);
        title_right_rel.setClickable(false);
        title.setText("群成员");
        StringBuffer sb = new StringBuffer();
        // The intent's member count is wrapped in brackets, so 23 shows as "(23)".
        sb.append("(").append(mGroupMembersCount).append(")");
        number_title.setVisibility(View.VISIBLE);
        number_title.setText(sb.toString().trim());
    }

    private void setListener() {
        back_lin.setOnClickListener(this);

        // A tap makes the field focusable, puts the cursor at the end of its text and shows the
        // keyboard.
        clearEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getClearEditText().setFocusable(true);
                getClearEditText().setFocusableInTouchMode(true);
                getClearEditText().requestFocus();
                getClearEditText().setCursorVisible(true);
                getClearEditText().setSelection(getClearEditText().getText().length());
                GlobalUtils.showSoftKeyboard(GroupMorePersonActivity.this,
                        getClearEditText());
            }
        });

        clearEditText.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-empty text filters by a case-sensitive contains on the trimmed text; text of
                // only spaces trims to "", which every non-empty nickname contains, so all named
                // members match.
                if (s.length() > 0) {
                    String textSearch = getClearEditText().getText().toString()
                            .trim();
                    List<QHGroupMember> listNew = new ArrayList<>();
                    List<QHGroupMember> list = getMoreGroupMembersList();
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    for (QHGroupMember member : list) {
                        // Tiles are skipped, so search results never include the add or delete
                        // tile.
                        if (member.isAdd || member.isDelete) {
                            continue;
                        }
                        String name = member.getNickname();
                        if (!TextUtils.isEmpty(name) && name.contains(textSearch)) {
                            listNew.add(member);
                        }
                    }
                    // With no match the empty view replaces the grid, and the adapter keeps its
                    // previous list.
                    if (listNew.size() < 1) {
                        getMoreEmpty().setVisibility(View.VISIBLE);
                        getGridView().setVisibility(View.GONE);
                    } else {
                        getMoreEmpty().setVisibility(View.GONE);
                        getGridView().setVisibility(View.VISIBLE);
                        getGridAdapter().updateList(listNew);
                        getGridAdapter().notifyDataSetChanged();
                    }
                } else {
                    // Empty text shows the full list again, tiles included.
                    getMoreEmpty().setVisibility(View.GONE);
                    getGridView().setVisibility(View.VISIBLE);
                    getGridAdapter().updateList(getMoreGroupMembersList());
                    getGridAdapter().notifyDataSetChanged();
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the adapter, so during a search the position refers to the
                // filtered list.
                QHGroupMember member = (QHGroupMember) getGridAdapter()
                        .getItem(position);
                if (member != null) {
                    // The delete tile opens the clear-person screen for a result handled in
                    // onActivityResult; the add tile opens the add screen without a request code.
                    if (member.isAdd || member.isDelete) {
                        if (member.isDelete) {
                            GroupUtils.gotoGroupClearPersonActivity(
                                    GroupMorePersonActivity.this,
                                    getGroupId(),
                                    getGroupType(),
                                    getOwnerId(),
                                    KEY_REQUEST_CLEAR_PERSON);
                        } else {// add
                            if (member.isAdd) {
                                GroupUtils.gotoGroupAddPersonActivity(
                                        GroupMorePersonActivity.this,
                                        getGroupId());
                            }
                        }
                    } else {// user
                        // A regular member opens the profile activity by class name in
                        // GlobalUtils.packageName, passing the user id as a string.
                        GlobalUtils.throwPackageStartActivity(
                                GroupMorePersonActivity.this,
                                GlobalUtils.packageName,
                                "com.bralefen.profile.ta.PersonalActivity",
                                String.valueOf(member.getUserId()));
                        GlobalUtils.goActivity(GroupMorePersonActivity.this);
                    }
                }

            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.lay_group_more);
        // initView fills the view fields that preTransferData and setListener use, so this order
        // must stay.
        initView();
        preTransferData();
        refreshTitle();
        setListener();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_lin) {
            GlobalUtils.finishActivity(this);
        }
    }

    @Override
    public void onBackPressed() {
        // GlobalUtils.finishActivity runs after the default back handling.
        super.onBackPressed();
        GlobalUtils.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the group's cached member list from the container before the activity is torn
        // down.
        GroupMemberContainer.INSTANCE.clearMembers(groupId);
        super.onDestroy();
    }
}

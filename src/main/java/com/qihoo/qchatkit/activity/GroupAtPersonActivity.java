/*
 * Lets the user pick one member of a group chat to @-mention and hands the choice back as a
 * result. On create it reads the group id from the intent, checks the network and the locally
 * known group, then shows a loading dialog and fetches members asynchronously. The callback drops
 * null entries and the user's own entry, fills pinyin fields and sorts the rest, then on the main
 * handler stores them, optionally prepends an "所有人" entry for owners and admins, and feeds
 * ContactAdapter. A search overlay, a nickname filter on et_search and a side letter index with a
 * floating letter window work over the same member list. A row click returns the id and an "@name"
 * string and closes the screen.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.AtSearchDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.PingYinUtil;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.PinyinComparator;
import com.qihoo.qchatkit.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupAtPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Status codes for switchShowUI; only 405 and 406 are compared, so 0 or any other value
     * selects the normal list layout.
     */
    private static final int SHOW_UI_NORMAL = 0;    // 显示至数据列表
    private static final int SHOW_UI_NOTHING = 405;    // 通讯录列表为空
    private static final int SHOW_UI_NO_NET = 406;    // 无网络

    private LinearLayout img_back;
    LinearLayout layout_title;
    private TextView txt_title;
    private RelativeLayout titleRightRel;
    private ListView listView;
    private ContactAdapter contactAdapter;
    private TextView et_search;
    private ImageView iv_search;
    FrameLayout RootView;
    FrameLayout ContentBg;
    FrameLayout listview_out;
    private LinearLayout total_lin;
    private TextView mDialogText;
    private WindowManager mWindowManager;

    /**
     * Created lazily on the first search tap and then reused; onKeyUp also asks it whether it
     * consumed a back press.
     */
    AtSearchDialog mAtSearchDialog;

    /**
     * Full member list that the filter and the search overlay start from. It is empty until
     * onSuccess replaces it with the fetched, sorted list.
     */
    private List<QHGroupMember> alluserList;

    private ToastDialog toastDialog;
    private LinearLayout at_empty, at_no_internet_lin;
    private SideBar indexBar;
    private long groupId;
    /**
     * Set from the user's own member entry inside the fetch callback. getSuoyouRenMember reads it
     * only in the runnable posted after sorting, so the value is already in place.
     */
    boolean isAdmin;

    /**
     * Marks a back key down that this activity consumed, so onKeyUp acts only on back presses
     * whose down event it saw.
     */
    boolean onKeyDown_time = false;

    //隐藏搜索列表弹窗
    private void AtSearchDialog_dismiss() {
        // Removes the overlay but keeps the instance, so the next show reuses it.
        if (null != mAtSearchDialog) {
            mAtSearchDialog.RemoveSelf();
        }
    }

    private void AtSearchDialog_recycle() {
        // Releases the overlay and drops the reference, so the next show builds a new one from the
        // alluserList current at that time.
        if (null != mAtSearchDialog) {
            mAtSearchDialog.RecycleSelf();
            mAtSearchDialog = null;
        }
    }

    //显示搜索列表弹窗
    private void AtSearchDialog_show() {
        if (null == mAtSearchDialog) {
            // The dialog gets the alluserList reference current at creation, plus the root and
            // title views it needs.
            mAtSearchDialog = new AtSearchDialog(GroupAtPersonActivity.this, alluserList, RootView, layout_title);
        }
        mAtSearchDialog.AddSelf();
        back_AtSearchDialog_show();
    }

    private void back_AtSearchDialog_show() {
        // Hides the title and moves the content to the top so the overlay takes the title's place.
        // back_AtSearchDialog_dismiss reverses both steps.
        layout_title.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) ContentBg.getLayoutParams();
        layoutParams1.topMargin = 0;
        ContentBg.setLayoutParams(layoutParams1);
    }

    public void back_AtSearchDialog_dismiss() {
        // Public counterpart of back_AtSearchDialog_show: shows the title again and puts back a
        // 48dp top margin under it.
        layout_title.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) ContentBg.getLayoutParams();
        layoutParams1.topMargin = Tools.dip2px(this, 48);
        ContentBg.setLayoutParams(layoutParams1);
    }

    @Override
    public void onBackPressed() {
        ALog.i("dev02", "--GroupAtPersonActivity--onKeyUp--onBackPressed-->>");
        super.onBackPressed();
        hideToastDialog();
        GlobalUtils.finishActivity(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key down so nothing happens on press; the real handling waits for key
        // up and relies on this flag.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onKeyDown_time = true;
            ALog.i("dev02", "--GroupAtPersonActivity--onKeyDown--KEYCODE_BACK-->>");
            return true;
        }
        return super.onKeyDown(keyCode, event);// 键盘的其他事件仍保留
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key up without a matching down seen here goes straight to default handling.
            if (!onKeyDown_time) {
                onKeyDown_time = false;
                return super.onKeyUp(keyCode, event);
            }

            ALog.i("dev02", "--GroupAtPersonActivity--onKeyUp--KEYCODE_BACK-->>");
            // The search overlay gets the first chance at back; if it handles the press, the
            // activity stays open.
            if (mAtSearchDialog != null && mAtSearchDialog.deal_BackPressed()) {
                return true;
            }
            hideToastDialog();
            GlobalUtils.finishActivity(this);
            onKeyDown_time = false;
            return super.onKeyUp(keyCode, event);
        }
        // Any other key up clears the flag as well.
        onKeyDown_time = false;
        return super.onKeyUp(keyCode, event);// 键盘的其他事件仍保留
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_chat_at);
        // initView must run first because getGroupMembers may call switchShowUI synchronously on
        // the offline path. preTransferData must set groupId before the fetch uses it.
        initView();
        preTransferData();
        getGroupMembers();
        setListener();
        initTitle();
    }

    private void initTitle() {
        txt_title.setText("选择提醒的人");
        titleRightRel.setVisibility(View.INVISIBLE);
        titleRightRel.setClickable(false);
    }

    private void initView() {
        RootView = (FrameLayout) findViewById(R.id.RootView);
        layout_title = (LinearLayout) findViewById(R.id.title_out);
        txt_title = (TextView) findViewById(R.id.txt_title);
        ContentBg = (FrameLayout) findViewById(R.id.ContentBg);

        titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);

        img_back = (LinearLayout) findViewById(R.id.back_lin);
        img_back.setVisibility(View.VISIBLE);
        et_search = (TextView) findViewById(R.id.et_search);
        // The search text is only a display; taps go to the EditTextOut wrapper below, which opens
        // the search overlay.
        et_search.setClickable(false);
        et_search.clearFocus();
        LinearLayout EditTextOut = (LinearLayout) findViewById(R.id.EditTextOut);
        EditTextOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtSearchDialog_show();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        // Starts with an empty list; rows appear once the member fetch calls updateData.
        contactAdapter = new ContactAdapter(this);
        listView.setAdapter(contactAdapter);
        contactAdapter.notifyDataSetChanged();

        iv_search = (ImageView) findViewById(R.id.iv_search);
        total_lin = (LinearLayout) findViewById(R.id.total_lin);
        // Inflated with no parent because it is added below as its own window, not into this
        // layout.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        at_empty = (LinearLayout) findViewById(R.id.at_empty);
        at_no_internet_lin = (LinearLayout) findViewById(R.id.at_no_internet_lin);
        listview_out = (FrameLayout) findViewById(R.id.listview_out);

        indexBar = (SideBar) findViewById(R.id.sideBar);
        indexBar.setListView(listView);


        // An 80dp square translucent window. With no focus and no touch input it shows the current
        // letter above the list while touches pass to the window behind.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                Tools.dip2px(this, 80), Tools.dip2px(this, 80),
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This window must be removed again; onDestroy does so.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
    }

    private void preTransferData() {
        // Starts empty so filtering or opening the overlay before the load finishes walks an empty
        // list instead of null.
        alluserList = new ArrayList<>();
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no "chat_id".
        groupId = intent.getLongExtra("chat_id", 0);
    }

    private void setListener() {
        img_back.setOnClickListener(this);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check uses the raw text but matching uses the trimmed text. With
                // input "  ", inputName is "", and contains("") is true, so every member with a
                // non-empty nickname matches. With members 张三 and 李四, input "张" keeps one row.
                if (s.length() > 0) {
                    indexBar.setVisibility(View.GONE);
                    String inputName = et_search.getText().toString().trim();
                    List<QHGroupMember> newlist = new ArrayList<QHGroupMember>();
                    for (QHGroupMember member : alluserList) {
                        String rosterName = member.getNickname();
                        if (!TextUtils.isEmpty(rosterName) && rosterName.contains(inputName)) {
                            newlist.add(member);
                        }
                    }
                    // When nothing matches, only the empty state is shown; the adapter keeps its
                    // previous rows behind the hidden list.
                    if (newlist.isEmpty()) {
                        switchShowUI(SHOW_UI_NOTHING);
                    } else {
                        switchShowUI(SHOW_UI_NORMAL);
                        contactAdapter.updateData(newlist);
                        contactAdapter.notifyDataSetChanged();
                    }
                    // switchShowUI(SHOW_UI_NORMAL) above makes the index bar visible again, so it
                    // is hidden once more while a filter is active.
                    indexBar.setVisibility(View.GONE);
                } else {
                    switchShowUI(SHOW_UI_NORMAL);
                    contactAdapter.updateData(alluserList);
                    contactAdapter.notifyDataSetChanged();
                    // Scrolls to the top only when there is a row to select.
                    if (alluserList.size() > 0)
                        listView.setSelection(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Builds the pseudo-member "所有人" with id 0, which getView checks to show the group icon
     * instead of an avatar. Returns null if the group is not known locally or the user is neither
     * owner nor admin.
     */
    private QHGroupMember getSuoyouRenMember() {
        QHGroup group = QChatKitAgent.getQHGroup(groupId);
        if (group != null) {
            long myId = QChatKitAgent.getUserId();
            if (group.getOwnerId() == myId || isAdmin) {
                QHGroupMember suoyouRenMember = new QHGroupMember();
                suoyouRenMember.setNickname("所有人");
                suoyouRenMember.setId(0L);
                suoyouRenMember.setGroupId(groupId);
                return suoyouRenMember;
            }
        }
        return null;
    }

    private void getGroupMembers() {
        boolean isNetWorkAvailable = GlobalUtils.getInternetState(this);
        // Offline: show the no-network state and send no request.
        if (!isNetWorkAvailable) {
            switchShowUI(SHOW_UI_NO_NET);
            return;
        }
        QHGroup group = QChatKitAgent.getQHGroup(groupId);
        // An unknown group is shown with the same no-network state.
        if (group == null) {
            switchShowUI(SHOW_UI_NO_NET);
            return;
        }
        toastDialog = new ToastDialog(this, 57);
        toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
        toastDialog.setCanceledOnTouchOutside(false);
        toastDialog.show();

        // Captured as final so the anonymous callback can compare it against member user ids.
        final long selfId = QChatKitAgent.getUserId();
        QChatKitAgent.asyncGetGroupMembers(groupId, 0L, new QChatCallback() {
            // Runs on the callback's thread before anything is posted. It stops early if the
            // activity is already destroyed, or if the list is null or empty.
            private void sort(List<QHGroupMember> list) {
                if (onDestroy) {
                    return;
                }
                if (list == null || list.isEmpty()) {
                    return;
                }

                int size = list.size();
                for (int i = 0; i < size; i++) {
                    QHGroupMember temp = list.get(i);
                    if (temp == null || selfId == temp.getUserId()) {
                        if (temp != null) {
                            isAdmin = temp.isAdmin();
                        }
                        // Removing in place shifts later items left, so i and size both step back.
                        // For [A, self, B], self is removed at i=1, i returns to 0, size becomes
                        // 2, and the next pass checks B at index 1.
                        list.remove(i);
                        i--;
                        size--;
                        continue;
                    }
                    // The initial letter becomes each row's catalog text and the key that
                    // getPositionForSection matches.
                    temp.setNicknamePY(PingYinUtil.convFirstWordFirstLetter(temp.getNickname()));// 汉字转换成拼音
                    temp.setNicknamePYFull(PingYinUtil.getPingYin(temp.getNickname()));// 汉字转换成全拼
                }
                Collections.sort(list, new PinyinComparator());
            }

            @Override
            public void onError(final int errorCode, String errorMsg) {
                if (onDestroy) {
                    return;
                }
                // Computed before posting, so the main-thread runnable only picks the outcome:
                // close the activity when it is true, otherwise show the no-network state.
                final boolean errorInit = GlobalUtils.checkErrorInit(GroupAtPersonActivity.this, errorCode);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        // Also skips UI work if the activity is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        hideToastDialog();
                        if (errorInit) {
                            GlobalUtils.finishActivity(GroupAtPersonActivity.this);
                        } else {
                            switchShowUI(SHOW_UI_NO_NET);
                        }
                    }
                });
            }

            @Override
            public void onSuccess(Object data) {
                if (onDestroy) {
                    return;
                }
                // The list is sorted here, off the main thread, and only published to the UI
                // inside the posted runnable.
                final List<QHGroupMember> members = (List<QHGroupMember>) data;
                sort(members);
                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        hideToastDialog();
                        // A null payload is treated like a network failure.
                        if (members == null) {
                            switchShowUI(SHOW_UI_NO_NET);
                            return;
                        }

                        // The empty or normal layout is chosen from the fetched members alone,
                        // before any "所有人" entry is added.
                        if (members.isEmpty()) {
                            switchShowUI(SHOW_UI_NOTHING);
                        } else {
                            switchShowUI(SHOW_UI_NORMAL);
                        }
                        // Replaces the initial empty list with the callback's list. The
                        // pseudo-member is inserted at index 0 after sorting, so it always sits
                        // first.
                        alluserList = members;
                        QHGroupMember all_member = getSuoyouRenMember();
                        if (all_member != null) {
                            alluserList.add(0, all_member);
                        }
                        contactAdapter.updateData(alluserList);
                        contactAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void hideToastDialog() {
        // Does nothing when the dialog was never created, as on the offline path, or when it is
        // already closed.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
    }

    private void switchShowUI(int status) {
        // The empty state keeps total_lin visible and shows at_empty in place of the list. The
        // no-network state hides total_lin and does not change listview_out.
        if (status == SHOW_UI_NOTHING) {
            ALog.i("dev02", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NOTHING-->>");
            at_no_internet_lin.setVisibility(View.GONE);
            at_empty.setVisibility(View.VISIBLE);
            total_lin.setVisibility(View.VISIBLE);
            listview_out.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            indexBar.setVisibility(View.GONE);
        } else if (status == SHOW_UI_NO_NET) {
            ALog.i("dev02", "--GroupAtPersonActivity--switchShowUI--SHOW_UI_NO_NET-->>");
            at_empty.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            total_lin.setVisibility(View.GONE);
            at_no_internet_lin.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.GONE);
        } else {
            ALog.i("dev02", "--GroupAtPersonActivity--switchShowUI--else-->>");
            at_empty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            total_lin.setVisibility(View.VISIBLE);
            indexBar.setVisibility(View.VISIBLE);
            listview_out.setVisibility(View.VISIBLE);
            at_no_internet_lin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
        // Builds the result from the tapped row. For user id 42 and nickname Tom, "id" is "42 "
        // and "name" is "@Tom" followed by U+2005 (a four-per-em space).
        QHGroupMember member = (QHGroupMember) parent.getItemAtPosition(i);
        if (member != null) {
            Intent intent = new Intent();
            intent.putExtra("id", String.valueOf(member.getUserId()) + " ");
            intent.putExtra("name", "@" + member.getNickname() + "\u2005");
            setResult(Activity.RESULT_OK, intent);
            // The result is set before finish and is also sent through GetActivityBackData, so the
            // caller can receive it by either path.
            finish();
            GetActivityBackData.sendBackData(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes the screen the same way as a back key press that the overlay did
        // not handle.
        if (v.getId() == R.id.back_lin) {
            hideToastDialog();
            GlobalUtils.finishActivity(GroupAtPersonActivity.this);
        }
    }


    /**
     * Adapter over its own list. updateData replaces the list's contents, so later changes to the
     * source list show only after the next update. Only getPositionForSection of SectionIndexer
     * does real work.
     */
    public class ContactAdapter extends BaseAdapter implements SectionIndexer {
        private List<QHGroupMember> mList;
        private Context mContext;

        public ContactAdapter(Context context) {
            mList = new ArrayList<QHGroupMember>();

            mContext = context;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public QHGroupMember getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is given. The ViewHolder stored in the tag
            // saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item, null);
                holder.ivAvatar = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                holder.tvNick = (TextView) convertView.findViewById(R.id.contactitem_nick);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both views are reset before binding, so a null bean still leaves no stale catalog or
            // divider from a recycled row.
            holder.line.setVisibility(View.GONE);
            holder.tvCatalog.setVisibility(View.GONE);
            QHGroupMember bean = getItem(position);
            if (bean != null) {
                // Id 0 marks the "所有人" pseudo-member: it gets no catalog letter or divider and a
                // fixed group icon.
                if (bean.getId() != 0) {
                    holder.tvCatalog.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.VISIBLE);
                    holder.tvCatalog.setText(bean.getNicknamePY());
                    ImageUtils.showAvator(bean.getAvatarUrl(), holder.ivAvatar);
                } else {
                    holder.tvCatalog.setVisibility(View.GONE);
                    holder.line.setVisibility(View.GONE);
                    holder.ivAvatar.setImageResource(R.drawable.icon_group_all);
                }
                holder.tvNick.setText(bean.getNickname());
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView ivAvatar;
            TextView tvNick, tvCatalog;
            View line;
        }

        public void updateData(List<QHGroupMember> list) {
            // Copies the element references into the adapter's own list rather than keeping the
            // caller's list.
            mList.clear();
            mList.addAll(list);
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        @Override
        public int getPositionForSection(int section) {
            int size = mList.size();
            for (int i = 0; i < size; i++) {
                QHGroupMember item = mList.get(i);
                String nicknamePY = item.getNicknamePY();
                if (nicknamePY == null) {
                    continue;
                }

                char firstChar = nicknamePY.charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Always reports section 0, whatever the position.
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the floating letter window added in initView and closes any loading dialog still
        // showing.
        mWindowManager.removeView(mDialogText);
        hideToastDialog();
    }
}

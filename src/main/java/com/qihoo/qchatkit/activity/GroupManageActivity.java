/*
 * Shows and edits the settings of one chat group: its title, member grid, name, notice, mute
 * switch, join approval rule and the clear-history and quit actions. Every onStart shows a loading
 * dialog and fetches the group. The result comes back through a static callback that holds the
 * activity weakly, and is posted to the main handler. refreshGroupInfo then recomputes the current
 * user's role and redraws each section from qhGroup. Most sections call checkMembers first, so the
 * mIsAdmin flags match the group that was just loaded. A registered group-change listener triggers
 * a database reload, and hasQueryDb lets only one such reload run at a time. Sub-pages for name,
 * notice and member removal report back through onActivityResult.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.engine.glide.BitmapLoadListener;
import com.engine.glide.GlideImageLoader;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.resources.utils.Resource;
import com.bralefen.user.UserRemarkUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.GroupNoticeModifierInfo;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.AppEnv;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.dialog.BottomListOptDialog;
import com.qihoo.qchatkit.dialog.CustomDialog;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.dialog.PictureViewDialog;
import com.qihoo.qchatkit.dialog.ToastDialog;
import com.qihoo.qchatkit.manager.GroupManagerController;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.utils.Tools;
import com.qihoo.qchatkit.view.GroupMemberActiveStatusView;
import com.qihoo.qchatkit.view.GroupMgrExpandGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群设置界面
 */
public class GroupManageActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupManageActivity";
    //本页面下开关状态
    private static final int SWITCH_OPEN = 1;//开开关
    private static final int SWITCH_CLOSE = 0;//闭开关

    /**
     * Flags for switchShowUI. Any value other than SHOW_UI_NO_DATA shows the settings scroll view
     * and hides the no-network panel.
     */
    private static final int SHOW_UI_NORMAL = 0;
    private static final int SHOW_UI_NO_DATA = 406;
    private GroupMgrExpandGridView gridView;
    /**
     * Read from the "chat_id" extra, defaulting to 0 when it is absent. It keys every agent call,
     * the change-listener filter and the member container.
     */
    private long groupId;
    /**
     * Current user id. It is compared with the group's owner id in checkIsLord and with member ids
     * in checkMembers to work out the viewer's role.
     */
    private long userId;
    /**
     * Starts as an empty CopyOnWriteArrayList from initView. refreshGroupInfo replaces it with the
     * loaded group's member list, which showOwnerFirst then reorders in place.
     */
    private List<QHGroupMember> groupMembersList = null;
    private GridAdapter gridAdapter = null;
    private String groupName;
    /**
     * Latest group snapshot. getGroupInfo fills it first from the agent's local copy, and a
     * successful fetch replaces it. Null means no group data, and most UI checks fall back to a
     * hidden or empty state.
     */
    private QHGroup qhGroup = null;
    /**
     * Text of a type "1" notice. It is passed to the notice page and overwritten by that page's
     * result.
     */
    private String placardContent;
    /**
     * Assigned only when the loaded group has a notice. The notice-row click handler branches on
     * its notice type.
     */
    private QHGroup.GroupNotice groupNotice;
    /**
     * Last non-null modifier info from the group, forwarded to the notice page.
     */
    private GroupNoticeModifierInfo mNoticeModifierInfo = null;
    /**
     * Set by checkMembers to whether the current user's member entry reports admin.
     */
    private boolean mIsAdmin = false;
    /**
     * Set by checkMembers. It is true when no member of the group is a common member.
     */
    private boolean mIsAllAdmin = false;
    private RelativeLayout titleRightRel;
    private TextView title;
    private LinearLayout back;

    /**
     * Recreated on every showItemMore call, so each tap builds a fresh bottom sheet.
     */
    private BottomListOptDialog bottomListItemOptDialog;

    //设置消息免打扰,置顶群聊部分
    private View disturbCheckBox;//消息免打扰开关
    /**
     * Mute state copied from the group in checkDisturbOrTop, at the last refresh.
     */
    boolean deal_check_message_not_disturb_mark = false;
    boolean deal_check_top_chat_mark = false;
    /**
     * Mute state the switch currently shows. deal_check_message_not_disturb sends this value to
     * the server after flipping it.
     */
    boolean not_disturb_now_mark = false;   // 标识当前免打扰开关状态
    /**
     * Only written through deal_StateChange with isTopChat true. No UI in this activity reads it.
     */
    boolean top_chat_now_mark = false;
    /**
     * Set in onDestroy after the dialog is dismissed.
     */
    boolean onDestroy_mark = false;

    private LinearLayout groupPlacard;

    private TextView groupPlacardContent;
    private View group_management_container;//群管理
    private View group_active_mark;//群成员活跃标记
    private TextView tvMemberApplySet;
    private TextView tvGroupName;

    /**
     * Clear-history confirmation. showCustomDialog builds it lazily once and then reuses it.
     */
    CustomDialog customDialog;//自定义对话框
    private ExitGroupChatDialog exitGroupChatDialog;//退出群对话框
    private TextView title_number;//群人数
    private ImageView img_not_disturb_title;
    private Button exitButton;
    private LinearLayout llExit;
    private RelativeLayout rlMemberApplySet;
    private RelativeLayout clearAllRel;
    private LinearLayout lookAllMemberLin;//点击查看全部成员

    // 显示界面内容:正常 or 网络不可用
    private LinearLayout group_no_internet_lin;
    private LinearLayout llNoticeNew;
    private TextView noticeNoSet;
    private ImageView noticeRightArrow;
    private ImageView groupNameRightArrow;
    private Button button;
    private ScrollView group_manager_scrollview;

    private ImageView ivPlacard;
    private ConstraintLayout clGroupLinkContent;
    private TextView tvNoticeTitle;
    private TextView tvNoticeDes;
    private TextView tvDateTime;
    /**
     * Join rule last loaded or confirmed by the server: 1 means approval is needed and 2 means
     * anyone may join. It stays 0 until a group with one of those values loads.
     * modifyMemberApplySet uses it to skip requests that would change nothing.
     */
    private int currentJoinCheck;//初始成员申请相关设置



    /**
     * Message code for myHandler that dismisses toastDialog. It is always sent with a 1000 ms
     * delay after a toast is shown.
     */
    private static final int CLOSE_AUTO_DIALOG = 97;
    private static final int REQUEST_GROUP_PLACARD_CODE = 8001;//群公告页面
    private static final int REQUEST_GROUP_NAME_CODE = 8003;//群名称页面

    /**
     * Public because the delete item hands it to GroupUtils when opening the member-removal page.
     * onActivityResult matches the returned request code against it.
     */
    public static final int KEY_REQUEST_CLEAR_PERSON = 8002;

    /**
     * Callbacks for the clear-history confirmation. Confirming starts the server clear, cancelling
     * only closes the dialog, and Trigger does nothing.
     */
    private CustomDialog.DismissListener dismissListener = new CustomDialog.DismissListener() {
        @Override
        public void onClickCancel() {
            dismissDialog();
        }

        @Override
        public void onClickSure() {
            clearGroupChatHistory_do();
        }

        @Override
        public void Trigger(Object object) {

        }
    };
    /**
     * Handles the quit-group dialog. OK calls asyncQuitGroup, and both outcomes are posted to the
     * main handler before they touch views or navigation.
     */
    private ExitGroupChatDialog.ExitDialogDismissListener exitDialogDismissListener = new ExitGroupChatDialog.ExitDialogDismissListener() {
        @Override
        public void onCLickOk() {
            QChatKitAgent.asyncQuitGroup(groupId, new QChatCallback() {
                @Override
                public void onError(int errorCode, final String errorMsg) {
                    // The error is classified before posting, so the runnable only needs the
                    // resulting boolean.
                    final boolean checkErrorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            if (exitGroupChatDialog != null && exitGroupChatDialog.isShowing()) {
                                exitGroupChatDialog.dismiss();
                            }
                            // An init-type error is handled the same way as a successful quit: the
                            // user goes back to the chat screen with ExitGroupSuccess and this
                            // page finishes.
                            if (checkErrorInit) {
                                ALog.i("wjw02", "--GroupManageActivity--exitDialogDismissListener--onError--01-->>");
                                Intent intent = new Intent();
                                // Implicit intent by action, limited to the app's own package.
                                // CLEAR_TOP removes activities above an existing instance of the
                                // target, and the extra tells that screen the user has left.
                                intent.setAction("com.qihoo.qchatkit.activity.PepperGroupChatActivity");
                                intent.setPackage(AppEnv.getContext().getPackageName());
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("ExitGroupSuccess", true);
                                startActivity(intent);
                                finish();
                                //for startActivityForResult
                                GetActivityBackData.sendBackData(Activity.RESULT_OK, null);
                            } else {
                                ALog.i("wjw02", "--GroupManageActivity--exitDialogDismissListener--onError--02-->>");
                                // Any other error shows the server message, or a generic "退群失败"
                                // toast when the message is empty.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "退群失败");

                                } else {
                                    ToastUtils.showToast(AppEnvLite.getContext(), errorMsg);
                                }
                            }

                        }

                    });

                }

                @Override
                public void onSuccess(Object o) {

                    GlobalUtils.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ALog.i("wjw02", "--GroupManageActivity--exitDialogDismissListener--onSuccess-1->>");
                            // An exception while dismissing is only printed, so the navigation
                            // below always runs.
                            try {
                                exitGroupChatDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Same navigation as the init-error branch: back to the chat screen,
                            // finish, then deliver RESULT_OK to whoever is waiting through
                            // GetActivityBackData.
                            Intent intent = new Intent();
                            intent.setAction("com.qihoo.qchatkit.activity.PepperGroupChatActivity");
                            intent.setPackage(AppEnv.getContext().getPackageName());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("ExitGroupSuccess", true);
                            startActivity(intent);
                            finish();
                            GetActivityBackData.sendBackData(Activity.RESULT_OK, null);
                        }
                    });
                }
            });
        }

        @Override
        public void onClickCancel() {
            // Cancel only closes the dialog, and no request is sent.
            exitGroupChatDialog.dismiss();
        }
    };
    /**
     * Loading dialog for group fetches. hideWaitingDialog sets it to null after dismissing.
     */
    private ToastDialog mWaitingDialog;
    /**
     * Shared by the notice-result toasts, the clear-success toast and the join-rule loading
     * spinner. Each new use replaces the reference, and CLOSE_AUTO_DIALOG or hideToastDialog
     * closes whichever is current.
     */
    private ToastDialog toastDialog;


    /**
     * Holds the activity weakly, so a pending delayed message does not keep a finished page alive.
     * Messages are dropped when the activity is gone or finishing.
     */
    private final static class MyHandler extends Handler {

        private final WeakReference<GroupManageActivity> mActivity;

        public MyHandler(GroupManageActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupManageActivity activity = mActivity.get();
            if (activity != null && !activity.isFinishing()) {
                switch (msg.what) {
                    case CLOSE_AUTO_DIALOG:
                        activity.hideToastDialog();
                        break;
                }
            }
        }
    }

    /**
     * Created with the activity as a field. The posts at 1000 ms are the only messages it
     * receives.
     */
    private final MyHandler myHandler = new MyHandler(this);

    /**
     * 预处理数据传输
     */
    private void preTransferData() {
        // Must run before any agent call or listener registration, because those use groupId and
        // userId.
        Intent intent = getIntent();
        groupId = intent.getLongExtra("chat_id", 0);
        userId = QChatKitAgent.getUserId();
        String mess = "preTransferData::groupId=" + groupId +
                ",userId=" + userId;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Order matters here. requestWindowFeature has to come before setContentView. initView
        // must find the views before setListener attaches handlers to them.
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_chat_manager);
        preTransferData();
        initView();

        // 始终隐藏软键盘
        try {
            // Failures to set the soft-input mode are only printed and do not stop setup.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The change listener is registered here and unregistered in onDestroy, so each activity
        // instance adds exactly one registration.
        setListener();
        // 注册群信息变更监听器
        QChatKitAgent.registGroupInfoChangeListener(groupInfoChangeListener);
    }


    @Override
    protected void onDestroy() {
        // Closes the confirmation dialog before the window goes away, then marks the page
        // destroyed and removes the change listener.
        super.onDestroy();
        dismissDialog();
        onDestroy_mark = true;
        // 解注册群信息变更监听器
        QChatKitAgent.unregistGroupInfoChangeListener(groupInfoChangeListener);
    }



    @Override
    protected void onStart() {
        // Runs each time the page becomes visible again, for example after returning from the
        // all-members or management pages, so the settings are always refetched.
        super.onStart();
        //获取群信息
        getGroupInfo();

    }

    // ui展示:正常 or 网络不可用
    private void switchShowUI(int flag) {
        // With SHOW_UI_NO_DATA only the no-network panel and its refresh button are visible. Every
        // other flag shows the normal settings.
        if (flag == SHOW_UI_NORMAL) {
            group_manager_scrollview.setVisibility(View.VISIBLE);
            group_no_internet_lin.setVisibility(View.GONE);

        } else if (flag == SHOW_UI_NO_DATA) {
            group_manager_scrollview.setVisibility(View.GONE);
            group_no_internet_lin.setVisibility(View.VISIBLE);
        } else {
            group_manager_scrollview.setVisibility(View.VISIBLE);
            group_no_internet_lin.setVisibility(View.GONE);
        }
    }


    /**
     * 更新获取群信息数据
     */
    private void getGroupInfo() {
        // The local copy is loaded first, so later code such as refreshTitle on an error has
        // something to show before the server answers.
        qhGroup = QChatKitAgent.getQHGroup(groupId);
        // Any earlier spinner is dismissed before a new one is created, so tapping refresh
        // repeatedly never stacks loading dialogs.
        hideWaitingDialog();
        mWaitingDialog = new ToastDialog(GroupManageActivity.this, 57);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.setImageView(R.drawable.chat_no_net_loading, 57);
        mWaitingDialog.show();

        // The callback holds this activity weakly. Its label only marks which request it came
        // from.
        QChatKitAgent.asyncGetGroupInfo(groupId, 0L, new GetGroupInfoCallback(this, "getGroupInfo"));
    }


    /**
     * 刷新标题栏
     */
    private void refreshTitle() {
        // The right title area is always hidden and non-clickable on this page.
        titleRightRel.setVisibility(View.INVISIBLE);
        titleRightRel.setClickable(false);
        // Without group data the title is blank and both the member count and the mute icon are
        // hidden.
        if (qhGroup == null) {
            title.setText("");
            title_number.setVisibility(View.GONE);
            img_not_disturb_title.setVisibility(View.GONE);
            return;
        } else {
            Tools.setTitleContent(this, title, getResources().getString(R.string.group_setting));
            // The member total is shown in brackets: 35 members gives "(35)". A total of 0 or less
            // hides the count.
            int groupScale = qhGroup.getMemberTotal();
            if (groupScale > 0) {
                StringBuffer sb = new StringBuffer();
                sb.append('(').append(groupScale).append(')');
                title_number.setText(sb.toString());
                title_number.setVisibility(View.VISIBLE);
            } else {
                title_number.setVisibility(View.GONE);
            }
            if (qhGroup.getIsNotDisturb()) {
                img_not_disturb_title.setVisibility(View.VISIBLE);
            } else {
                img_not_disturb_title.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化UI视图
     */
    private void initView() {
        // Only looks up views. Nothing here depends on group data.
        back = (LinearLayout) findViewById(R.id.back_lin);
        gridView = (GroupMgrExpandGridView) findViewById(R.id.gridview);
        disturbCheckBox = findViewById(R.id.check_message_not_disturb);
        clearAllRel = (RelativeLayout) findViewById(R.id.rl_clear_all);
        exitButton = (Button) findViewById(R.id.btn_exit_grp);
        llExit = (LinearLayout) findViewById(R.id.ll_exit_grp);
        rlMemberApplySet = (RelativeLayout) findViewById(R.id.rl_member_apply_set);
        tvMemberApplySet = (TextView) findViewById(R.id.tv_member_apply_set);
        title = (TextView) findViewById(R.id.txt_title);
        titleRightRel = (RelativeLayout) findViewById(R.id.title_right_rel);

        groupPlacard = (LinearLayout) findViewById(R.id.group_placard_lin);

        //群管理
        group_management_container = findViewById(R.id.group_management_container);
        // The management entry starts hidden. checkGroupManagementStatus shows it only once the
        // role and group type allow it.
        group_management_container.setVisibility(View.GONE);

        //群成员活跃标记
        group_active_mark = findViewById(R.id.group_active_mark);
        tvGroupName = (TextView) findViewById(R.id.tv_group_name);
        groupPlacardContent = (TextView) findViewById(R.id.txt_placard);
        noticeRightArrow = (ImageView) findViewById(R.id.notice_arrow_right);
        noticeNoSet = (TextView) findViewById(R.id.notice_no_set);
        groupNameRightArrow = (ImageView) findViewById(R.id.iv_group_name_arrow_right);

        lookAllMemberLin = (LinearLayout) findViewById(R.id.look_all_lin);
        title_number = (TextView) findViewById(R.id.number_title);
        img_not_disturb_title = (ImageView) findViewById(R.id.icon_not_disturb);

        // Placeholder list until refreshGroupInfo swaps in the loaded members.
        groupMembersList = new CopyOnWriteArrayList<>();

        //网络不可用的显示
        group_no_internet_lin = (LinearLayout) findViewById(R.id.group_no_internet_lin);
        //群公告初始化

        llNoticeNew = (LinearLayout) findViewById(R.id.ll_notice_new);

        button = findViewById(R.id.button_refresh);

        group_manager_scrollview = findViewById(R.id.group_manager_scrollview);

        ivPlacard = findViewById(R.id.iv_placard);
        clGroupLinkContent = findViewById(R.id.cl_group_link_content);
        tvNoticeTitle = findViewById(R.id.tv_notice_title);
        tvNoticeDes = findViewById(R.id.tv_notice_des);
        tvDateTime = findViewById(R.id.tv_date_time);

    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Every row funnels into onClick, which dispatches on the view id. The grid gets its own
        // item listener.
        back.setOnClickListener(this);
        clearAllRel.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        disturbCheckBox.setOnClickListener(this);
        lookAllMemberLin.setOnClickListener(this);
        groupPlacard.setOnClickListener(this);
        group_management_container.setOnClickListener(this);
        group_active_mark.setOnClickListener(this);
        button.setOnClickListener(this);
        rlMemberApplySet.setOnClickListener(this);
        findViewById(R.id.rl_group_name).setOnClickListener(this);

        //成员头像点击跳转个人页
        gridView.setOnItemClickListener(new MyOnItemClickListener());
    }

    /*------------------------------Adapter---------------------------------------*/
    private class GridAdapter extends BaseAdapter {
        /**
         * mList is the list built by controlState: visible members followed by optional add and
         * delete cells.
         */
        private Context mContext;
        private List<QHGroupMember> mList;
        private boolean mIsLord;

        public GridAdapter(Context context, List<QHGroupMember> array, boolean isLord) {
            mContext = context;
            mList = array;
            mIsLord = isLord;
        }


        @Override
        public int getCount() {
            // Includes the trailing add and delete cells, so the count can be up to the 20-cell
            // cap.
            return mList.size();
        }


        @Override
        public QHGroupMember getItem(int location) {
            return mList.get(location);
        }


        @Override
        public long getItemId(int id) {
            // The position doubles as the item id, because the members carry no stable ids here.
            return id;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Standard holder recycling. A new cell inflates the layout once and caches its three
            // views in the tag, and a recycled cell reads them back.
            if (convertView == null) {
                holder = new ViewHolder();
                // 获取布局
                convertView = LayoutInflater.from(mContext).inflate(R.layout.lay_group_manager_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.group_manager_item);
                holder.name = (TextView) convertView.findViewById(R.id.group_manager_item_name);
                holder.memberActiveStatus = convertView.findViewById(R.id.member_active_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final QHGroupMember data = getItem(position);
            // A null entry returns the cell as it is, without binding any content.
            if (data == null) {
                return convertView;
            }
            // True when the member's ext JSON has a non-empty "noble" object whose
            // "mystery_online" is true. It is only parsed when the ext info object exists and the
            // JSON string is not empty, and a parse error leaves it false.
            boolean mystery_switch=false;

            BizUserExtInfo userExtInfo = data.getUserExtInfo();
            if (userExtInfo!=null){
                String userExtInfoJson = data.getUserExtInfoJson();
                if (!TextUtils.isEmpty(userExtInfoJson)) {
                    try {
                        JSONObject extObject = new JSONObject(userExtInfoJson);
                        JSONObject noble = extObject.optJSONObject("noble");
                        if (noble != null && noble.length() > 0) {
                            mystery_switch = noble.optBoolean("mystery_online");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            // The remark is used only when it is non-empty and mystery mode is off. Otherwise the
            // nickname is used, so a mystery user never shows the viewer's private remark.
            String name=(TextUtils.isEmpty(UserRemarkUtils.getRemark(String.valueOf(data.getUserId()))) || mystery_switch?data.getNickname() :UserRemarkUtils.getRemark(String.valueOf(data.getUserId())));//优先使用备注名,神秘在线时使用昵称
            if (TextUtils.isEmpty(name)) {
                name = "";
            }
            // Names longer than four characters keep four and get "...." appended. "Alexander"
            // becomes "Alex....", while "Anna" stays as it is.
            if (name.length() > 4){
                //成员名称过长时截断展示
                name = name.substring(0,4) + "....";

            }
            holder.name.setText(name);

            // Placeholder cells for adding or removing members. If both flags are set, the delete
            // icon wins. The early return skips avatar and status binding for these cells.
            if (data.isAdd || data.isDelete) {
                int resId = data.isAdd ? R.drawable.group_manager_add : R.drawable.group_manager_delete;
                resId = data.isDelete ? R.drawable.group_manager_delete : resId;
                holder.imageView.setImageDrawable(GlobalUtils.getBitmapDrawable(resId));
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.isDelete == true) {
                            // The removal page returns through onActivityResult with
                            // KEY_REQUEST_CLEAR_PERSON, which triggers a refetch when members were
                            // removed.
                            GroupUtils.gotoGroupClearPersonActivity(
                                    GroupManageActivity.this,groupId,getGroupType(qhGroup),userId,KEY_REQUEST_CLEAR_PERSON);
                        } else if (data.isAdd == true) {
                            GroupUtils.gotoGroupAddPersonActivity(GroupManageActivity.this,groupId);
                        }
                    }
                });

                return convertView;
            } else {
                ImageUtils.showAvator(data.getAvatarUrl(), holder.imageView);
            }

            // The owner and admins show a role icon. Other members show their activity mark, and
            // the status view becomes INVISIBLE rather than GONE when there is none, which keeps
            // the cell height the same.
            if (data.isLord() || data.isAdmin()) {
                holder.memberActiveStatus.displayAdminIcon(data.getRole());
            } else {
                QHGroupMemberActiveMark activeMark = data.getActiveMarkInfo();
                holder.memberActiveStatus.setVisibility(activeMark == null ? View.INVISIBLE : View.VISIBLE);
                holder.memberActiveStatus.setData(data.getActiveMarkInfo());
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imageView;

            TextView name;
            GroupMemberActiveStatusView memberActiveStatus;
        }
    }

    /*---------------------------------------------------------------*/

    /**
     * 处理子页面返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data or not RESULT_OK are ignored, so cancelling a sub-page leaves the
        // screen unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_GROUP_PLACARD_CODE) {
                //接收公告页面数据，设置相应控件
                String stringExtra = data.getStringExtra("key_intent_return_group_placard_content");
                ALog.i("wjw02", "---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--公告页面返回--stringExtra-->>" + stringExtra);
                // An empty notice means it was cleared. The text row is hidden and the "清除成功"
                // toast shows. A non-empty notice shows the new text with "发布成功". Both toasts
                // close after 1000 ms through myHandler.
                if (TextUtils.isEmpty(stringExtra)) {
                    placardContent = stringExtra;
                    groupPlacardContent.setVisibility(View.GONE);
                    showToastDialog(56);
                    myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000L);
                } else {
                    placardContent = stringExtra;
                    groupPlacardContent.setVisibility(View.VISIBLE);
                    groupPlacardContent.setText(stringExtra);
                    showToastDialog(54);
                    myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000L);
                }
            } else if (requestCode == REQUEST_GROUP_NAME_CODE) {
                //接收名称页面数据，设置相应控件
                String stringExtra = data.getStringExtra("key_intent_return_group_name_content");
                ALog.i("wjw02", "---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--群名称页面返回--stringExtra-->>" + stringExtra);
                // An empty returned name is ignored, so the current name stays.
                if (!TextUtils.isEmpty(stringExtra)) {
                    groupName = stringExtra;
                    tvGroupName.setText(stringExtra);
                }

            } else if (requestCode == KEY_REQUEST_CLEAR_PERSON) {
                ALog.i("wjw02", "---CLOSE_AUTO_DIALOG--onActivityResult--RESULT_OK--清除群成员页面返回-->>");
                // A status of 0 or less, including a missing extra, means nothing was removed and
                // no refetch happens. Any positive value reloads the group from the server.
                int actionStatus = data.getIntExtra("key_intent_return_form_clear_person", 0);
                if (actionStatus <= 0) {
                    return;
                }
                //重新从服务器刷新数据
                getGroupInfo();
            }
        }
    }

    /**
     * 检查是否是群主
     */
    private boolean checkIsLord() {
        // False whenever the group is not loaded, so every owner-only path is closed before data
        // arrives.
        if (qhGroup == null || userId != qhGroup.getOwnerId()) {
            return false;
        }
        return true;
    }

    private void checkMembers() {
        // Both flags are reset first, so a missing group or an empty member list leaves the viewer
        // treated as a plain member.
        mIsAdmin = false;
        mIsAllAdmin = false;
        if (qhGroup == null) {
            mIsAdmin = false;
            mIsAllAdmin = false;
            return;
        }
        List<QHGroupMember> members = qhGroup.getMembers();
        if (members == null || members.isEmpty()) {
            mIsAdmin = false;
            mIsAllAdmin = false;
            return;
        }
        QHGroupMember admin = null;
        boolean hasCommonMember = false;
        // One pass collects two facts: whether any common member exists, and the current user's
        // own entry. Null entries are skipped.
        for (QHGroupMember m : members) {
            if (m == null) {
                continue;
            }
            if (m.isCommonMember()) {
                hasCommonMember = true;
            }
            if (m.getUserId() == userId) {
                admin = m;
            }
        }
        // Worked case: if the viewer's entry reports isAdmin, mIsAdmin is true. If the viewer is
        // not in the list, it is false.
        mIsAdmin = admin != null && admin.isAdmin();

        if (admin != null) {
            // The viewer's role is cached per group whenever their entry is found, even when it is
            // not an admin role.
            UserCache.setRole(groupId, admin.getRole());
        }
        // Example: an owner plus two admins with no common members gives true. A list holding only
        // null entries also gives true, because no common member was seen.
        mIsAllAdmin = !hasCommonMember;
    }

    private boolean isAdmin() {
        return mIsAdmin;
    }

    private boolean isAllAdmin() {
        return mIsAllAdmin;
    }

    /**
     * 按规格对gridview中的item进行排序：群主->管理员->其他群员
     */
    private void showOwnerFirst() {
        // Reorders the shared member list in place so the owner comes first, then admins, then
        // everyone else. It is only called from refreshGroupInfo after qhGroup has been checked
        // for null.
        if (groupMembersList == null) {
            return;
        }

        QHGroupMember owner = null;
        List<QHGroupMember> betweenMembers = new ArrayList<>();
        for (QHGroupMember member : this.groupMembersList) {
            if (member == null) {
                continue;
            }

            // The owner is the entry whose getId() equals the group's owner id. The same entry can
            // also land in betweenMembers if it reports admin.
            if (member.getId() == qhGroup.getOwnerId()) {
                owner = member;
            }
            if (!member.isAdmin()) {
                continue;
            }
            betweenMembers.add(member);
        }
        // Trace: [m1, A1, m2, O, A2], where A1 and A2 are admins and O is the owner but not
        // flagged admin. The admin step gives [A1, A2, m1, m2, O], and the owner step gives [O,
        // A1, A2, m1, m2]. Admins keep their relative order.
        if (betweenMembers.size() > 0) {
            groupMembersList.removeAll(betweenMembers);
            groupMembersList.addAll(0, betweenMembers);
        }
        if (owner != null) {
            groupMembersList.remove(owner);
            groupMembersList.add(0, owner);
        }
    }

    /**
     * 控制界面状态：添加或者删除成员
     */
    private List<QHGroupMember> controlState(List<QHGroupMember> membersList, boolean showAdd, int  groupType) {
        // remainder stays 1 while every member fits. It becomes 0 when the list reaches the cap,
        // and that makes the look-all row visible.
        int remainder = 1 ;
        List<QHGroupMember> mList = new ArrayList<>();

        boolean isShowDelete = false;
        boolean isLord = checkIsLord();
        int memberSize = membersList.size();

        // No delete cell is offered to an admin of a knight-type group. Otherwise the owner gets
        // one when there is more than one member, and an admin gets one only when at least one
        // common member exists to remove.
        if (!isAdmin()||!GroupUtils.isKnightGroup(groupType)){
            if (isLord) {
                if (memberSize > 1) {
                    isShowDelete = true;
                }
            } else if (isAdmin()) {
                isShowDelete = !isAllAdmin();
            }
        }

        //最多展示20项,添加和删除按钮各占一项
        int leftNumber = (showAdd ? 19 : 20) - (isShowDelete ? 1 : 0);

        if (memberSize >= leftNumber) {
            mList.addAll(membersList.subList(0, leftNumber));
            remainder = 0;
        } else {
            mList.addAll(membersList);
        }

        // The add cell is appended before the delete cell, so the delete cell always comes last.
        if (showAdd) {
            mList.add(GroupUtils.createAddItem());
        }
        if (isShowDelete) {
            mList.add(GroupUtils.createDeleteItem());
        }

        lookAllMemberLin.setVisibility(remainder == 0 ? View.VISIBLE : View.GONE);
        return mList;
    }

    /**
     * 为GridView设置item点击监听器
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            // Opens the profile screen for the tapped cell's user id, looked up by class name in
            // the host package. goActivity runs after the start call.
            QHGroupMember item = gridAdapter.getItem(position);
            if (item != null) {
                GlobalUtils.throwPackageStartActivity(GroupManageActivity.this, GlobalUtils.packageName, "com.bralefen.profile.ta.PersonalActivity", String.valueOf(item.getUserId()));
                GlobalUtils.goActivity(GroupManageActivity.this);
            }
        }

    }

    /**
     * 点击事件响应
     */
    @Override
    public void onClick(View v) {
        // Single dispatch for every row wired in setListener, keyed by view id.
        int id = v.getId();
        if (id == R.id.rl_clear_all) {
            clearGroupChatHistory();
        } else if (id == R.id.back_lin) {
            //退出Activity
            onBackPressed();
        } else if (id == R.id.btn_exit_grp) {
            exitGroupChat();
        } else if (id == R.id.look_all_lin) {
            // The full member list goes through the GroupMemberContainer singleton keyed by
            // groupId, not through intent extras. The other extras describe the group for the
            // all-members page.
            Intent intent = new Intent(GroupManageActivity.this, GroupMorePersonActivity.class);
            intent.putExtra("key_intent_go_more_name", qhGroup.getGroupName());
            intent.putExtra("chat_id", groupId);
            intent.putExtra("group_type", getGroupType(qhGroup));
            intent.putExtra("user_id", qhGroup.getOwnerId());
            intent.putExtra("member_count", qhGroup.getMemberTotal());
            intent.putExtra("allow_member_add", qhGroup.isShow_add_icon());
            GroupMemberContainer.INSTANCE.putMembers(groupId, qhGroup.getMembers());
            startActivity(intent);
            GlobalUtils.goActivity(this);
        } else if (id == R.id.rl_group_name) {
            // Only the owner or an admin can open the name editor. A tap from anyone else does
            // nothing.
            if (checkIsLord() || isAdmin()) {
                //跳转群名称页面
                Intent intent_name = new Intent(GroupManageActivity.this, GroupNameActivity.class);
                intent_name.putExtra("key_intent_group_name_content", groupName);
                intent_name.putExtra("chat_id", groupId);
                startActivityForResult(intent_name, REQUEST_GROUP_NAME_CODE);
                GlobalUtils.goActivity(this);
            }
        } else if (id == R.id.rl_member_apply_set) {
            showItemMore();
        } else if (id == R.id.group_placard_lin) {
            // Notice taps depend on the type: "1" opens the text page, "2" opens a full-screen
            // picture viewer and "3" opens the link in the in-app web page. With no loaded notice
            // the tap does nothing.
            if (groupNotice != null) {
                if ("1".equals(groupNotice.getNotice_type())) {
                    // An ordinary member can open an existing text notice, but can_edit_placard is
                    // false for them, so the page gets read-only access.
                    if (checkIsLord() || isAdmin() || !TextUtils.isEmpty(placardContent)) {
                        Intent placardIntent = new Intent(this, GroupPlacardActivity.class);
                        placardIntent.putExtra("key_intent_group_placard_content", placardContent);
                        placardIntent.putExtra("chat_id", groupId);
                        placardIntent.putExtra("user_id", userId);
                        placardIntent.putExtra("owner_id", qhGroup == null ? 0L : qhGroup.getOwnerId());
                        placardIntent.putExtra("can_edit_placard", checkIsLord() || isAdmin());
                        placardIntent.putExtra("notice_modifier_info", mNoticeModifierInfo);

                        startActivityForResult(placardIntent, REQUEST_GROUP_PLACARD_CODE);
                        GlobalUtils.goActivity(this);
                    }
                } else if ("2".equals(groupNotice.getNotice_type())) { //show pic
                    PictureViewDialog pictureViewDialog = new PictureViewDialog(this, com.bralefen.baseui.R.style.PictureViewDialogStyle, groupNotice.getNotice_pic_url());
                    pictureViewDialog.show();
                } else if ("3".equals(groupNotice.getNotice_type())) {
                    JumpUtils.H5Inner.create(groupNotice.getNotice_jump_url()).start();
                }
            }
        } else if (id == R.id.group_management_container) {
            //跳转群管理页面
            GroupUtils.gotoGroupManagementActivity(this,groupId,getGroupType(qhGroup),checkIsLord());
        } else if (id == R.id.group_active_mark) {
            //群成员活跃标记
            GroupUtils.gotoGroupActiveMarkActivity(this,groupId);
        } else if (id == R.id.button_refresh) {
            //网络不可用时的点击刷新
            getGroupInfo();
        } else if (id == R.id.check_message_not_disturb) {
            // 消息免打扰
            ALog.i("wjw02", "--GroupManageActivity--onClick--消息免打扰--deal_check_message_not_disturb_mark-->>" + deal_check_message_not_disturb_mark);
            deal_check_message_not_disturb();
        }
    }

    /**
     * Returns -1 when the group is not loaded. That value is forwarded to GroupUtils.
     */
    private int getGroupType(QHGroup qhGroup) {
        return null == qhGroup ? -1 : qhGroup.getType();
    }

    /**
     * 关闭清空聊天记录对话框
     */
    private void dismissDialog() {
        // Safe to call on any state. It only dismisses a confirmation dialog that is showing.
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /**
     * 成员申请设置选项
     */
    private void showItemMore() {
        // The first item is the "no approval needed" text and sends 2. The second item is
        // "approval needed" and sends 1. This matches the 1/2 meaning documented on
        // modifyMemberApplySet. Cancel sends nothing.
        bottomListItemOptDialog = new BottomListOptDialog(GroupManageActivity.this);
        bottomListItemOptDialog.setItemContent(getResources().getString(R.string.group_apply_uneed_agree), getResources().getString(R.string.group_apply_need_agree));
        bottomListItemOptDialog.setDialogDismissListener(new BottomListOptDialog.DialogDismissListener() {

            @Override
            public void onClickItem2() {
                modifyMemberApplySet(1);
            }

            @Override
            public void onClickItem1() {
                modifyMemberApplySet(2);

            }

            @Override
            public void onClickCancel() {

            }
        });
        bottomListItemOptDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams dialog = bottomListItemOptDialog.getWindow().getAttributes();
        // Stretches the bottom sheet to the full screen width, anchored to the bottom.
        dialog.width = DisplayUtils.getScreenWidth();
        bottomListItemOptDialog.getWindow().setAttributes(dialog);
        bottomListItemOptDialog.show();
    }


    /**
     * 退出群聊
     */
    private void exitGroupChat() {
        // A network check comes first, so an offline tap shows a toast and never opens the dialog.
        if (GlobalUtils.getInternetState(this) == false) {
            ToastUtils.showToast(AppEnvLite.getContext(), "网络连接失败");
            return;
        }

        // The confirmation dialog is offered only when the group data is loaded. Otherwise
        // quitting fails immediately with a toast.
        if (qhGroup != null) {
            exitGroupChatDialog = new ExitGroupChatDialog(GroupManageActivity.this);
            exitGroupChatDialog.setContent("你将退出群聊，退群通知仅群主可见，退出后将不会再接收此群聊消息");
            exitGroupChatDialog.setExitDialogDismissListener(exitDialogDismissListener);
            exitGroupChatDialog.getWindow().setGravity(Gravity.BOTTOM);
            exitGroupChatDialog.show();
        } else {
            ToastUtils.showToast(AppEnvLite.getContext(), "退群失败");
        }

    }

    /*
     * 清空聊天内容
     */
    private void clearGroupChatHistory() {
        // Clearing always goes through the confirmation dialog first, and clearGroupChatHistory_do
        // runs only after the user confirms.
        showCustomDialog();
    }

    private void clearGroupChatHistory_do() {

        // The static callback holds the activity weakly, so a slow server clear does not keep a
        // closed page in memory.
        QChatAgent.getInstance().getConversationManager().clearConversation(groupId, new ClearConversationCallback(this));
    }

    /**
     * Runs on the main thread. It shows the success toast, notifies the controller's optional
     * listener before calling onClearHistory on the controller, and schedules the toast to close
     * after 1000 ms.
     */
    private void onClearConversationSuccess() {
        toastDialog = new ToastDialog(this, 55);
        toastDialog.setContent("清除成功");
        toastDialog.show();
        GroupManagerController groupManagerController = GroupManagerController.InstanceHolder.groupManagerController;
        GroupManagerController.OnClearHistoryListener listener = groupManagerController.getOnClearHistoryListener();
        if (listener != null) {
            listener.clearHistory();
        }
        groupManagerController.onClearHistory();
        myHandler.sendEmptyMessageDelayed(CLOSE_AUTO_DIALOG, 1000L);
    }

    /**
     * 修改成员申请设置
     *
     * @param check 1、需要认证加群 2、允许任何人加群
     */
    private void modifyMemberApplySet(final int check) {
        // Choosing the rule that is already in effect sends no request.
        if (currentJoinCheck == check) {//没有改变不做操作
            return;
        }
        if (!GlobalUtils.getInternetState(this)) {
            ToastUtils.showToast(AppEnvLite.getContext(), getResources().getString(R.string.network_unavailable));
            return;
        }

        // Reuses toastDialog as a non-cancelable spinner. Both callback paths close it through
        // hideToastDialog.
        toastDialog = new ToastDialog(GroupManageActivity.this, 57);
        toastDialog.setCanceledOnTouchOutside(false);
        toastDialog.setImageView(R.drawable.chat_no_net_loading, 57);
        toastDialog.show();
        QChatKitAgent.asyncModifyGroupApplySet(groupId, String.valueOf(check), false, new QChatCallback() {
            @Override
            public void onError(int errorCode, final String errorMsg) {
                if (onDestroy)
                    return;
                final boolean checkErrorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);

                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }

                        // An init-type error closes the page. Any other error shows the server
                        // message, or a generic failure text when the message is empty, and leaves
                        // currentJoinCheck unchanged.
                        hideToastDialog();
                        if (checkErrorInit) {
                            GlobalUtils.finishActivity(GroupManageActivity.this);
                        } else {
                            if (TextUtils.isEmpty(errorMsg)) {
                                ToastUtils.showToast(GroupManageActivity.this, getResources().getString(R.string.modify_failure));
                            } else {
                                ToastUtils.showToast(GroupManageActivity.this, errorMsg);
                            }
                        }

                    }

                });

            }

            @Override
            public void onSuccess(final Object o) {
                if (onDestroy)
                    return;

                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        hideToastDialog();
                        // A null result counts as failure. Otherwise the label follows the value
                        // the server returned, not the one requested.
                        if (o == null) {
                            ToastUtils.showToast(GroupManageActivity.this, getResources().getString(R.string.modify_failure));
                        } else {
                            // The returned group only updates currentJoinCheck and the label. The
                            // activity's qhGroup field is not replaced here.
                            QHGroup qhGroup = (QHGroup) o;
                            currentJoinCheck = qhGroup.getJoinCheck();

                            if (qhGroup.getJoinCheck() == 1) {
                                tvMemberApplySet.setText(getResources().getString(R.string.group_apply_need_agree));
                            } else if (qhGroup.getJoinCheck() == 2) {
                                tvMemberApplySet.setText(getResources().getString(R.string.group_apply_uneed_agree));
                            }
                        }
                    }

                });
            }
        });
    }

    /**
     * The dialog is built once with its texts and listener. The isShowing check stops a second
     * show while it is already visible.
     */
    private void showCustomDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(GroupManageActivity.this);
            customDialog.setDialogModeEnum(CustomDialog.DialogModeEnum.DOUBLE);
            customDialog.setSureText("确定");
            customDialog.setCancelText("取消");
            customDialog.setDismissListener(dismissListener);
            customDialog.setContent("确认要清空聊天记录?");
        }
        if (!customDialog.isShowing()) {
            customDialog.show();
        }
    }

    /**
     * Only types 54 and 56 set content and show the dialog. Any other type creates one that stays
     * hidden but still replaces toastDialog.
     */
    private void showToastDialog(int type) {
        toastDialog = new ToastDialog(GroupManageActivity.this);
        if (type == 54) {
            toastDialog.setImageView(R.drawable.chat_publish_success, type);
            toastDialog.setContent("发布成功");
            toastDialog.show();
        } else if (type == 56) {
            toastDialog.setImageView(R.drawable.chat_publish_success, type);
            toastDialog.setContent("清除成功");
            toastDialog.show();
        }
    }

    /**
     * The reference is cleared only when the dialog was showing. A hidden dialog keeps its
     * reference.
     */
    private void hideToastDialog() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
            toastDialog = null;
        }
    }

    /**
     * 设置 消息免打扰,置顶聊天开关状态,切换背景
     */
    private void deal_StateChange(View re, boolean mark, boolean isTopChat) {
        // Updates the matching state flag and the switch background. The mute path also syncs the
        // bell icon in the title, so the title and the switch always agree.
        if (isTopChat) {
            top_chat_now_mark = mark;   //置顶
        } else {
            not_disturb_now_mark = mark;   //免打扰
            img_not_disturb_title.setVisibility(not_disturb_now_mark?View.VISIBLE:View.GONE);

        }
        if (mark == true) {
            re.setBackgroundResource(R.drawable.group_switch_selected);
        } else {
            re.setBackgroundResource(R.drawable.group_switch_normal);
        }

    }

    /**
     * 消息免打扰处理
     */
    private void deal_check_message_not_disturb() {
        // Works optimistically. The switch flips first and the new value is sent. Success needs no
        // action because the UI already matches. Example: off, then a tap shows on and sends true;
        // a failure flips it back to off.
        if (GlobalUtils.getInternetState(GroupManageActivity.this) == false) {
            ToastUtils.showToast(AppEnvLite.getContext(), "网络连接失败");
            return;
        }
        deal_StateChange(disturbCheckBox, !not_disturb_now_mark, false);
        QChatKitAgent.asyncSetGroupNotDisturb(groupId, not_disturb_now_mark, new QChatCallback() {
            @Override
            public void onError(int errorCode, final String errorMsg) {
                if (onDestroy)
                    return;
                // An init-type error closes the page. Any other error flips the switch back.
                final boolean checkErrorInit = GlobalUtils.checkErrorInit(GroupManageActivity.this, errorCode);

                GlobalUtils.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (onDestroy) {
                            return;
                        }
                        if (isFinishing()) {
                            return;
                        }
                        if (checkErrorInit) {
                            GlobalUtils.finishActivity(GroupManageActivity.this);
                        } else {
                            deal_StateChange(disturbCheckBox, !not_disturb_now_mark, false);
                        }

                    }

                });

            }

            @Override
            public void onSuccess(Object o) {

            }
        });
    }

    /**
     * 设置免打扰,置顶信息
     */
    private void checkDisturbOrTop() {
        // Nothing changes without group data. The mute switch and title icon follow the server
        // value, and the top flag is only recorded.
        if (qhGroup == null) {
            return;
        }
            boolean groupNotDisturb = qhGroup.getIsNotDisturb();
            boolean groupTopChat = qhGroup.getIsTop();

            deal_check_message_not_disturb_mark = groupNotDisturb;
            deal_StateChange(disturbCheckBox, deal_check_message_not_disturb_mark, false);
            deal_check_top_chat_mark = groupTopChat;

    }

    /**
     * 设置群公告信息:文字、图片、链接
     */
    private void checkGroupPlacard() {
        // Dispatches on the notice type. A group with no notice shows the "not set" text, and the
        // edit arrow appears only for the owner or an admin.
        if (qhGroup != null && qhGroup.getGroupNotice() != null) {
            groupNotice = qhGroup.getGroupNotice();
            if ("1".equals(groupNotice.getNotice_type())) {
                initGroupText(groupNotice);
            } else if("2".equals(groupNotice.getNotice_type())){
                initGroupPicture(groupNotice);
            }else if("3".equals(groupNotice.getNotice_type())){
                initGroupLink(groupNotice);
            }

        } else {
            groupPlacardContent.setVisibility(View.GONE);
            noticeNoSet.setVisibility(View.VISIBLE);
            noticeRightArrow.setVisibility(checkIsLord() || isAdmin() ? View.VISIBLE : View.GONE);
        }
    }

    private void initGroupLink(QHGroup.GroupNotice groupNotice) {
        // Link notices show the image card, the title, the description and the publish time. The
        // text row, the "not set" label and the arrow are hidden.
        llNoticeNew.setVisibility(View.VISIBLE);
        groupPlacardContent.setVisibility(View.GONE);
        noticeNoSet.setVisibility(View.GONE);
        noticeRightArrow.setVisibility(View.GONE);
        //初始公告
        final int corneRadius = Resource.INSTANCE.dpToPx(7);
        // The image spans the screen width minus 20dp and has 7dp rounded corners.
        final int imageWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(20.0F);


        GlideImageLoader.Companion.getInstance().loadBitmap(this, groupNotice.getNotice_pic_url(), new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                ivPlacard.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParams = ivPlacard.getLayoutParams();
                layoutParams.width = imageWidth;
                // Keeps the bitmap's aspect ratio, multiplying before dividing so integer division
                // loses less. Example: a 1020px width and an 800x400 bitmap give 1020 * 400 / 800
                // = 510px height.
                layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                ivPlacard.setLayoutParams(layoutParams);
            }

            @Override
            public void onError() {

            }

        }, corneRadius, imageWidth);
        clGroupLinkContent.setVisibility(View.VISIBLE);
        tvNoticeTitle.setText(groupNotice.getNotice_topic());
        tvNoticeDes.setText(groupNotice.getNotice_desc());
        // The publish time is stored in seconds and multiplied by 1000 to give the milliseconds
        // the formatter expects.
        String date = TimeUtils.formatTime(groupNotice.getNotice_publish_time() * 1000L, "yyyy-MM-dd HH:mm:ss");
        tvDateTime.setText(date);

    }

    /**
     * Same image loading and sizing as the link notice, but the title, description and time card
     * stays hidden.
     */
    private void initGroupPicture(QHGroup.GroupNotice groupNotice) {
        llNoticeNew.setVisibility(View.VISIBLE);
        groupPlacardContent.setVisibility(View.GONE);
        noticeNoSet.setVisibility(View.GONE);
        noticeRightArrow.setVisibility(View.GONE);
        //初始公告
        final int corneRadius = Resource.INSTANCE.dpToPx(7);
        final int imageWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(20.0F);


        GlideImageLoader.Companion.getInstance().loadBitmap(this, groupNotice.getNotice_pic_url(), new BitmapLoadListener() {
            @Override
            public void onSuccess(@Nullable Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                ivPlacard.setImageBitmap(bitmap);
                ViewGroup.LayoutParams layoutParams = ivPlacard.getLayoutParams();
                layoutParams.width = imageWidth;
                layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                ivPlacard.setLayoutParams(layoutParams);
            }

            @Override
            public void onError() {

            }

        }, corneRadius, imageWidth);
        clGroupLinkContent.setVisibility(View.GONE);

    }

    /**
     * Stores the text for the notice page. Non-empty text hides the "not set" label, empty text
     * shows it, and only the owner or an admin sees the arrow.
     */
    private void initGroupText(QHGroup.GroupNotice groupNotice) {
        placardContent = groupNotice.getNotice();
        if (!TextUtils.isEmpty(placardContent)) {
            groupPlacardContent.setVisibility(View.VISIBLE);
            groupPlacardContent.setText(placardContent);

        } else {
            groupPlacardContent.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(placardContent)) {
            noticeNoSet.setVisibility(View.GONE);
        } else {
            noticeNoSet.setVisibility(View.VISIBLE);
        }

        noticeRightArrow.setVisibility(checkIsLord() || isAdmin() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reacts only to changes that include this group. While a database read is in flight, further
     * change events are ignored until the callback clears hasQueryDb.
     */
    private GroupInfoChangeListener groupInfoChangeListener = new GroupInfoChangeListener() {
        @Override
        public void onChange(HashMap<Long, QHGroup> groupMap) {
            if (onDestroy || isFinishing()) {
                return;
            }

            if (!GroupUtils.containsGroup(groupId, groupMap)) {
                return;
            }

            if (hasQueryDb) {
                return;
            }
            hasQueryDb = true;
            // The reload reuses GetGroupInfoCallback, so a changed group goes through the same
            // success and error handling as a server fetch.
            QChatKitAgent.asyncGetDBGroupInfo(groupId, 0L, new GetGroupInfoCallback(GroupManageActivity.this, "asyncGetDBGroupInfo"));
        }
    };
    /**
     * Guards against overlapping database reloads. Both callback paths reset it before anything
     * else.
     */
    private boolean hasQueryDb = false;

    private void onGetGroupInfoCallbackError(int errorCode, final String errorMsg) {
        // Reset before the destroyed check, so a late callback still releases the guard.
        hasQueryDb = false;
        if (onDestroy)
            return;
        final boolean checkErrorInit = GlobalUtils.checkErrorInit(this, errorCode);

        GlobalUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (onDestroy) {
                    return;
                }
                if (isFinishing()) {
                    return;
                }
                // The title is redrawn from whatever qhGroup already holds, such as the local copy
                // loaded in getGroupInfo. An init-type error then closes the page, and any other
                // error shows the no-data panel with its refresh button.
                refreshTitle();
                hideWaitingDialog();
                if (checkErrorInit) {
                    GlobalUtils.finishActivity(GroupManageActivity.this);
                } else {
                    switchShowUI(SHOW_UI_NO_DATA);
                }

            }
        });
    }

    /**
     * Clears the reference only when the spinner was showing.
     */
    private void hideWaitingDialog() {

        if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
            mWaitingDialog.dismiss();
            mWaitingDialog = null;
        }
    }

    /**
     * Shared by the server fetch and the database reload. The weak reference lets a finished
     * activity be collected. Anything thrown by the activity's handlers is caught and printed, so
     * it never reaches the caller.
     */
    private static class GetGroupInfoCallback extends QChatCallback {
        private WeakReference<GroupManageActivity> weakParent;
        private String from;

        GetGroupInfoCallback(GroupManageActivity parent, String from) {
            weakParent = new WeakReference<>(parent);
            this.from = from;
        }

        @Override
        public void onError(int errorCode, final String errorMsg) {
            try {
                GroupManageActivity parent = weakParent.get();
                if (parent != null) {

                    parent.onGetGroupInfoCallbackError(errorCode, errorMsg);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSuccess(final Object o) {
            try {
                GroupManageActivity parent = weakParent.get();
                if (parent != null) {

                    parent.onGetGroupInfoCallbackSuccess(o);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards the result of clearing the conversation to the activity through a weak reference. A
     * failure shows the server message, or "清除失败" when the message is empty, and only while the
     * activity still exists.
     */
    private static class ClearConversationCallback extends QChatCallback {
        private WeakReference<GroupManageActivity> weakParent;

        ClearConversationCallback(GroupManageActivity parent) {
            weakParent = new WeakReference<>(parent);
        }

        @Override
        public void onSuccess(Object o) {
            // Posted to the main handler because UI work follows. Errors from clearing show a
            // toast.
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        GroupManageActivity parent = weakParent.get();
                        if (parent != null) {
                            parent.onClearConversationSuccess();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, final String errorMsg) {
            GlobalUtils.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (weakParent.get() != null) {
                        ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(errorMsg) ? "清除失败" : errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Resets the database guard, then switches to the main thread. A null result shows the no-data
     * panel. A group replaces qhGroup and redraws the whole page.
     */
    private void onGetGroupInfoCallbackSuccess(final Object o) {

        hasQueryDb = false;
        if (onDestroy)
            return;

        GlobalUtils.getHandler().post(new Runnable() {

            @Override
            public void run() {
                if (onDestroy) {
                    return;
                }
                hideWaitingDialog();
                if (o == null) {
                    switchShowUI(SHOW_UI_NO_DATA);
                } else {
                    QHGroup group = (QHGroup) o;
                    Logger.i("", "GroupManageActivity asyncGetGroupInfo");
                    qhGroup = group;
                    refreshGroupInfo();

                }

            }

        });
    }

    /**
     * checkMembers must run first, because every later step reads isAdmin or isAllAdmin for the
     * group that was just loaded.
     */
    private void refreshGroupInfo() {
        checkMembers();
        boolean isLord = checkIsLord();
        if (isLord == true || isAdmin()) {
            // An owner who is not flagged admin has the quit row hidden. An admin's quit row keeps
            // whatever visibility it already had.
            if (!isAdmin()) {
                llExit.setVisibility(View.GONE);
            }
            if (qhGroup.getType() != 1) {
                rlMemberApplySet.setVisibility(View.VISIBLE);
            } else {
                // 骑士团群不显示成员申请设置
                rlMemberApplySet.setVisibility(View.GONE);
            }
        } else {
            // Ordinary members always see the quit row and never see the join-rule setting.
            llExit.setVisibility(View.VISIBLE);
            rlMemberApplySet.setVisibility(View.GONE);
        }

        //群名称
        checkGroupName();

        //群公告
        checkGroupPlacard();

        //免打扰和置顶
        checkDisturbOrTop();

        refreshTitle();

        if (qhGroup != null) {
            switchShowUI(SHOW_UI_NORMAL);
            // The adapter is rebuilt on every refresh from the reordered members, with the add
            // cell shown only when the group's show-add flag is 1.
            groupMembersList = qhGroup.getMembers();
            //群主、管理员显示在前
            showOwnerFirst();
            gridAdapter = new GridAdapter(GroupManageActivity.this, controlState(groupMembersList, qhGroup.isShow_add_icon() == 1, qhGroup.getType()), checkIsLord());
            gridView.setAdapter(gridAdapter);
        } else {
            // Reached only when the group is null, which shows the no-data panel.
            switchShowUI(SHOW_UI_NO_DATA);
        }
        //成员申请相关设置
        //1、需要认证加群 2、允许任何人加群
        if (qhGroup!=null&&qhGroup.getJoinCheck() == 1) {
            currentJoinCheck = qhGroup.getJoinCheck();
            tvMemberApplySet.setText(getResources().getString(R.string.group_apply_need_agree));
        } else if (qhGroup!=null&&qhGroup.getJoinCheck() == 2) {
            currentJoinCheck = qhGroup.getJoinCheck();
            tvMemberApplySet.setText(getResources().getString(R.string.group_apply_uneed_agree));
        }

        //群管理入口
        checkGroupManagementStatus(qhGroup);

        //公告修改人信息
        if (qhGroup.getModifierInfo() != null) {
            // Kept from an earlier refresh when the new group has no modifier info.
            mNoticeModifierInfo = qhGroup.getModifierInfo();

        }

    }

    /**
     * Editors see an arrow and the name is not pinned to the right edge (addRule with 0 removes
     * that rule). Everyone else gets an invisible arrow and a right-aligned name. An empty name
     * keeps the previous text.
     */
    private void checkGroupName() {
        if (qhGroup != null) {
            groupName = qhGroup.getGroupName();
            if (!TextUtils.isEmpty(groupName)) {
                tvGroupName.setText(groupName);
            }
        }

        if (checkIsLord()||isAdmin()) {
            groupNameRightArrow.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)tvGroupName.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        } else {
            groupNameRightArrow.setVisibility(View.INVISIBLE);
            ((RelativeLayout.LayoutParams)tvGroupName.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }

    /**
     * 检验群管理入口状态,仅群主和管理员可见
     */
    private void checkGroupManagementStatus(QHGroup qhGroup) {

        // Decision order: plain members never see the entry, a missing group hides it, a boss-club
        // group always shows it, and other non-normal groups are hidden unless the
        // "group_administrator_entrance" pref is 1. Last comes the per-type pref.
        if (!checkIsLord() && !GroupUtils.isAdminself(qhGroup)) {
            showGroupManagement(false);
            return;//普通成员
        } else {
            if (qhGroup == null) {
                showGroupManagement(false);
                return;
            }

            int groupType = qhGroup.getType();
            if (GroupUtils.isBossClubGroup(groupType)) {
                showGroupManagement(true);
                return;
            }
            //非普通群且未开启群管理入口配置时隐藏
            boolean isAdministratorEntrance = PreferenceManagerLite.getIntPref("group_administrator_entrance", 0) == 1;
            if (!GroupUtils.isNormalGroup(groupType) && !isAdministratorEntrance) {
                showGroupManagement(false);
                return;
            }
            String keyNow = "";
            // Maps types 0, 1 and 2 to their own pref keys. Any other type has no key and hides
            // the entry. Example: an owner of a type 1 group sees the entry only when
            // "group_management_entry_knights" is 1, and, if type 1 is not a normal group, only
            // when the entrance pref is 1 as well.
            switch (groupType) {
                case 0:
                    keyNow = "group_management_entry_guard";

                    break;
                case 1:
                    keyNow = "group_management_entry_knights";
                    break;
                case 2:
                    keyNow = "group_management_entry_others";
                    break;
                default:
                    break;
            }
            if (TextUtils.isEmpty(keyNow)) {
                showGroupManagement(false);
                return;
            }
            boolean isOpen = PreferenceManagerLite.getIntPref(keyNow, 0) == 1;//状态
            showGroupManagement(isOpen);
        }

    }

    /**
     * Every management-entry decision ends here as a single visibility switch.
     */
    private void showGroupManagement(boolean show) {
        group_management_container.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}

/*
 * Shows a bottom-sheet list of a room's mic slots: row 0 is the user on the mic and the rows below
 * are the queue, with a title or logo, an apply/leave button and a settings button. showForRoom
 * shows the dialog, restores the permission given to the constructor and calls loadList. A
 * successful response goes to bindRoomInfo, which stores the room status, the lock flag, the rows
 * and the current user's micId; the buttons and the adapter then read that state. The apply button
 * sends a link or cancel request through ProomNetUtils and closes the dialog. dismiss clears the
 * permission, micId and status, so each showForRoom starts over, and setGroupListener and
 * setLinkStateHelper must be called before applying for the mic can do anything.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.detail.refactor.livefeature.proom.ProomNetUtils;
import com.bralefen.detail.refactor.livefeature.proom.ProomWatchGroup;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomAuthorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomListBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;
import com.lidroid.xutils.BaseBean;

import java.util.List;
import java.util.TimeZone;

public class PRoomNormalListDialog extends Dialog implements View.OnClickListener {

    /**
     * Room whose list is loaded; set by showForRoom and reused by refresh, the retry view and the
     * mic requests. dismiss leaves it in place.
     */
    private String roomId;
    /**
     * Permission used for admin checks in rows and requests; it is null after dismiss until the
     * next showForRoom.
     */
    private PRoomPermission permission;
    /**
     * Permission passed to the constructor; showForRoom copies it back into permission because
     * dismiss sets permission to null.
     */
    private PRoomPermission initPermission;
    private ProomWatchGroup.ProomGroupListener groupListener;
    // 连麦状态
    private int roomStatus;

    /**
     * Last successful list response; the settings button reads its prinfo, so a list must have
     * loaded before that button is used.
     */
    private PRoomListBean roomListBean;
    /**
     * Rows shown by the adapter, the same list object as the response; null when the response had
     * no rows, which makes getItemCount return 0.
     */
    private List<PRoomAuthorBean> authorList;
    /**
     * Mic entry of the current user, found by matching uid in bindRoomInfo and sent with
     * cancelLink; reset to an empty string on dismiss.
     */
    private String micId;

    /**
     * Lock flag from the room info; when true, queue rows hide their start time. It keeps its
     * value from the last response whose prinfo was not null.
     */
    private boolean isLocked;

    private RecyclerView recyclerView;
    private TextView titleView;
    private SimpleDraweeView logoView;
    private TextView applyButton;
    private TextView settingButton;
    private ViewLoading loadingView;
    private ViewError errorView;
    private ViewEmpty emptyView;

    private LinkStateHelper linkStateHelper;

    /**
     * Row 0 is the user on the mic and rows from 1 on are the queue; the two kinds differ in time
     * display, animation and which menu the more button opens, all within one view type.
     */
    private RecyclerView.Adapter<PRoomHolder> adapter = new RecyclerView.Adapter() {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindHolder((PRoomHolder) viewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
            recycleHolder((PRoomHolder) viewHolder);
        }

        // Inflates one row and caches its child views on the holder so binding needs no lookups;
        // the animation is set to loop here, and is only started from recycleHolder.
        public PRoomHolder createHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(getContext())
                    .inflate(R.layout.proom_normal_list_item, viewGroup, false);
            PRoomHolder holder = new PRoomHolder(itemView);
            holder.numView = itemView.findViewById(R.id.proom_list_item_num);
            holder.iconView = itemView.findViewById(R.id.proom_list_item_icon);
            holder.nameView = itemView.findViewById(R.id.proom_list_item_name);
            holder.moreButton = itemView.findViewById(R.id.proom_list_item_more);
            holder.timeView = itemView.findViewById(R.id.proom_list_item_time);
            holder.timeIconView = itemView.findViewById(R.id.proom_list_item_timeicon);
            holder.tagView = itemView.findViewById(R.id.proom_list_item_tag);
            holder.descView = itemView.findViewById(R.id.proom_list_item_desc);
            holder.animView = itemView.findViewById(R.id.proom_list_item_anim);
            holder.animView.loop(true);
            return holder;
        }

        public void bindHolder(PRoomHolder viewHolder, int i) {
            if (viewHolder != null) {
                // Index i comes from the adapter, so authorList is non-null here whenever
                // getItemCount reported rows.
                PRoomAuthorBean bean = authorList.get(i);
                if (bean != null) {
                    viewHolder.setAuthor(bean);
                    // Numbers are 1-based: row 0 shows 1, row 4 shows 5.
                    viewHolder.numView.setText(String.valueOf(i + 1));
                    FrescoImageLoader.getInstance().loadImage(viewHolder.iconView, bean.avatar);
                    viewHolder.nameView.setText(bean.nickname);

                    if (!TextUtils.isEmpty(bean.getLabel())) {
                        viewHolder.descView.setText(bean.getLabel());
                        viewHolder.descView.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.descView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(bean.live_cate)) {
                        viewHolder.tagView.setVisibility(View.VISIBLE);
                        viewHolder.tagView.setText(bean.live_cate);
                    } else {
                        viewHolder.tagView.setVisibility(View.GONE);
                    }

                    // The bean is stored as the button's tag only for admins, and the click
                    // listeners read it from there; for others the button keeps its space but is
                    // invisible.
                    if (PRoomPermission.isAdmin(permission)) {
                        viewHolder.moreButton.setTag(bean);
                        viewHolder.moreButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.moreButton.setVisibility(View.INVISIBLE);
                    }

                    // Row 0 holds the user on the mic: when micon is set it shows Live in purple
                    // with the animation, otherwise its time, icon and animation are hidden.
                    if (i == 0) {
                        if (bean.micon) {
                            viewHolder.timeView.setText("Live");
                            viewHolder.timeView.setTextColor(Color.parseColor("#A867FB"));
                            viewHolder.timeView.setVisibility(View.VISIBLE);
                            viewHolder.timeIconView.setVisibility(View.INVISIBLE);
                            viewHolder.animView.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.timeView.setVisibility(View.INVISIBLE);
                            viewHolder.timeIconView.setVisibility(View.INVISIBLE);
                            viewHolder.animView.setVisibility(View.INVISIBLE);
                        }

                        // Row 0 opens the on-mic menu and other rows open the queue menu; the
                        // listener is set on every bind because holders are reused across rows.
                        viewHolder.moreButton.setOnClickListener(manageClickListener);
                    } else {
                        // The color is set to grey here because a reused holder that last showed
                        // row 0 would still carry the purple Live color.
                        viewHolder.timeView.setTextColor(Color.parseColor("#A6A7AE"));

                        // Order of checks: a locked room hides the time for every queue row before
                        // the start time is looked at, and a start time of 0 means none is shown.
                        if (isLocked) {
                            viewHolder.timeView.setVisibility(View.INVISIBLE);
                            viewHolder.timeIconView.setVisibility(View.INVISIBLE);
                        } else if (bean.starttime == 0L) {
                            viewHolder.timeView.setVisibility(View.INVISIBLE);
                            viewHolder.timeIconView.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.timeView.setVisibility(View.VISIBLE);
                            viewHolder.timeIconView.setVisibility(View.VISIBLE);
                            // starttime is in seconds and is multiplied by 1000 for milliseconds,
                            // so 90 becomes 90000; it is shown as hours and minutes in the
                            // device's time zone.
                            viewHolder.timeView.setText(TimeUtils.formatTime(bean.starttime * 1000, "HH:mm", TimeZone.getDefault()));
                        }

                        viewHolder.moreButton.setOnClickListener(listClickListener);
                        // Queue rows stop and rewind the animation, since the holder may have been
                        // playing it while showing row 0.
                        viewHolder.animView.cancelAnimation();
                        viewHolder.animView.setProgress(0);
                        viewHolder.animView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return authorList != null ? authorList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        // Calls the base recycle first; for a holder whose position reads as 0 it either makes the
        // looping animation visible and plays it when its author is on the mic, or hides
        // animation, time and icon. Holders at other positions are left unchanged.
        public void recycleHolder(PRoomHolder viewHolder) {
            super.onViewRecycled(viewHolder);
            if (viewHolder != null && viewHolder.getAdapterPosition() == 0) {
                PRoomAuthorBean bean = viewHolder.getAuthor();
                if (bean != null && bean.micon) {
                    viewHolder.animView.setVisibility(View.VISIBLE);
                    viewHolder.animView.playAnimation();
                } else {
                    viewHolder.animView.setVisibility(View.INVISIBLE);
                    viewHolder.timeView.setVisibility(View.INVISIBLE);
                    viewHolder.timeIconView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    // 麦上用户的管理菜单
    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag is the row bean stored in bindHolder; with no tag the menu is skipped.
            // roomId goes only to the on-mic menu, while the queue menu gets just the bean.
            PRoomAuthorBean tag = (PRoomAuthorBean) view.getTag();
            if (tag != null) {
                new PRoomManagerMaixuMenu().showOnMicMenu(getContext(), tag, roomId);
            }
        }
    };

    // 排队用户的管理菜单
    private View.OnClickListener listClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PRoomAuthorBean tag = (PRoomAuthorBean) view.getTag();
            if (tag != null) {
                new PRoomManagerMaixuMenu().showQueueMenu(getContext(), tag);
            }
        }
    };

    /**
     * Inflates the layout and finds views at construction, so they exist before the first show;
     * the same permission is kept twice so showForRoom can restore it after dismiss.
     */
    public PRoomNormalListDialog(@NonNull Context context, PRoomPermission p) {
        super(context, R.style.imchatDialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.proom_normal_list_dialog);

        permission = p;
        initPermission = p;
        initViews();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.proom_normal_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        titleView = findViewById(R.id.proom_title);
        logoView = findViewById(R.id.proom_icon);
        applyButton = findViewById(R.id.proom_apply);
        applyButton.setOnClickListener(this);
        settingButton = findViewById(R.id.proom_setting);
        settingButton.setOnClickListener(this);
        loadingView = findViewById(R.id.proom_list_loading);
        loadingView.setBackgroundResource(R.drawable.proom_normal_list_white_round_bg);
        errorView = findViewById(R.id.proom_list_error);
        // The error view's retry button is routed to onClick, where it reloads the list.
        errorView.retryView.setOnClickListener(this);
        errorView.setBackgroundResource(R.drawable.proom_normal_list_white_round_bg);
        emptyView = findViewById(R.id.proom_list_empty);
        emptyView.setEmptyIcon(R.drawable.proom_mic_list_empty);
        emptyView.setEmptyText("当前无人在麦，快来申请吧");
        emptyView.setBackgroundResource(R.drawable.proom_normal_list_white_round_bg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();  //获取dialog的位置属性
        attributes.height = DisplayUtils.dpToPx(360f);
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;	//设置dialog的宽度属性
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = R.style.BottomPushAnimation;	//设置dialog显示动画
        window.setAttributes(attributes);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onClick(View v) {
        // roomStatus comes from the last response: 2 asks for confirmation before ending, 1
        // cancels the link, and any other value, such as 0, applies for the mic. Cancel and apply
        // close the dialog right after sending, without waiting for the reply.
        switch (v.getId()) {
            case R.id.proom_apply:
                if (roomStatus == 2) {
                    onEndClick();
                } else if (roomStatus == 1) {
                    cancelMic();
                    dismiss();
                } else {
                    applyMic();
                    dismiss();
                }
                break;
            case R.id.proom_setting:
                // Needs groupListener set and roomListBean loaded; edit rights are passed both as
                // the permission and as the result of hasPermission.
                PRoomSettingDialog settingDialog = new PRoomSettingDialog(groupListener.getActivity());
                settingDialog.showSetting(roomListBean.prinfo, permission, PRoomPermission.hasPermission(permission));
                break;
            // Retry from the error view reloads the current room.
            case R.id.refresh_btn:
                loadList(roomId);
                break;
        }
    }

    private void onEndClick() {
        showEndConfirm();
    }

    public void showEndConfirm() {
        // Confirmation with outside taps disabled; only OK cancels the link and closes this list
        // dialog, while cancel leaves both as they are.
        CustomDialogNew cdn = new CustomDialogNew(getContext());
        cdn.setContent("表演中，确定结束？");
        cdn.setCanceledOnTouchOutside(false);
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object object) {

            }

            @Override
            public void onCLickOk() {
                cancelMic();
                dismiss();
            }

            @Override
            public void onClickCancel() {

            }
        });
        cdn.show();
    }

    private void cancelMic() {
        // Sends the current micId; success is silent and a failure shows the server's message if
        // there is one. The toast goes through the app context because the list dialog is
        // dismissed right after this call.
        ProomNetUtils.cancelLink(roomId, micId, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, BaseBean baseBean) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), message);
                }
            }
        });
    }

    private void applyMic() {
        // Checks run in order and each can end the request quietly: no listener or linking not
        // allowed, a busy video state (with a tip), or no link-state helper.
        if (groupListener == null || !groupListener.canLink()) {
            return;
        }

        if (VideoUtil.isBusy()) {
            VideoUtil.showBusyTip(getContext());
            return;
        }

        if (linkStateHelper == null) {
            return;
        }

        // When the helper reports ready the request is sent at once; otherwise permissions are
        // requested first and the request follows only on grant, while a denial does nothing.
        if (linkStateHelper.isLinkReady()) {
            requestMicUp();
        } else {
            PermissionManager permission = new PermissionManager();
            permission.requestPermission(groupListener.getActivity(), new PermissionManager.PermissionRequstCallBack() {
                @Override
                public void onGranted() {
                    requestMicUp();
                }

                @Override
                public void onDenied() {

                }
            });
        }
    }

    private void requestMicUp() {
        // Only roomId and the admin flag carry data; the other arguments are fixed values.
        // permission is read at the moment this runs, and dismiss sets it to null.
        ProomNetUtils.applyForLink(null, roomId, "", false, PRoomPermission.isAdmin(permission), -1, "", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }

            @Override
            public void onResponse(BaseBean baseBean) {
                ToastUtils.showToast(AppEnvLite.getContext(), "上麦成功");
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, BaseBean baseBean) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), message);
                }
            }
        });
    }

    /**
     * Reloads the list for the room last given to showForRoom; before the first showForRoom roomId
     * is still null and is passed as such.
     */
    public void refresh() {
        loadList(roomId);
    }

    /**
     * Shows first, which runs onCreate on the first call, then restores permission from
     * initPermission and loads the room's list.
     */
    public void showForRoom(String id) {
        super.show();

        permission = initPermission;
        roomId = id;
        loadList(id);
    }

    public void setGroupListener(ProomWatchGroup.ProomGroupListener listener) {
        groupListener = listener;
    }

    private void loadList(String id) {
        // Only the loading view shows until the reply; rows from a previous load stay in the
        // adapter meanwhile.
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        ProomNetUtils.getMicList(id, new ModelRequestListener<PRoomListBean>() {

            @Override
            public void onAsyncResponse(PRoomListBean p) {

            }

            @Override
            public void onResponse(PRoomListBean p) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                // A null body only hides loading and keeps whatever was bound before.
                if (p != null) {
                    roomListBean = p;
                    bindRoomInfo(p);
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, PRoomListBean p) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindRoomInfo(PRoomListBean p) {
        // Status drives both the apply button below and the branch taken in onClick.
        roomStatus = p.status;

        if (p.prinfo != null) {
            isLocked = p.prinfo.isLock();
            // A logo image is used only when namelogo starts with http; otherwise the text name is
            // shown in its place.
            if (!TextUtils.isEmpty(p.prinfo.namelogo) && p.prinfo.namelogo.startsWith("http")) {
                FrescoImageLoader.getInstance().loadImage(logoView, p.prinfo.namelogo);
                logoView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
            } else {
                logoView.setVisibility(View.GONE);
                titleView.setText(p.prinfo.prname);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // 0 offers applying, 1 and 2 offer leaving, and 3, 4 and 5 disable the button with lock,
        // full-queue or forbidden text. Any other value leaves the button as the previous response
        // set it.
        switch (p.status) {
            case 0:
                applyButton.setEnabled(true);
                applyButton.setText(R.string.proom_mic_up);
                break;
            case 3:
                applyButton.setEnabled(false);
                applyButton.setText(R.string.proom_mic_status_lock);
                break;
            case 4:
                applyButton.setEnabled(false);
                applyButton.setText(R.string.proom_mic_status_queuefull);
                break;
            case 5:
                applyButton.setEnabled(false);
                applyButton.setText(R.string.proom_mic_status_forbit);
                break;
            case 1:
            case 2:
                applyButton.setEnabled(true);
                applyButton.setText(R.string.proom_mic_down);
                break;
        }

        // The settings button shows only for users whose permission allows editing.
        if (PRoomPermission.canEditSetting(permission)) {
            settingButton.setVisibility(View.VISIBLE);
        } else {
            settingButton.setVisibility(View.GONE);
        }

        // A null or empty list clears authorList and shows the empty view; loadList hid that view,
        // so it only reappears through this branch.
        if (p.list != null && p.list.size() > 0) {
            authorList = p.list;
            adapter.notifyDataSetChanged();

            // Scans every row for the current user's uid to find their micId; with duplicates the
            // last match wins, and if none match micId keeps its earlier value.
            for (PRoomAuthorBean bean : p.list) {
                if (TextUtils.equals(bean.getUid(), UserUtilsLite.getUserId())) {
                    micId = bean.micId;
                }
            }
        } else {
            authorList = null;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        permission = null;
        micId = "";
        roomStatus = 0;
    }

    public void setLinkStateHelper(LinkStateHelper helper) {
        linkStateHelper = helper;
    }

    /**
     * Tells applyMic whether linking can start right away; when false, permissions are requested
     * before the mic request.
     */
    public interface LinkStateHelper {
        boolean isLinkReady();
    }

    /**
     * Row holder that keeps the bound bean so recycleHolder can check micon without going back to
     * the list.
     */
    class PRoomHolder extends RecyclerView.ViewHolder {

        private TextView numView;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private TextView descView;
        private TextView tagView;
        private ImageView moreButton;
        private TextView timeView;
        private ImageView timeIconView;
        private LottieAnimationView animView;

        private PRoomAuthorBean author;

        public PRoomHolder(View itemView) {
            super(itemView);
        }

        public void setAuthor(PRoomAuthorBean a) {
            author = a;
        }

        public PRoomAuthorBean getAuthor() {
            return author;
        }
    }
}

/*
 * A full-screen dialog that lists the TV anchors of the room whose id is passed to open, and lets
 * the user follow them. open shows the dialog, subscribes it to the event bus and requests the
 * room list. The response switches the loading, error and empty panels and hands the anchors to a
 * new LiveTvAdapter. Follow taps, from the header button or from a row, need a logged-in user and
 * otherwise dismiss the dialog to start login. The follow outcome arrives later as a UserBean
 * event, and that handler updates the button or the matching row. dismiss ends the subscription.
 */
package com.bralefen.dialog.livetv;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.tv.TvAuchorBean;
import com.bralefen.bean.tv.TvAuchorList;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveTvDialog extends CustomBaseDialog {

    private RecyclerView recyclerView;
    private LiveTvAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The same list the adapter displays; updateFollowState changes its followed flags in place
     * and then refreshes the adapter.
     */
    private List<TvAuchorBean> beans;
    private Button followButton;
    private TextView titleView;
    /**
     * Kept so the retry button can reload the same room.
     */
    private String proomId;
    private ViewLoading loadingView;
    private ViewError errorView;
    private ViewEmpty emptyView;
    /**
     * Set only from a non-null response; both the header follow button and follow-result matching
     * read its proom.
     */
    private TvAuchorList tvAuchorList;
    /**
     * Optional; when null, dismissForLogin only closes the dialog.
     */
    private IStartLogin loginListener;

    /**
     * Sends a follow request for the tapped anchor; no result is used here, because the outcome
     * comes back through onEventMainThread.
     */
    private LiveTvAdapter.OnTvItemClickListener itemClickListener = new LiveTvAdapter.OnTvItemClickListener() {
        @Override
        public void onItemClick(TvAuchorBean bean) {
            if (!UserUtils.isLoggedIn()) {
                dismissForLogin();
                return;
            }
            UserNetHelper.follow(bean.getUid(), "");
        }
    };

    public LiveTvDialog(Context context) {
        super(context, R.style.UserMiniDialog);
        setContentView(R.layout.live_dialog_tv);
        initViews();
    }

    @Override
    protected void initWindow(Context ctx) {
        super.initWindow(ctx);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().height = WindowManager.LayoutParams.MATCH_PARENT;
        window.getAttributes().y = 0;
        window.setGravity(Gravity.BOTTOM);
        // Changing the object returned by getAttributes is not enough on its own; setAttributes
        // applies the full-width, full-height, bottom-aligned layout.
        window.setAttributes(window.getAttributes());
    }

    private void initViews() {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        // Clicks on the container go to onClick, which dismisses the dialog.
        container.setOnClickListener(this);
        Utils.setupRootView(getOwnerActivity(), container);
        recyclerView = (RecyclerView) findViewById(R.id.tv_listview);
        followButton = (Button) findViewById(R.id.btn_tv_follow);
        followButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.live_tv_title);
        loadingView = (ViewLoading) findViewById(R.id.tv_loading);
        loadingView.setBackgroundResource(R.drawable.ic_profile_bg);
        errorView = (ViewError) findViewById(R.id.tv_error);
        // The error panel's retry button is handled by onClick.
        errorView.retryView.setOnClickListener(this);
        emptyView = (ViewEmpty) findViewById(R.id.live_tv_empty);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.container:
                dismiss();
                break;
            case R.id.refresh_btn:
                // Reloads using the id stored by open, with the loading panel shown again.
                requestData(proomId, true);
                break;
            case R.id.btn_tv_follow:
                if (!UserUtils.isLoggedIn()) {
                    dismissForLogin();
                    return;
                }
                // Does nothing until a response with a room has been loaded.
                if (tvAuchorList != null && tvAuchorList.proom != null) {
                    UserNetHelper.follow(tvAuchorList.proom.bind_uid, "");
                }
                break;
        }
    }

    public void open(String proomId) {
        show();
        this.proomId = proomId;
        // Guarded because greenrobot EventBus throws if the same subscriber registers twice, as
        // happens when open is called again while showing.
        if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().register(this);
        }
        requestData(proomId, true);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal path, including dismissForLogin, ends here, so no follow results are
        // handled while the dialog is closed; open registers again.
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
    }

    public void requestData(String proomId, boolean show) {
        // When show is false the panels are left as they are; the calls in this class always pass
        // true.
        if (show) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        // Each callback passes to a local helper; handleAsyncResponse has an empty body.
        ModelRequestListener listener = new ModelRequestListener<TvAuchorList>() {

            @Override
            public void onAsyncResponse(TvAuchorList result) {
                handleAsyncResponse(result);
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, TvAuchorList result) {
                showError(error, errorCode, message, result);
            }

            @Override
            public void onResponse(TvAuchorList result) {
                showResult(result);
            }

            void handleAsyncResponse(TvAuchorList result) {

            }

            void showError(HttpError error, int errorCode, String message, TvAuchorList result) {
                // The error details are not shown; only the panels switch.
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            void showResult(TvAuchorList result) {
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                // A null result is treated like a failure and keeps the previous tvAuchorList.
                if (result != null) {
                    tvAuchorList = result;
                    bindData(result);
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }
        };
        ModelRequest request = new ModelRequest(HttpConstant.TvRoom.ROOM_LIST, listener);
        request.addGetParameter("proomid", proomId);
        HttpClient.executeAsync(request);

    }

    /**
     * Each load builds a new layout manager and adapter rather than reusing the old ones.
     */
    private void bindData(TvAuchorList list) {
        if (list.list != null && list.list.size() > 0) {
            beans = list.list;
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(OrientationHelper.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new LiveTvAdapter();
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setData(list.list);
            recyclerView.setAdapter(adapter);
        } else {
            // An empty or null anchor list shows the empty panel but still updates the room header
            // below.
            emptyView.setVisibility(View.VISIBLE);
        }
        if (list.proom != null) {
            titleView.setText(list.proom.proomname);
            // A room already followed gets a disabled header button with no listener; otherwise
            // the listener is attached again, since a previous load may have removed it.
            if (list.proom.followed) {
                followButton.setEnabled(false);
                followButton.setOnClickListener(null);
            } else {
                followButton.setEnabled(true);
                followButton.setOnClickListener(this);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        // Only type 3 is handled here, and that is the type treated as a follow result; other
        // types are ignored.
        switch (userBean.type) {
            case 3:
                // A failure with a server message shows that message; without one it shows the
                // generic failure toast. Neither case changes any state.
                if (userBean.errno != 0) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.show(getContext(), R.string.toast_operation_failed);
                    } else {
                        ToastUtils.show(getContext(), userBean.errmsg);
                        return;
                    }
                } else {
                    // Passes errno, which is 0 at this point, so updateFollowState always takes
                    // its success path from here.
                    updateFollowState(userBean.errno, userBean.mUserId, true, true);
                }
                break;
        }
    }


    /**
     * On success, if uid is the room's bound anchor only the header button is disabled and the
     * list is left alone. Otherwise it finds the first list entry with that uid and changes its
     * followed flag. For example, following uid "42" where entry 3 has that uid and followed false
     * sets the flag to true and redraws, so that row's button becomes disabled. The search stops
     * at the first match, and it redraws only if the flag actually changed.
     */
    private void updateFollowState(int errorCode, String uid, boolean followed, boolean canToast) {
        if (errorCode != 0) {
            if (canToast) {
                ToastUtils.show(getContext(), R.string.toast_operation_failed);
            }
        } else {
            if (canToast) {
                if (followed)
                    ToastUtils.show(getContext(), R.string.toast_focus_success);
                else
                    ToastUtils.show(getContext(), R.string.toast_focus_cancel_success);
            }
            if (tvAuchorList != null && tvAuchorList.proom != null && TextUtils.equals(tvAuchorList.proom.bind_uid, uid) && followButton != null) {
                followButton.setEnabled(false);
            } else if (beans != null) {
                for (int i = 0; i < beans.size(); i++) {
                    AuchorBean beanTmp = beans.get(i);
                    if (TextUtils.equals(beanTmp.uid, uid)) {
                        if (beanTmp.followed != followed) {
                            beanTmp.followed = followed;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    public void dismissForLogin() {
        // Dismissing first also unsubscribes from the event bus before the login flow starts.
        dismiss();
        if (loginListener != null) {
            loginListener.startLogin();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setLoginListener(IStartLogin loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Implemented by the host to start a login when a follow is attempted while logged out.
     */
    public interface IStartLogin {

        void startLogin();
    }
}

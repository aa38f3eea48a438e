/*
 * Shows a bottom-anchored dialog with a five-column grid of games fetched from the server, and
 * sends an invite request for the game the user taps. showPanel stores the invited id in the
 * arguments and commits the fragment, and onCreate reads the id back. onViewCreated starts
 * loadGameList, which switches the progress, empty and error views around the
 * BarNetManager.getGameList callback. An item tap goes from GamePanelAdapter's listener to the
 * handler set in bindViews, which needs a non-empty invited id and an unlocked game before calling
 * inviteGame. An accepted unlocked invite goes to selectListener and the dialog is dismissed.
 * onStart and onStop report show and hide to a host that implements BarGameDialogListener, using
 * isStarted so each is reported once.
 */
package com.bralefen.bar.widget.game;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.game.GameBean;
import com.bralefen.bar.bean.game.GameList;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class BarGamePanel extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "BarGamePanel";

    /**
     * Argument key: showPanel writes the invited id under it and onCreate reads it back.
     */
    private static final String EXTRA_INVITED_ID = "extra_invited_id";

    private ProgressBar progressBar;
    private View errorView;
    private View emptyView;
    private RecyclerView listView;
    private GamePanelAdapter adapter;

    /**
     * Height in pixels reported to dialogListener on show. onStart sizes the window from the same
     * dip2px(271) value, so both must change together.
     */
    private int panelHeight = DisplayUtils.dip2px(271);
    /**
     * Ensures onGameDialogShowChanged is sent once per show and once per hide, however often onStart and
     * onStop run.
     */
    private boolean isStarted;
    /**
     * Null or empty when no id was passed; every item tap then only shows a toast and no invite is
     * sent.
     */
    private String invitedId;
    private BarGameSelectListener selectListener;
    /**
     * Set only when the attached context implements the interface and cleared in onDetach, so
     * every use checks for null.
     */
    private BarGameGroup.BarGameDialogListener dialogListener;

    public BarGamePanel() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog is built, or it does not apply to it.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BarGamePanelDialog );

        // Without arguments, for example when the fragment was added without showPanel, invitedId
        // stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            invitedId = bundle.getString(EXTRA_INVITED_ID);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BarGameGroup.BarGameDialogListener) {
            dialogListener = (BarGameGroup.BarGameDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        dialogListener = null;
    }

    @Override
    public void onStart() {
        //调整面板位置与高度
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window is sized and pinned to the bottom before super.onStart, which is
                // where DialogFragment shows the dialog, so it appears at its final size: full
                // width and 271dp high.
                WindowManager.LayoutParams attr = window.getAttributes();
                attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attr.height = DisplayUtils.dip2px(271);
                attr.gravity = Gravity.BOTTOM;
                window.setAttributes(attr);
            }
        }
        super.onStart();

        //通知监听方面板已显示及其高度
        if (!isStarted) {
            isStarted = true;
            if (dialogListener != null) {
                dialogListener.onGameDialogShowChanged(true, panelHeight, 1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // A hide is reported only after a reported show. inviteGame clears isStarted just before
        // onGameSelected, so the dismiss that follows a selection reaches here with false and
        // sends no hide event.
        if (isStarted) {
            isStarted = false;
            if (dialogListener != null) {
                dialogListener.onGameDialogShowChanged(false, 0, 1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bar_game_panel, container, false);
        bindViews(view);
        view.setBackgroundResource(R.drawable.bg_lwmb_d);
        return view;
    }

    /**
     * Must run before loadGameList, which uses the progress, error and empty views bound here.
     */
    private void bindViews(View root) {
        listView = root.findViewById(R.id.bar_game_list_view);
        progressBar = root.findViewById(R.id.bar_game_progressbar);
        errorView = root.findViewById(R.id.bar_game_panel_error);
        emptyView = root.findViewById(R.id.bar_game_panel_empty);
        root.findViewById(R.id.refresh_btn).setOnClickListener(this);

        adapter = new GamePanelAdapter();
        listView.setAdapter(adapter);
        listView.setLayoutManager(new GridLayoutManager(root.getContext(), 5));
        listView.addItemDecoration(new GridItemDecoration(0, 0, DisplayUtils.dip2px(24), 0));
        adapter.setItemListener(new GamePanelAdapter.BarGameItemListener() {
            @Override
            public void onItemClick(GameBean bean) {
                // An invite needs an invited id. Without one, every tap, locked or not, only shows
                // a toast and logs no event.
                if (!TextUtils.isEmpty(invitedId)) {
                    // This lock check uses the list as last loaded. inviteGame checks the lock
                    // flag again on the server's reply.
                    if (bean.lock == 1) {
                        ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(bean.locktext) ? "解锁后才可使用哦~" : bean.locktext);
                    } else {
                        inviteGame(bean);
                    }
                    // The click event is logged for locked and unlocked games alike.
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_gamelist_vitual", "gameid", bean.gameid);
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "开启聊天才可使用哦~");
                }
            }
        });
    }

    /**
     * Shows the progress bar until the invite request returns, on success or failure.
     */
    private void inviteGame(GameBean game) {
        progressBar.setVisibility(View.VISIBLE);
        BarNetManager.requestGameInvite(game.gameid, new ModelRequestListener<GameBean>() {
            @Override
            public void onAsyncResponse(GameBean s) {
            }

            @Override
            public void onResponse(GameBean gameBean) {
                progressBar.setVisibility(View.GONE);
                // A null reply or a non-zero errno counts as a failed invite. A successful reply
                // that still has lock 1 means the game is now locked, so the list is reloaded to
                // refresh the lock badges.
                if (gameBean != null && gameBean.errno == 0) {
                    if (gameBean.lock == 1) {
                        ToastUtils.showToast(AppEnvLite.getContext(), TextUtils.isEmpty(gameBean.locktext) ? "解锁后才可使用哦~" : gameBean.locktext);
                        loadGameList();
                    } else {
                        if (selectListener != null) {
                            // Clearing the flag here stops onStop from also reporting a hide for
                            // the dismiss below, because the selection already tells the listener.
                            isStarted = false;
                            selectListener.onGameSelected(gameBean);
                        }
                        // The dialog is dismissed even when no select listener is set, in which
                        // case the selection is dropped.
                        dismissIfShowing();
                    }
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), "邀请失败");
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, GameBean bundle) {
                progressBar.setVisibility(View.GONE);
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), "邀请失败");
                } else {
                    ToastUtils.showToast(AppEnvLite.getContext(), message);
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGameList();
    }

    /**
     * The overlays are reset before each request, so a retry from the error view's refresh button
     * starts from a clean progress state.
     */
    private void loadGameList() {
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        BarNetManager.getGameList(new ModelRequestListener<GameList>() {
            @Override
            public void onAsyncResponse(GameList list) {
            }

            @Override
            public void onResponse(GameList gameList) {
                // Once the fragment has been detached the result is dropped and no view is
                // touched.
                if (isDetached()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (gameList != null && gameList.errno == 0) {
                    // When the reply has no data, the empty view is shown and the adapter keeps
                    // its current items.
                    if (gameList.hasData()) {
                        if (adapter != null) {
                            // The adapter ignores a null or empty list, so any earlier items would
                            // stay on screen.
                            adapter.setItems(gameList.res);
                        }
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    errorView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, GameList bundle) {
                if (isDetached()) {
                    return;
                }
                // The empty view is hidden as well, so only the error view and its refresh button
                // remain.
                errorView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private List<GameBean> mockGames() {
        List<GameBean> gameBeans = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            GameBean bean = new GameBean();
            bean.icon = "http://img.example/e15fa3b465b75bb07f2cb6e7150520cb-100_100.jpg";
            bean.title = "撒色子" + i;
            gameBeans.add(bean);
        }
        return gameBeans;
    }

    /**
     * Only the refresh button registers this fragment as its click listener, so other ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.refresh_btn) {
            loadGameList();
        }
    }

    /**
     * A null manager is ignored. The id replaces any earlier arguments, and the fragment is added
     * under TAG only when it is not already added. Any exception from committing or showing is
     * printed and swallowed.
     */
    public void showPanel(FragmentManager fm, String id) {
        if (fm == null) {
            return;
        }

        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_INVITED_ID, id);
        setArguments(bundle);
        if (!isAdded()) {
            transaction.add(this, TAG);
        }
        try {
            transaction.commitAllowingStateLoss();
            transaction.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the dialog exists or when it is already hidden. It allows state loss, so
     * it can run from a network callback after the host has saved its state.
     */
    public void dismissIfShowing() {
        if (getDialog() == null) {
            return;
        }
        if (getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    public void setSelectListener(BarGameSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface BarGameSelectListener {
        void onGameSelected(GameBean game);
    }

    /**
     * Grid adapter that holds its own copy of the games and sends taps on an item to a single
     * BarGameItemListener.
     */
    public static class GamePanelAdapter extends RecyclerView.Adapter<GamePanelAdapter.ViewHolder> {
        private List<GameBean> items = new ArrayList<>();
        private BarGameItemListener itemListener;

        protected GamePanelAdapter() {

        }

        /**
         * A null or empty list keeps the current items, but the grid is still refreshed. For
         * example, a list of 12 replaces the old items, while an empty list leaves them unchanged.
         */
        public void setItems(List<GameBean> newitems) {
            if (newitems != null && newitems.size() > 0) {
                items.clear();
                items.addAll(newitems);
            }
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bar_game_item, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setItemListener(BarGameItemListener itemListener) {
            this.itemListener = itemListener;
        }

        /**
         * The click listener is set once, in the constructor, and reads the bean field when
         * clicked. A recycled holder therefore reports whichever game was last bound to it.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private SimpleDraweeView iconView;
            private TextView titleView;
            private View lockView;
            private GameBean bean;

            public ViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.bar_game_item_iv);
                titleView = itemView.findViewById(R.id.bar_game_item_tv);
                lockView = itemView.findViewById(R.id.bar_game_item_lock);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemListener != null) {
                            itemListener.onItemClick(bean);
                        }
                    }
                });
            }

            public void bind(GameBean bean) {
                // A null bean leaves the holder showing, and reporting on click, its previous
                // game.
                if (bean == null) {
                    return;
                }
                this.bean = bean;
                titleView.setText(bean.title);
                FrescoImageLoader.getInstance().loadImage(iconView, bean.icon);

                // The badge must be set both ways because holders are reused. Only lock 1 shows
                // it; any other value hides it.
                if (bean.lock == 1) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                }
            }
        }

        public interface BarGameItemListener {
            void onItemClick(GameBean item);
        }
    }
}

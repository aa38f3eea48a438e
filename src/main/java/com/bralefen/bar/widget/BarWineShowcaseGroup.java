/*
 * Runs a horizontal wine showcase in a RecyclerView and turns drags from it into paid drink
 * requests. loadWines fills the adapter from the server. Long-pressing an item stores it as
 * selectedWine and starts a drag; dropping on one of two target views calls drinkWine with
 * SELF_TYPE or OTHER_TYPE. drinkWine checks the wallet balance, may show a confirm dialog whose
 * opt-out is kept per user and type, then sendDrinkRequest posts the drink. Wines with a cooldown
 * join a shared frozen list, and a one-second Timer counts them down and redraws their items until
 * the list is empty. An item decoration fades both edges of the list.
 */
package com.bralefen.bar.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.DragEvent;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.view.BarRoundProgressBar;
import com.bralefen.bar.view.PopupWineDesc;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.utils.ImChatUitl;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.recyclerview.WrapContentLinearLayoutManager;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarWineShowcaseGroup {
    public WineDrunkListener drunkListener;
    private Context context;
    PopupWineDesc descPopup;

    private View rootView;
    private Listener listener;
    private RecyclerView recyclerView;
    private WineAdapter adapter;
    private List<BarConfig.Wine> wines = new ArrayList<>();
    /**
     * Maps wine id to adapter position. loadWines fills it only for wines with frozen_seconds > 0,
     * and refreshFrozenWines uses it to find which items to redraw.
     */
    private SparseIntArray winePositions = new SparseIntArray();
    /**
     * Shared between the Timer thread, which decrements and removes entries, and the UI thread,
     * which adds, iterates and clears them. The copy-on-write list lets each side iterate without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<BarConfig.Wine> frozenWines = new CopyOnWriteArrayList<>();
    private Timer timer;
    private TimerTask timerTask;
    private FragmentManager fragmentManager;

    CustomDialogNew balanceDialog;
    private CustomDialogWithNotShowAgain confirmDialog;
    /**
     * Built once, from the user id current at construction. The full preference key is this prefix
     * plus the drink type, so the "don't show again" choice is kept separately per user and per
     * type.
     */
    private final String drinkConfirmPrefix = "drink_confirm_dialog_" + UserUtils.getUserId() + "_";

    /**
     * Sent to the server as the drink type and used as the preference key suffix. Drops on
     * preview_camera use SELF_TYPE and drops on bar_fake_render_view use OTHER_TYPE.
     */
    public final static String SELF_TYPE = "1";
    public final static String OTHER_TYPE = "2";

    /**
     * Written by the long-press handler when a drag starts and read by the drop handler, which
     * uses it as the wine to drink.
     */
    private volatile BarConfig.Wine selectedWine;

    /**
     * The passed view must contain bar_wine_showcase_rv, preview_camera and bar_fake_render_view,
     * because each one is looked up and cast or given a listener.
     */
    public BarWineShowcaseGroup(View view, WineDrunkListener drunkListener, Listener listener) {
        this.listener = listener;

        context = view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.bar_wine_showcase_rv);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WineAdapter(context, wines);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new WineItemDecoration(true, true));
        // A zero change duration makes the once-per-second notifyItemChanged calls update cooldown
        // items without the default cross-fade animation.
        recyclerView.getItemAnimator().setChangeDuration(0);

        // Both drop targets share one listener class; only the type string they pass on differs.
        view.findViewById(R.id.preview_camera).setOnDragListener(new OnWineDragListener(SELF_TYPE));
        view.findViewById(R.id.bar_fake_render_view).setOnDragListener(new OnWineDragListener(OTHER_TYPE));

        this.drunkListener = drunkListener;
        MyWalletCache.getInstance().refresh();
    }


    /**
     * Returns false only when the price exceeds the balance, after showing the recharge dialog.
     * Otherwise it returns true, even when the request waits on the confirm dialog. Example: bean
     * 50 with balance 30 returns false; bean 0 with balance 0 passes and never prompts.
     */
    public boolean drinkWine(BarConfig.Wine wine,String type) {

        final long balance = WalletManager.getBalance(UserUtils.getUserId());
        if (wine.bean > balance) {
            showBalanceDialog();
            return false;
        }

        // The preference defaults to true, so the prompt appears until the user opts out for this
        // type. Free wines (bean 0) always skip the prompt.
        if (PreferenceManagerLite.getBooleanPref(getDrinkConfirmKey(type), true) && wine.bean > 0) {
            confirmDialog = new CustomDialogWithNotShowAgain(context);
            if (type == SELF_TYPE)
                confirmDialog
                        .setContentText(StringUtilsLite.getString(R.string.bar_drink_self_confirm_dialog_content, wine.bean));
            else
                confirmDialog
                        .setContentText(StringUtilsLite.getString(R.string.bar_drink_confirm_dialog_content, wine.bean));
            confirmDialog.show();
            confirmDialog.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {

                @Override
                public void onCancel(boolean notShowAgain) {
                }

                @Override
                public void onConfirm(boolean notShowAgain) {
                    // Stores false under this type's key, so the next drinkWine call for the same
                    // user and type goes straight to the request.
                    if (notShowAgain)
                        PreferenceManagerLite.putBooleanPref(getDrinkConfirmKey(type), false);

                    // The source id is read from the listener at confirm time, not when the dialog
                    // opened.
                    if (drunkListener != null)
                        sendDrinkRequest(drunkListener.getSourceId(), wine,type);
                }

                @Override
                public void onDismiss(Object arg0) {

                }
            });

        } else {
            if (drunkListener != null)
                sendDrinkRequest(drunkListener.getSourceId(), wine,type);
        }

        return true;
    }

    private String getDrinkConfirmKey(String type) {
        return drinkConfirmPrefix + type;
    }

    /**
     * A new dialog is created on each call. Its OK button opens the payment page, and cancel just
     * closes it.
     */
    private void showBalanceDialog() {
        balanceDialog = new CustomDialogNew(context);
        balanceDialog.setTitleText("");
        balanceDialog.setContentText(StringUtilsLite.getString(R.string.bar_insufficient_balance));
        balanceDialog.setOkText(StringUtilsLite.getString(R.string.bar_recharge));
        balanceDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {
            }

            @Override
            public void onCLickOk() {
                BarWineShowcaseGroup.this.openPaymentPage();
            }

            @Override
            public void Trigger(Object arg0) {
            }
        });

        balanceDialog.show();
    }

    /**
     * Either dialog stays null until first shown, so both are null-checked. Only dialogs that are
     * still showing are dismissed.
     */
    public void dismissDialogs() {
        if (balanceDialog != null) {
            if (balanceDialog.isShowing()) {
                balanceDialog.dismiss();
            }
        }
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
    }

    private void openPaymentPage() {
        // Opens the payment screen through an ARouter path, using this group's context as the
        // caller.
        ARouter.getInstance().build("/activity/payment_dialog").navigation(context);
    }

    /**
     * 喝酒
     */
    private void sendDrinkRequest(final String sourceId, final BarConfig.Wine wine,final String type) {
        //检测下网络是否存在
        if (!HttpUtils.isNetworkConnected(AppEnvLite.getContext())) {
            // Without a network connection nothing is sent and no cooldown starts.
            ToastUtils.showToast(AppEnvLite.getContext(), R.string.bar_net_error_tips);
            return;
        }
        // The cooldown starts before the server replies, so the item turns disabled at once.
        // progress starts at frozen_seconds: with 10 seconds the ring shows 0 of 10 elapsed.
        if (wine.frozen_seconds > 0) {
            // addIfAbsent keeps the same wine object from being counted down twice if it is drunk
            // again during its cooldown.
            frozenWines.addIfAbsent(wine);
            wine.progress = wine.frozen_seconds;
            refreshFrozenWines();
            startFrozenTimer();
        }
        BarNetManager.sendWine(sourceId, String.valueOf(wine.id),type, new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError httpError, int i, String s, BaseBean baseBean) {
                // The reply can arrive after the host activity is gone or finishing. It is dropped
                // then, so no toast or listener call reaches a dead screen.
                if (isHostFinished()) {
                    return;
                }
                ToastUtils.showToast(context, s);
            }

            @Override
            public void onResponse(BaseBean baseBean) {
                if (isHostFinished()) {
                    return;
                }
                // errno 0 counts as success. The wallet is refreshed for either type, but
                // drunkListener hears only about SELF_TYPE drinks.
                if (baseBean != null && baseBean.errno == 0) {
                    MyWalletCache.getInstance().refresh();
                    if(TextUtils.equals(type,SELF_TYPE)) {
                        if (drunkListener != null)
                            drunkListener.onWineDrunk(wine);
                    }
                }
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {

            }
        });
    }

    /**
     * 倒计时
     */
    private void startFrozenTimer() {
        // Only one timer runs at a time. Later calls while it runs do nothing, and the running
        // task picks up newly added wines because it rereads frozenWines on every tick.
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    BarConfig.Wine wine = null;
                    // Walking backwards means that removing index i never shifts the entries still
                    // to be visited.
                    for (int i = frozenWines.size() - 1; i >= 0; i--) {
                        wine = frozenWines.get(i);
                        // A wine with progress 3 goes 2, 1, 0 and then -1. At 0 it binds as
                        // enabled; on the tick after it reaches -1 it is removed. Once the list is
                        // empty, refreshFrozenWines stops the timer.
                        if (wine != null&&wine.progress>-1 ) {
                            wine.progress--;
                        } else {
                            frozenWines.remove(i);
                        }
                    }
                    // The counting runs on the Timer thread. The refresh is posted to the UI
                    // thread.
                    JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                        @Override
                        public void onComplete(Object result) {
                            refreshFrozenWines();
                        }
                    });
                }
            };
            // A zero delay makes the first decrement happen right away, then once per second after
            // that.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    /**
     * 关闭倒数
     */
    private void stopFrozenTimer() {
        // Both fields are nulled so that the next startFrozenTimer sees timer == null and creates
        // a new Timer, since a cancelled one cannot be rescheduled.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 刷新冻结的酒
     */
    private void refreshFrozenWines() {
        // This empty-list branch is what ends the countdown once the timer task has removed every
        // wine.
        if (frozenWines != null && frozenWines.size() > 0) {
            for (BarConfig.Wine wine : frozenWines) {
                if (wine != null) {
                    final Integer position = winePositions.get(wine.id);
                    if (position != null) {
                        JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
                            @Override
                            public void onComplete(Object result) {
                                // The rebind runs onBindViewHolder, which reads the wine's current
                                // progress to set the ring and the enabled state.
                                adapter.notifyItemChanged(position);
                            }
                        });
                    }
                }
            }
        } else {
            stopFrozenTimer();
        }
    }

    /**
     * Failures are ignored and the current list stays. A null result is also ignored.
     */
    public void loadWines(String sourceId) {
        BarNetManager.getWineList(sourceId, new ModelRequestListener<List<BarConfig.Wine>>() {
            @Override
            public void onFailure(HttpError httpError, int i, String s, List<BarConfig.Wine> wines) {

            }

            @Override
            public void onResponse(List<BarConfig.Wine> wines) {
                if (isHostFinished()) {
                    return;
                }
                if (wines == null)
                    return;

                // Cleared before rebuilding, so positions from an earlier list are not reused for
                // the new one.
                winePositions.clear();
                BarConfig.Wine wine = null;
                for (int i = 0; i < wines.size(); i++) {
                    wine = wines.get(i);
                    if (wine.frozen_seconds > 0) {
                        winePositions.put(wine.id, i);
                    }
                }

                if (adapter != null) {
                    // The adapter keeps the server's list object itself; the wines field passed at
                    // construction is no longer what it shows.
                    adapter.setWines(wines);
                }
            }

            @Override
            public void onAsyncResponse(List<BarConfig.Wine> wines) {

            }
        });
    }

    /**
     * 显示酒描述
     */
    private void showWineDesc(RecyclerView parent, View drawableView, String desc, int index) {
        // Reads the anchor's screen position. When its left edge is off screen, the list is
        // scrolled by that negative amount (for example scrollBy(-40, 0)) before the popup is
        // anchored to it.
        int[] location = new int[2];
        drawableView.getLocationOnScreen(location);
        if (location[0] < 0) {//如果超出屏幕左侧.则滚动
            parent.scrollBy(location[0], 0);
        }

        // The popup is created lazily and reused for later descriptions.
        if (descPopup == null) {
            descPopup = PopupWineDesc.newInstance(context);
        }
        descPopup.show(drawableView, desc,index);
    }


    /**
     * 控制显隐
     */
    public void setVisibility(int v) {
        // Any change of visibility also ends every cooldown. Progress is set to 0 so each item
        // rebinds as enabled, the frozen list is emptied, and the timer is stopped.
        recyclerView.setVisibility(v);
        stopFrozenTimer();
        for(BarConfig.Wine wine:frozenWines) {
            wine.progress=0;
        }
        frozenWines.clear();
        adapter.notifyDataSetChanged();
    }


    private boolean isHostFinished() {
        // The context comes from the constructor's view and is cast to Activity. Async callbacks
        // use the result to skip UI work once the host is null or finishing.
        return null == context || ((Activity) context).isFinishing();
    }


    public interface Listener {
        void onWineClick(BarConfig.Wine wine);
    }

    /**
     * Draws the drag shadow at twice the view's size. Example: a 60x80 icon gives a 120x160 shadow
     * with the touch point at (60, 160), the bottom centre, so the shadow sits above the finger.
     */
    static class CustomDragBuilder extends View.DragShadowBuilder {
        private View dragView;
        private Rect bounds = new Rect();

        private CustomDragBuilder(View view) {
            dragView = view;
        }

        @Override
        public void onProvideShadowMetrics(Point point, Point point1) {
            if (dragView != null) {
                point.set(dragView.getWidth() * 2, dragView.getHeight() * 2);
                //这个是点击的点(水平居中)
                point1.set(point.x / 2, point.y);
            }
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            final int saveCount = canvas.save();

            // Scaling by 2 matches the doubled size reported in onProvideShadowMetrics, so the
            // view fills the whole shadow.
            canvas.scale(2, 2);
            dragView.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Acts only on ACTION_DROP. It returns true for every event, including ACTION_DRAG_STARTED,
     * which Android requires for the view to go on receiving the drop.
     */
    class OnWineDragListener implements View.OnDragListener {
        String type;

        OnWineDragListener(String type) {
            this.type = type;
        }

        @Override
        public boolean onDrag(View view, DragEvent dragEvent) {
            if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
                try {
                    // The extras mirror those packed by the long-press handler. Missing int extras
                    // default to 0. The drink call itself uses selectedWine from the long press.
                    Intent intent = dragEvent.getClipData().getItemAt(0).getIntent();
                    int wineId = intent.getIntExtra("wineId", 0);
                    int winePrice = intent.getIntExtra("winePrice", 0);
                    int wineValue = intent.getIntExtra("wineValue", 0);
                    String wineName = intent.getStringExtra("wineName");
                    String wineIcon = intent.getStringExtra("wineIcon");
                    String wineContent = intent.getStringExtra("wineContent");
                    BarConfig.Wine wine = new BarConfig.Wine();
                    wine.id = wineId;
                    wine.wine_rate = wineValue;
                    wine.bean = winePrice;
                    wine.icon = wineIcon;
                    wine.name = wineName;
                    wine.content = wineContent;
                    final String typeTag = type;
                    LivingLog.d("wine_drag", "wineid:" + wineId + ",wineValue:" + wineValue + " ,winePrice:" + winePrice + ", type:" + type + ",wineName:" + wineName + ",wineIcon:" + wineIcon);
                    drinkWine(selectedWine, typeTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return true;
        }
    }


    public interface WineDrunkListener {
        String getSourceId();

        void onWineDrunk(BarConfig.Wine wine);
    }

    public class WineAdapter extends RecyclerView.Adapter<WineAdapter.WineHolder> {
        private List<BarConfig.Wine> wines;
        private LayoutInflater inflater;

        public WineAdapter(Context context, List<BarConfig.Wine> wines) {
            this.inflater = LayoutInflater.from(context);
            this.wines = wines;
        }

        /**
         * Replaces the list reference without copying it and redraws every item.
         */
        public void setWines(List<BarConfig.Wine> wines) {
            this.wines = wines;
            notifyDataSetChanged();
        }

        @Override
        public WineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.bar_wine_item_view, parent, false);
            return new WineHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull final WineHolder holder, final int position) {
            final BarConfig.Wine wine = this.wines.get(position);
            FrescoImageLoader.getInstance().loadImage(holder.iconView, wine.icon);
            holder.nameView.setText(wine.name);

            // A zero price shows "免费"; any other price shows the number followed by "豆", for
            // example bean 30 gives "30豆".
            holder.priceView.setText((wine.bean == 0)?"免费":(0 + wine.bean+"豆"));

            // For a cooldown wine, the ring's max is frozen_seconds and its progress is the
            // elapsed time. Example: frozen 10 with progress 4 shows 6 of 10, disables the item
            // and shows frozen_img in place of the icon. Once progress is 0 or below, the item is
            // enabled again.
            if (wine.frozen_seconds > 0) {
                //配置了倒计时
                if (!TextUtils.isEmpty(wine.frozen_img)){
                    FrescoImageLoader.getInstance().loadImage(holder.progressIconView, wine.frozen_img);
                }
                holder.progressBar.setRoundMax(wine.frozen_seconds);
                holder.progressBar.setProgress(wine.frozen_seconds - wine.progress);
                if (wine.progress <= 0) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.itemView.setEnabled(true);
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.progressIconView.setVisibility(View.INVISIBLE);

                } else {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.itemView.setEnabled(false);
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.progressIconView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.itemView.setEnabled(true);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.progressIconView.setVisibility(View.INVISIBLE);
            }

            // The click handler passes the wine bound at this position to the outer Listener, if
            // one is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getAdapterPosition();
                    if (listener != null)
                        listener.onWineClick(wine);
                }
            });

            // A long press records the wine as selectedWine and packs its fields into an Intent
            // inside ClipData. It then starts a drag with the doubled shadow and vibrates even if
            // haptics are turned off globally. Returning true consumes the press, so no click
            // follows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    BarWineShowcaseGroup.this.selectedWine =wine;
                    Intent intent = new Intent();
                    intent.putExtra("wineId",wine.id);
                    intent.putExtra("winePrice",wine.bean);
                    intent.putExtra("wineValue",wine.wine_rate);
                    intent.putExtra("wineName",wine.name);
                    intent.putExtra("wineIcon", wine.icon);
                    intent.putExtra("wineContent",wine.content);
                    ClipData clipData = ClipData.newIntent("label",intent);
                    SimpleDraweeView iconView = holder.iconView;
                    iconView.startDrag(clipData, new CustomDragBuilder(iconView), null, 0);
                    iconView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
                            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list, so setWines(null) shows an empty list.
            return wines != null ? wines.size() : 0;
        }

        public List<BarConfig.Wine> getWines() {
            return wines;
        }

        public class WineHolder extends RecyclerView.ViewHolder {
            public BarRoundProgressBar progressBar;
            public SimpleDraweeView iconView,progressIconView;
            public TextView nameView;
            public TextView priceView;

            public WineHolder(View itemView) {
                super(itemView);
                progressBar = (BarRoundProgressBar) itemView.findViewById(R.id.wine_progress);
                iconView = (SimpleDraweeView) itemView.findViewById(R.id.wine_icon);
                progressIconView = (SimpleDraweeView) itemView.findViewById(R.id.wine_icon_progress);
                nameView = (TextView) itemView.findViewById(R.id.wine_name);
                priceView = (TextView) itemView.findViewById(R.id.wine_price);
            }
        }
    }

    /**
     * onDraw opens an offscreen layer covering the RecyclerView before the children draw.
     * onDrawOver then paints gradient rectangles with DST_IN, which scales the drawn items' alpha
     * by the gradient's alpha, and restores the layer. The onDraw, children, onDrawOver order is
     * what lets savedLayer pair one save with one restore.
     */
    public class WineItemDecoration extends RecyclerView.ItemDecoration {
        private Paint paint;
        private int savedLayer;
        private LinearGradient leftShader;
        private LinearGradient rightShader;
        private Xfermode xfermode;

        private boolean leftFade = false;
        private boolean rightFade = false;
        /**
         * Computed once, at construction, from the screen width minus the right margin. The right
         * fade ends here and not at the RecyclerView's own width.
         */
        private final int contentRight = DisplayUtils.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.bar_wine_desk_margin_right);
        /**
         * Used as the height of both fade rectangles.
         */
        private final int fadeWidth = DisplayUtils.dip2px(108);
        private int fadeSize = ImChatUitl.dip2px(20);

        private final int firstPadding = DisplayUtils.dip2px(20);
        private final int middlePadding = DisplayUtils.dip2px(0);
        private final int lastPadding = DisplayUtils.dip2px(20);

        public WineItemDecoration(boolean fadeLeft, boolean fadeRight) {
            leftFade = fadeLeft;
            rightFade = fadeRight;
            initPaints();
        }


        private void initPaints() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            // Goes from transparent at x 0 to black at fadeSize. With DST_IN, black keeps the
            // items fully visible and transparent erases them. The right shader mirrors this,
            // ending at contentRight.
            leftShader = new LinearGradient(0, 0, fadeSize, 0, new int[]{Color.TRANSPARENT, Color.BLACK},
                    null, Shader.TileMode.CLAMP);
            rightShader = new LinearGradient(contentRight - fadeSize, 0, contentRight, 0, new int[]{Color.BLACK, Color.TRANSPARENT},
                    null, Shader.TileMode.CLAMP);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            paint.setXfermode(xfermode);
            if (leftFade) {
                paint.setShader(leftShader);
                c.drawRect(0, 0, fadeSize, fadeWidth, paint);
            }

            if (rightFade) {
                paint.setShader(rightShader);
                c.drawRect(contentRight - fadeSize, 0, contentRight, fadeWidth, paint);
            }

            // Cleared so the shared paint carries no transfer mode into the next layer save.
            paint.setXfermode(null);

            c.restoreToCount(savedLayer);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            paint.setXfermode(null);
            // Everything the children draw next goes into this layer until onDrawOver restores it.
            savedLayer = c.saveLayer(0, 0, parent.getWidth(), parent.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // The first item gets 20dp on the left, the last gets 20dp on the right, and the
            // others get 0. Example with 3 items: item 0 is left 20, item 1 is 0, item 2 is left 0
            // and right 20. With a single item only the first branch runs, so it gets no right
            // padding.
            if (position == 0) {
                outRect.left = firstPadding;
            } else if (position == parent.getAdapter().getItemCount() - 1) {
                outRect.left = middlePadding;
                outRect.right = lastPadding;
            } else {
                outRect.left = middlePadding;
            }
        }
    }
}

/*
 * Full-screen dialog that lists four pickup tasks and the user's card count. Each show() fetches
 * the task list from BarNetManager, showing a loading overlay until the reply and an error view
 * with a retry button on failure. A successful reply fills each item it contains, stores the card
 * count in BarStateManager and the on-screen label, and hides the explain icon when no URL is
 * given. The host attaches behaviour through the public item fields, and the item buttons carry
 * their Task as a tag.
 */
package com.bralefen.bar.pickup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.pickup.PickupTaskBean;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.manager.BarResManager;
import com.bralefen.bar.manager.BarStateManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

public class BarPickupTaskDialog extends Dialog {

    /**
     * Public so the owner can attach button listeners right after construction.
     */
    public BarPickupTaskItem heartItem;

    public BarPickupTaskItem voiceItem;

    public BarPickupTaskItem followItem;

    public BarPickupTaskItem paymentItem;

    /**
     * Taken from the loaded data; the explain icon is hidden when this is empty.
     */
    private String explainUrl;

    private TopBarView topBar;

    private TextView cardNumText;

    private ViewLoading loading;

    private ViewError error;

    private SimpleDraweeView bgImage;

    private SimpleDraweeView numBgImage;

    /**
     * All views are bound and the background images requested here rather than in onCreate, so the
     * public items are usable before the dialog is first shown.
     */
    public BarPickupTaskDialog(Context context) {
        super(context, R.style.imchatDialog);

        setContentView(R.layout.bar_pickup_task_layout);

        topBar = (TopBarView) findViewById(R.id.bar_pickup_top);
        topBar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        topBar.titleView.setText("我的搭讪卡");
        topBar.rightImageView.setImageResource(R.drawable.bar_pickup_task_explain);
        topBar.rightImageView.setVisibility(View.VISIBLE);
        topBar.rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(),"ChatCardPage_Instruction");
                JumpUtils.H5Dialog.create(explainUrl).setFullScreen(false).show();
            }
        });

        cardNumText = (TextView) findViewById(R.id.bar_pickup_num);

        heartItem = (BarPickupTaskItem) findViewById(R.id.bar_pickup_task_heart);
        voiceItem = (BarPickupTaskItem) findViewById(R.id.bar_pickup_task_voice);
        followItem = (BarPickupTaskItem) findViewById(R.id.bar_pickup_task_follow);
        paymentItem = (BarPickupTaskItem) findViewById(R.id.bar_pickup_task_payment);

        loading = (ViewLoading) findViewById(R.id.bar_pickup_task_loading);
        loading.setBackgroundColor(Color.WHITE);

        error = (ViewError) findViewById(R.id.bar_pickup_task_error);
        // Swaps the error view for the loading overlay and fetches again.
        error.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                error.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                loadTasks();
            }
        });

        bgImage = (SimpleDraweeView) findViewById(R.id.bar_pickup_bg);
        String bgUrl = BarResManager.getInstance().getResPath("bar_pickup_bg");
        FrescoImageLoader.getInstance().loadImage(bgImage, FrescoImageLoader.toUri(bgUrl));

        numBgImage = (SimpleDraweeView) findViewById(R.id.bar_pickup_num_bg);
        String numBgUrl = BarResManager.getInstance().getResPath("bar_pickup_num_bg");
        FrescoImageLoader.getInstance().loadImage(numBgImage, FrescoImageLoader.toUri(numBgUrl));
    }

    /**
     * Fills the whole window anchored to the bottom, keeps the keyboard hidden at first, and pans
     * rather than resizes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Every show triggers a fresh load, so reopening always reflects current server state.
     */
    @Override
    public void show() {
        super.show();

        loading.setVisibility(View.VISIBLE);
        loadTasks();
    }

    /**
     * All UI work happens in onResponse; onAsyncResponse does nothing. Items whose part is missing
     * from the reply keep their previous content. A null reply only hides both overlays.
     */
    private void loadTasks() {
        BarNetManager.getPickupTask(new ModelRequestListener<PickupTaskBean>() {
            @Override
            public void onAsyncResponse(PickupTaskBean pickupTaskBean) {

            }

            @Override
            public void onResponse(PickupTaskBean data) {
                loading.setVisibility(View.GONE);
                error.setVisibility(View.GONE);
                if (data != null) {
                    explainUrl = data.url;
                    if (TextUtils.isEmpty(explainUrl)) {
                        topBar.rightImageView.setVisibility(View.GONE);
                    } else {
                        topBar.rightImageView.setVisibility(View.VISIBLE);
                    }

                    if (data.heart != null) {
                        heartItem.setTaskData(data.heart);
                    }

                    if (data.voice != null) {
                        voiceItem.setTaskData(data.voice);
                    }

                    if (data.follow != null) {
                        followItem.setTaskData(data.follow);
                    }

                    if (data.payment != null) {
                        paymentItem.setTaskData(data.payment);
                    }

                    // The count goes into shared state as well as the label.
                    BarStateManager.getInstance().setCardNum(data.card_num);
                    setCardNum(data.card_num);
                }
            }

            // Shows the error view; its retry button reloads.
            @Override
            public void onFailure(HttpError httpError, int error, String message, PickupTaskBean modelInfo) {
                loading.setVisibility(View.GONE);
                BarPickupTaskDialog.this.error.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Compares the followed user with the target uid of the Task on the follow button. On a match
     * it marks that same Task inactive and re-renders it, which disables the button and shows the
     * inactive text.
     */
    public void onUserFollowed(UserBean bean) {
        PickupTaskBean.Task task = (PickupTaskBean.Task) followItem.actionButton.getTag();
        if (task != null) {
            if (TextUtils.equals(bean.mUserId, task.followed_uid)) {
                task.button_active = false;
                followItem.setTaskData(task);
            }
        }
    }

    public void setCardNum(int num) {
        cardNumText.setText(String.valueOf(num));
    }

    /**
     * Reloads without showing the loading overlay, unlike show() and the error retry.
     */
    public void retry() {
        loadTasks();
    }
}

/*
 * Controls the pickup-card entry (an image and a text view inside a host view) and the dialogs it
 * opens. Tapping either entry view opens a task dialog of four items, and this class wires each
 * item's button. The heart and voice items pass control to an optional host listener. The follow
 * item sends a follow request. The payment item checks the price against the wallet balance, may
 * ask for confirmation, then posts a purchase. The task dialog and the confirm dialog are each
 * built once and reused, and updates reach the task dialog only while it is showing.
 */
package com.bralefen.bar.pickup;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.pickup.PickupTaskBean;
import com.bralefen.bar.widget.BarConfirmDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.wallet.WalletManager;

import org.json.JSONObject;

public class BarPickupGroup implements View.OnClickListener {

    /**
     * A new instance is created each time the balance is too low, so this holds only the most
     * recent one.
     */
    CustomDialogNew rechargeDialog;

    /**
     * Host callbacks; every call site checks the listener for null, so a host need not register
     * one.
     */
    public interface OnPickupGroupListener {
        void onHeartTaskClick();
        void onVoiceTaskClick();
        void onTaskDialogShow();
    }

    /**
     * Preference key read with a default of true, so the price confirmation keeps appearing until
     * the user confirms with the "not show again" box ticked.
     */
    private final String showTipKey = "bar_pickup_pay_showtip";

    private ImageView pickupView;
    private TextView pickupText;
    private BarConfirmDialog confirmDialog;
    private BarPickupTaskDialog taskDialog;
    private CustomDialogWithNotShowAgain tipDialog;

    private OnPickupGroupListener listener;

    /**
     * The root must contain both ids; both views send their clicks to onClick below.
     */
    public BarPickupGroup(View root){
        pickupView = root.findViewById(R.id.bar_pickup);
        pickupView.setOnClickListener(this);

        pickupText = root.findViewById(R.id.bar_pickup_text);
        pickupText.setOnClickListener(this);
    }

    public void showEntry() {
        if (pickupView != null) {
            pickupView.setVisibility(View.VISIBLE);
        }
        if (pickupText != null) {
            pickupText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * INVISIBLE keeps the entry's layout space reserved, and any open task or confirm dialog is
     * closed along with it.
     */
    public void hideEntry() {
        if (pickupView != null) {
            pickupView.setVisibility(View.INVISIBLE);
        }
        if (pickupText != null) {
            pickupText.setVisibility(View.INVISIBLE);
        }

        dismissTaskDialog();

        dismissConfirmDialog();
    }

    /**
     * The dialog and its button listeners are created only on the first call; later calls reuse
     * them. The dialog's own show() reloads the task list each time.
     */
    public void showTaskDialog() {
        if (taskDialog == null) {
            taskDialog = new BarPickupTaskDialog(pickupView.getContext());
            taskDialog.heartItem.setActiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is closed before the host is told, so the host can open its own
                    // screen on top.
                    taskDialog.dismiss();
                    if (listener != null) {
                        listener.onHeartTaskClick();
                    }
                }
            });
            taskDialog.voiceItem.setActiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onVoiceTaskClick();
                    }

                    taskDialog.dismiss();
                }
            });
            taskDialog.paymentItem.setActiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"ChatCardPage_Buy");
                    // The balance is read before the tag is checked; the tag is the Task stored by
                    // setTaskData and stays null until the task list has loaded.
                    long balance= WalletManager.getBalance(UserUtils.getUserId());

                    final PickupTaskBean.Task task = (PickupTaskBean.Task) view.getTag();
                    if (task == null) {
                        return;
                    }

                    // Example: price 5 with balance 3 opens the recharge dialog and buys nothing;
                    // price 3 with balance 3 goes on to purchase.
                    if(task.price> balance){
                        showRechargeDialog();
                        return;
                    }

                    boolean showTip = PreferenceManagerLite.getBooleanPref(showTipKey, true);
                    // A free task, or a user who turned the tip off, skips the dialog and buys at
                    // once.
                    if (showTip && task.price > 0) {
                        tipDialog = new CustomDialogWithNotShowAgain(pickupView.getContext());
                        tipDialog.setContent(StringUtilsLite.getString(R.string.bar_pickup_confirm_dialog_content,
                                task.price));
                        tipDialog.show();
                        tipDialog.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {
                            @Override
                            public void onDismiss(Object extra) {}

                            @Override
                            public void onConfirm(boolean notShowAgain) {
                                // The preference is written only on confirm; cancelling leaves it
                                // true, so the tip shows again next time.
                                if (notShowAgain) {
                                    PreferenceManagerLite.putBooleanPref(showTipKey, false);
                                }
                                buyCard(task.price);
                            }

                            @Override
                            public void onCancel(boolean notShowAgain) {}
                        });
                    } else {
                        buyCard(task.price);
                    }
                }
            });

            taskDialog.followItem.setActiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"ChatCardPage_Follow");
                    final PickupTaskBean.Task task = (PickupTaskBean.Task) view.getTag();
                    // Both the tag and the target uid are required. After the follow succeeds
                    // elsewhere, updateUser disables this button.
                    if (task == null || TextUtils.isEmpty(task.followed_uid)) {
                        return;
                    }
                    UserNetHelper.follow(task.followed_uid, "", "bar");
                }
            });
        }
        taskDialog.show();
    }

    /**
     * Posts a one-card purchase carrying the task's price. On success it updates the card count in
     * the dialog if it is showing, and refreshes the wallet cache.
     */
    private void buyCard(int price) {
        JsonRequest request = new JsonRequest(1, HttpConstant.Bar.BUY_PICKUP_CARD, new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int error, String message, JSONObject result) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(AppEnvLite.getContext(), message);
                }

                // Only this error code triggers a reload of the task list, and only if the dialog
                // is still open; any server message has already been toasted.
                if (error == 1099) {
                    if (isTaskDialogShowing()) {
                        taskDialog.retry();
                    }
                }
            }

            @Override
            public void onResponse(JSONObject result) {
                if (result != null) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        updateCardNum(data.optInt("card_num"));
                        ToastUtils.showToast(AppEnvLite.getContext(), "已成功购买一张搭讪卡", false, false, true);
                    }
                }

                // The refresh runs on every successful response, even one without a data object.
                MyWalletCache.getInstance().refresh();

            }
        });
        request.addPostParameter("num", "1");
        request.addPostParameter("price", String.valueOf(price));

        HttpClient.executeAsync(request);
    }

    /**
     * Forwarded only while the dialog is showing; otherwise it is dropped, and the next show()
     * reloads fresh task data anyway.
     */
    public void updateUser(UserBean bean) {
        if (isTaskDialogShowing()) {
            taskDialog.onUserFollowed(bean);
        }
    }

    public void dismissTaskDialog() {
        if (taskDialog != null) {
            taskDialog.dismiss();
        }
    }

    public boolean isTaskDialogShowing() {
        if (taskDialog != null) {
            return taskDialog.isShowing();
        }
        return false;
    }

    /**
     * Built once and reused. Confirming opens the task dialog and notifies the host exactly as an
     * entry tap does.
     */
    public void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new BarConfirmDialog(pickupView.getContext());
            confirmDialog.setContent("今日搭讪卡已用完");
            confirmDialog.confirmButton.setText("立即查看");
            confirmDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showTaskDialog();
                    confirmDialog.dismiss();
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"ChatCardDialog_CheckNow");
                    if (listener != null) {
                        listener.onTaskDialogShow();
                    }
                }
            });
            confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(),"ChatCardDialog_Cancel");
                }
            });
            confirmDialog.setTip("查看如何获取更多搭讪卡");
        }
        confirmDialog.show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both entry views lead to the same action.
        if (id == R.id.bar_pickup || id == R.id.bar_pickup_text) {
            showTaskDialog();
            EventAgentWrapper.onEvent(AppEnvLite.getContext(),"Bar_BarLobbyPage_ChatCardEnterance");
            if (listener != null) {
                listener.onTaskDialogShow();
            }
        }
    }

    /**
     * Only the OK callback does anything, opening the payment route; cancel and the other callback
     * are empty.
     */
    private void showRechargeDialog() {
        rechargeDialog = new CustomDialogNew(pickupView.getContext());
        rechargeDialog.setTitle("");
        rechargeDialog.setContent(StringUtilsLite.getString(R.string.bar_insufficient_balance));
        rechargeDialog.setOkText(StringUtilsLite.getString(R.string.bar_recharge));
        rechargeDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                openPayment();
            }

            @Override
            public void Trigger(Object o) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        rechargeDialog.show();
    }

    private void openPayment() {
        ARouter.getInstance()
                .build("/activity/payment_dialog")
                .navigation(pickupView.getContext());
    }

    public void setOnPickupGroupListener(OnPickupGroupListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored when the dialog is closed, since the next show() fetches the count again.
     */
    public void updateCardNum(int num) {
        if (isTaskDialogShowing()) {
            taskDialog.setCardNum(num);
        }
    }
}

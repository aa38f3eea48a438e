/*
 * A screen for sending one red packet of a typed amount to the anchor of a live room, shown as a
 * child of SendRedPacketDialogFragment. The anchor and live id come in through newInstance
 * arguments; a text watcher enables Send only for amounts from 100 to 5000, and onClick checks the
 * input again. onClick then compares the amount with the wallet balance and opens either a
 * recharge prompt or a confirm dialog, whose OK calls sendRedPacket. The request's callbacks keep
 * the shared balance field, the balance text and WalletManager in step, post EventBus events and
 * close the parent dialog on success.
 */
package com.bralefen.redpacket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.wallet.WalletManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UpdateAccountListener through refreshBalance, so a holder of that interface can ask
 * this page to reread the wallet.
 */
public class SingleRedPacketFragment extends BaseFragment implements View.OnClickListener, UpdateAccountListener {
    /**
     * Local copy of the balance shown in accountText. sendRedPacket lowers it before the request
     * is sent, and the callbacks set it again from WalletManager.
     */
    private AtomicLong balance = new AtomicLong(0);
    private Button sendButton;
    private EditText contentEdit;
    private EditText numEdit;
    private LinearLayout accountLayout;
    private TextView moneyTipText;
    private TextView accountText;
    private TextView rechargeText;
    private TextView nameText;
    private RoundedImageView headerImage;
    /**
     * Read from the arguments in onCreate. onActivityCreated and sendRedPacket use it without a
     * null check, so the fragment must be created through newInstance with a non-null anchor.
     */
    private AuchorBean anchor;
    private String liveId;

    /**
     * The keys "auchor" and "liveId" must stay identical to the ones onCreate reads, or both
     * fields come back null.
     */
    public static SingleRedPacketFragment newInstance(AuchorBean anchor, String liveId) {
        SingleRedPacketFragment fragment = new SingleRedPacketFragment();
        Bundle args = new Bundle();
        args.putParcelable("auchor", anchor);
        args.putString("liveId", liveId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments, anchor and liveId stay null and onActivityCreated will fail on
        // anchor.avatar.
        if (bundle == null) {
            return;
        }
        anchor = bundle.getParcelable("auchor");
        liveId = bundle.getString("liveId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_send_single_red_packet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerImage = (RoundedImageView) view.findViewById(R.id.img_header);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        accountText = (TextView) view.findViewById(R.id.tv_account);
        rechargeText = (TextView) view.findViewById(R.id.tv_recharge);
        contentEdit = (EditText) view.findViewById(R.id.edit_content);
        contentEdit.setHint(StringUtils.getString(R.string.redpacket_content_hint));
        numEdit = (EditText) view.findViewById(R.id.edit_num);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        accountLayout = (LinearLayout) view.findViewById(R.id.layout_account);
        moneyTipText = (TextView) view.findViewById(R.id.tv_money_tip);
        sendButton.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
        // The watcher below is the only code that enables sendButton. It starts disabled, and the
        // tip is INVISIBLE so it keeps its space in the layout.
        numEdit.addTextChangedListener(textWatcher);
        sendButton.setEnabled(false);
        moneyTipText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so headerImage and nameText are already bound when the
        // anchor's avatar, name and badge are filled in.
        FrescoImageLoader.getInstance().loadImage(headerImage, anchor.avatar);
        nameText.setText(anchor.getVerifiedName());
        headerImage.setVerified(anchor.getVerifiedType(),anchor.getTuHaoMedal());
        // Focus is requested 200 ms later instead of at once; see focusNumInput.
        focusNumInput();
    }

    @Override
    public String getTitle() {
        return StringUtils.getString(R.string.redpacket_send_anchor);
    }

    @Override
    public void onResume() {
        super.onResume();
        LivingLog.e("RedPacket", "single-red-onResume");
        // Rereading the wallet on every resume makes the text show the new balance after returning
        // from PaymentDialogActivity.
        refreshBalance();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment; it is used
     * only for the delayed focus request.
     */
    private Handler handler = new Handler();

    private void focusNumInput() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // The fragment or its activity may be gone when the 200 ms delay ends, so the
                // state is checked again before touching numEdit.
                if (!isUnavailable() && numEdit != null) {
                    numEdit.requestFocus();
                }
            }
        };
        handler.postDelayed(run, 200);
    }

    @Override
    public void onDestroyView() {
        // The loading dialog is closed before the view goes away, so a request still in flight
        // does not leave it on screen.
        if (progressDialog != null) {
            progressDialog.dismissLoading();
        }
        super.onDestroyView();
    }

    @Override
    public void refreshBalance() {
        if (isUnavailable()) {
            return;
        }
        // A negative wallet value is stored in the field but leaves the text as it was; for
        // example, -1 is not shown.
        balance.set(WalletManager.getBalance(UserUtils.getUserId()));
        if (balance.get() >= 0) {
            updateBalanceText(balance.get());
        }
    }

    /**
     * The parameter shadows the field. A negative value is shown as 0, and any other value is
     * formatted into the count string.
     */
    public void updateBalanceText(long balance) {
        if (accountText != null) {
            if (balance < 0) {
                accountText.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count, 0));
            } else {
                accountText.setText(StringUtils.getString(R.string.redpacket_current_huajiaodou_count, balance));
            }
        }
    }

    private void openRecharge() {
        if (isUnavailable()) {
            return;
        }
        EventAgentWrapper.onEvent(getActivity(), "payment_btn_click");
        Intent payIntent = new Intent(getActivity(), PaymentDialogActivity.class);
        getActivity().startActivity(payIntent);
    }

    private ProgressDialog progressDialog = null;
    private String pendingValue = null;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_send:
                EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor");
                // An empty field only shows a toast. Text that is not all digits skips the whole
                // block and reaches break with no message.
                if (TextUtils.isEmpty(numEdit.getText().toString())) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_input_huajiaodou));
                    return;
                }
                if (TextUtils.isDigitsOnly(numEdit.getText().toString())) {
                    long num = Long.parseLong(numEdit.getText().toString());
                    // Checks run in a fixed order: zero, above 5000, comment over 20 characters,
                    // then below 100. For example, 50 with a 25-character comment gets the
                    // comment-length toast, not the minimum-amount one.
                    if (num == 0) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_0_huajiaodou));
                        return;
                    }
                    if (num > 5000) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_huajiaodou_most_send_5000));
                        return;
                    }
                    String content = contentEdit.getText().toString();
                    if (!TextUtils.isEmpty(content)) {
                        if (content.length() > 20) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_only_input_20_words_most));
                            return;
                        }
                    }
                    if (num < 100) {
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_total_amount_less_than_100));
                        return;
                    }

                    // Compares against a fresh WalletManager value rather than the balance field.
                    // With 300 in the wallet and 500 typed, the insufficient-balance dialog opens
                    // and nothing is sent.
                    if (num > WalletManager.getBalance(UserUtils.getUserId())) {
                        EventAgentWrapper.onEvent(getActivity(), "redpacket_send_for_anchor_no_enough");
                        showInsufficientBalanceDialog();
                    } else {
                        showSendConfirmDialog(num);
                    }
                }
                break;
            case R.id.tv_recharge:
                openRecharge();
                break;
        }
    }

    private boolean isUnavailable() {
        // Used as a guard before any step that needs the activity or views, including callbacks
        // that arrive after the user has left.
        return getActivity() == null || getActivity().isFinishing() || isFragmentDestroyed();
    }

    /*
     * 发送单人红包
     * 发红包接口
     */
    private void sendRedPacket(final long amount) {
        if (isUnavailable()) {
            return;
        }
        // The balance is lowered before the request is sent, and onFailure shows the wallet's
        // balance again. With a balance of 1000 and amount 300, the text shows 700 at once and
        // 1000 again if the request fails.
        balance.set(balance.get() - amount);
        updateBalanceText(balance.get());
        // One ProgressDialog is created on the first send and reused by later sends and by
        // onDestroyView.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.showLoading();
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (isUnavailable()) {
                    return;
                }
                // The loading dialog is closed first so it is gone before the toasts and the
                // parent dismissal that follow.
                progressDialog.dismissLoading();
                // The wallet is lowered by amount rather than taking a value from the
                // response.
                balance.set(WalletManager.getBalance(UserUtils.getUserId()) - amount);
                updateBalanceText(balance.get());
                // With 1000 in the wallet and amount 300, 700 is stored, so later refreshBalance
                // calls also read 700.
                WalletManager.setBalance(UserUtils.getUserId(), balance.get()); // 同步钱包中的数据
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.redpacket_send_success));
                //同步直播间中的礼物余额
                ChargeResult chargeResult = new ChargeResult(); // just notify charge result
                // The posted ChargeResult carries no data; subscribers only learn that the balance
                // changed.
                EventBusManager.getInstance().getEventBus().post(chargeResult);
                String ts_id = null;
                // getJSONObject and getString throw JSONException when a key is missing. In that
                // case notifySendSuccess is skipped, but the parent dialog is still dismissed and
                // the success event is still posted.
                if (response != null) {
                    try {
                        JSONObject data = response.getJSONObject("data");
                        if (data != null) {
                            ts_id = data.getString("ts_id");
                            notifySendSuccess(amount, ts_id);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Order on success: the parent dialog closes, then a SendRedPacketResultBean with
                // success set to true goes on the EventBus.
                dismissParentDialog();
                SendRedPacketResultBean bean = new SendRedPacketResultBean();
                bean.success = true;
                EventBusManager.getInstance().getEventBus().post(bean);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject errorData) {
                // After an early return here the wallet and text keep whatever they held; the
                // lowered value is not undone.
                if (isUnavailable()) {
                    return;
                }
                progressDialog.dismissLoading();
                if (msg != null) {
                    LivingLog.e("RedPacket", "error-msg=" + msg);
                }
                // Reading the wallet again undoes the early decrement, because the wallet itself
                // was never lowered on this path.
                balance.set(WalletManager.getBalance(UserUtils.getUserId()));
                updateBalanceText(balance.get());

                // GiftConstant turns errno and the server message into the text the user sees.
                String showToast = GiftConstant.getErrorMessage(errno, msg);
                ToastUtils.showToast(BaseApplication.getContext(), showToast);
            }
        };

        // Sender id, anchor uid and the current milliseconds are joined with no separator, so two
        // sends by the same pair in different milliseconds get different strings.
        String dcsn = UserUtils.getUserId() + anchor.uid + String.valueOf(System.currentTimeMillis());
        String hostuid = anchor.uid;

        // An empty message is replaced by the default comment string, so the request always
        // carries a non-empty comment.
        String comment = TextUtils.isEmpty(contentEdit.getText().toString()) ? BaseApplication.getContext()
                .getString(R.string.red_packet_default_comment) : contentEdit.getText().toString();


        Map<String, String> params = new HashMap<String, String>();
        // Only "f" goes into the URL through buildUrl; the packet fields below are sent as POST
        // parameters of the secured request.
        params.put("f", "android_new");

        String url = HttpUtils.buildUrl(HttpConstant.WALLET.SEND_SINGLE_RED_PACKET, params);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);

        request.addParam("hostuid", (Object) hostuid);
        request.addParam("feedid", (Object) liveId);
        request.addParam("amount", Long.valueOf(amount));
        request.addParam("comment", (Object) comment);
        request.addParam("dcsn", (Object) dcsn);
        HttpClient.executeAsync(request);
    }

    /**
     * Does nothing unless the parent is a SendRedPacketDialogFragment; the instanceof test is also
     * false when there is no parent.
     */
    private void dismissParentDialog() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof SendRedPacketDialogFragment) {
            SendRedPacketDialogFragment dialog = (SendRedPacketDialogFragment) parentFragment;
            dialog.dismiss();
        }
    }

    /**
     * Only the parent's onSendSuccess is called, and only when the parent is a
     * SendRedPacketDialogFragment.
     */
    private void notifySendSuccess(long amount, String ts_id) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof SendRedPacketDialogFragment) {
            SendRedPacketDialogFragment dialog = (SendRedPacketDialogFragment) parentFragment;
            dialog.onSendSuccess();
        }
    }

    /**
     * Updates only the button, tip and highlight; it never rewrites the typed text. onClick parses
     * the raw text again on its own.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String value = s.toString();
            // strip leading zeros, keeping a single "0"
            while (value.startsWith("0") && value.length() > 1) {
                // For example, "00250" becomes "250", and "000" becomes "0", which then falls into
                // the below-100 branch.
                value = value.substring(1, value.length());
            }
            if (TextUtils.isEmpty(value)) {
                accountLayout.setSelected(false);
                sendButton.setEnabled(false);
                moneyTipText.setVisibility(View.INVISIBLE);
            } else {
                Long money = Long.parseLong(value);
                // The allowed range is 100 to 5000 inclusive, the same bounds onClick enforces.
                // Outside it the account row is highlighted and the matching limit text is shown.
                if (money < 100) {
                    sendButton.setEnabled(false);
                    accountLayout.setSelected(true);
                    moneyTipText.setVisibility(View.VISIBLE);
                    moneyTipText.setText(R.string.red_packet_limit_min);
                } else if (money > 5000) {
                    sendButton.setEnabled(false);
                    accountLayout.setSelected(true);
                    moneyTipText.setVisibility(View.VISIBLE);
                    moneyTipText.setText(R.string.red_packet_limit_max);
                } else {
                    accountLayout.setSelected(false);
                    sendButton.setEnabled(true);
                    moneyTipText.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * OK rechecks availability and opens the payment screen; Cancel only closes the dialog.
     */
    private void showInsufficientBalanceDialog() {
        CustomDialogNew dialog = new CustomDialogNew(getActivity());
        dialog.setTitleText(StringUtils.getString(R.string.insufficient_money));
        dialog.setContentText(StringUtils.getString(R.string.send_gift_insufficient_money_tip));
        dialog.setConfirmText(StringUtils.getString(R.string.recharge));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                if (isUnavailable()) {
                    return;
                }
                openRecharge();
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object result) {

            }
        });
        dialog.show();
    }

    /**
     * The amount is formatted into the confirm text. OK sends that same amount, and Cancel sends
     * nothing.
     */
    private void showSendConfirmDialog(final long amount) {
        CustomDialogNew dialog = new CustomDialogNew(getActivity());
        dialog.setContentText(StringUtils.getString(R.string.redpacket_delivery_comfirm, amount));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                if (isUnavailable()) {
                    return;
                }
                sendRedPacket(amount);
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object result) {

            }
        });
        dialog.show();
    }
}

package com.bralefen.imchat.gift.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.list.Category;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.imchat.ui.onclicklistener.CloseListener;
import com.bralefen.wallet.MyWalletCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift panel of the private chat screen: the user's balance over a grid of the gifts (name
 * and price) of the global gift list. While a gift message is being sent the grid is disabled;
 * a sent gift lowers the balance shown by its price.
 */
public class ImGiftView extends LinearLayout {

    /** GiftListBean.platform: 1 is the global gift list. */
    private static final int GIFT_PLATFORM = 1;

    private final TextView balanceView;
    private final GridView giftGrid;
    private final ArrayAdapter<String> giftAdapter;
    private final List<GiftModel> gifts = new ArrayList<>();

    private String anchorUid;
    private CloseListener closeListener;
    private int isZhubo;
    private FragmentActivity activity;
    private boolean showInput;
    private long balance;
    private boolean destroyed;

    public ImGiftView(Context context) {
        this(context, null);
    }

    public ImGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        balanceView = new TextView(context);
        balanceView.setGravity(Gravity.CENTER_VERTICAL);
        addView(balanceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        giftGrid = new GridView(context);
        giftGrid.setNumColumns(4);
        giftAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        giftGrid.setAdapter(giftAdapter);
        addView(giftGrid, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        balance = MyWalletCache.getBalance();
        showBalance();
    }

    public void setmAnchorUid(String uid) {
        this.anchorUid = uid;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setIsZhubo(int isZhubo) {
        this.isZhubo = isZhubo;
    }

    public void setActivity(FragmentActivity activity, boolean showInput) {
        this.activity = activity;
        this.showInput = showInput;
    }

    /** Loads the gift list again and shows the current balance; called when the panel shows. */
    public void refreshGifts() {
        balance = MyWalletCache.getBalance();
        showBalance();
        GiftManagerCache.getInstance().requestGiftList("im_chat", GIFT_PLATFORM, new GiftManagerCache.GetGiftListBeanCallBack() {
            @Override
            public void onGiftListBean(GiftListBean giftListBean) {
                if (destroyed || giftListBean == null || giftListBean.category == null) {
                    return;
                }
                gifts.clear();
                for (Category category : giftListBean.category) {
                    if (category != null && category.giftModels != null) {
                        gifts.addAll(category.giftModels);
                    }
                }
                giftAdapter.clear();
                for (GiftModel gift : gifts) {
                    giftAdapter.add(gift.giftname + "\n" + gift.amount);
                }
                giftAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRepeat(List<GiftCustomRepeatBean> repeat) {
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /** A gift message of this chat is being sent: no other gift can be picked meanwhile. */
    public void onGiftSending() {
        giftGrid.setEnabled(false);
    }

    /** A gift message of this chat was sent: its price leaves the balance shown. */
    public void onGiftSent(long price) {
        giftGrid.setEnabled(true);
        balance = Math.max(0L, balance - price);
        showBalance();
    }

    public void destroy() {
        destroyed = true;
        closeListener = null;
        activity = null;
    }

    private void showBalance() {
        balanceView.setText(String.valueOf(balance));
    }
}

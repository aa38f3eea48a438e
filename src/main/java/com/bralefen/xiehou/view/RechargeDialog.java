package com.bralefen.xiehou.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.xiehou.bean.XiehouLikeBean;

import java.util.List;

/**
 * Shown when no matches are left: the time until they come back, the anchors the user liked, and
 * paying with sun or beans for another round. The caller sets the listeners.
 */
public class RechargeDialog extends Dialog {
    public final TextView countdownText;
    public final View likeLayout;
    public final LikeListView likeListView;
    public final TextView sunPayButton;
    public final TextView beanPayButton;
    public final TextView closeButton;

    public RechargeDialog(Context context) {
        super(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        closeButton = text(context, root, "✕", 18, Color.GRAY);
        closeButton.setGravity(Gravity.END);
        text(context, root, "今日邂逅次数已用完", 17, Color.BLACK);
        countdownText = text(context, root, "", 22, Color.rgb(0xFF, 0x44, 0x66));
        LinearLayout likes = new LinearLayout(context);
        likes.setOrientation(LinearLayout.VERTICAL);
        likes.setVisibility(View.GONE);
        text(context, likes, "你喜欢的主播", 14, Color.DKGRAY);
        likeListView = new LikeListView(context);
        likes.addView(likeListView);
        root.addView(likes);
        likeLayout = likes;
        sunPayButton = text(context, root, "用阳光再次邂逅", 16, Color.WHITE);
        sunPayButton.setBackgroundColor(Color.rgb(0xFF, 0x99, 0x00));
        beanPayButton = text(context, root, "用花椒豆再次邂逅", 16, Color.WHITE);
        beanPayButton.setBackgroundColor(Color.rgb(0xFF, 0x44, 0x66));
        setContentView(root);
    }

    private static TextView text(Context context, LinearLayout parent, String text, int size, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        parent.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The liked anchors' names in a row; an entry with no name is shown as "…". */
    public static class LikeListView extends LinearLayout {
        public LikeListView(Context context) {
            super(context);
        }

        public void setData(List<XiehouLikeBean.ListBean> list) {
            removeAllViews();
            for (XiehouLikeBean.ListBean bean : list) {
                TextView name = new TextView(getContext());
                name.setText(bean.nickname == null ? "…" : bean.nickname);
                name.setTextColor(Color.DKGRAY);
                name.setPadding(8, 8, 8, 8);
                addView(name);
            }
        }
    }
}

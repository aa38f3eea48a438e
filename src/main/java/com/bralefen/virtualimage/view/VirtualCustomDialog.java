package com.bralefen.virtualimage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.virtualimage.info.VirtualGoodsInfo;

import java.util.List;

/**
 * The mall's result dialog: a title, the goods it is about and one button. The listener hears the
 * button and, once the dialog is gone, onDismiss.
 */
public class VirtualCustomDialog extends Dialog {

    public interface DismissListener {
        void onFirstButtonClick();

        void onSecondButtonClick();

        void onDismiss(Object o);
    }

    private final TextView titleView;
    private final TextView goodsView;
    private DismissListener dismissListener;

    public VirtualCustomDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = DisplayUtils.dip2px(20);
        root.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        goodsView = new TextView(context);
        goodsView.setPadding(0, padding / 2, 0, padding / 2);
        TextView button = new TextView(context);
        button.setText("确定");
        button.setTextSize(15);
        button.setOnClickListener(v -> {
            if (dismissListener != null) {
                dismissListener.onFirstButtonClick();
            }
        });
        root.addView(titleView);
        root.addView(goodsView);
        root.addView(button);
        setContentView(root);
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** Shows the goods' names, one a line. */
    public void setGoodsList(List<VirtualGoodsInfo> goods) {
        StringBuilder names = new StringBuilder();
        for (VirtualGoodsInfo info : goods) {
            if (names.length() > 0) {
                names.append('\n');
            }
            names.append(info.getGoodsName());
        }
        goodsView.setText(names);
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}

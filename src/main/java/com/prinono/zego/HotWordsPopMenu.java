package com.prinono.zego;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.bean.PreMesData;
import com.bralefen.bean.PreMesListData;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.views.emojiedit.hotword.HotWordPresetsManager;

/**
 * The hot words menu of the room's input: the preset messages (ImPresetCopywriter/LIST), one a
 * line, shown beside the hot words button; a tap hands the word to the click listener and closes
 * the menu.
 */
public class HotWordsPopMenu {

    public interface HotWordsPopMenuClick {
        void onWordClick(String content);

        void onMenuHide();
    }

    private final Context context;
    private final LinearLayout list;
    private final PopupWindow window;
    private HotWordsPopMenuClick menuClick;

    public HotWordsPopMenu(Context context) {
        this.context = context;
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xF0FFFFFF);
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setOutsideTouchable(true);
        window.setOnDismissListener(() -> {
            if (menuClick != null) {
                menuClick.onMenuHide();
            }
        });
    }

    public void setMenuClick(HotWordsPopMenuClick menuClick) {
        this.menuClick = menuClick;
    }

    public void hideMenu() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /** Loads the words and shows them above the anchor (position 1) or below it. */
    public void showMenu(final View anchor, final int position) {
        HotWordPresetsManager.Companion.requestPresetList(new ModelRequestListener<PreMesListData>() {
            @Override
            public void onAsyncResponse(PreMesListData data) {
            }

            @Override
            public void onResponse(PreMesListData data) {
                show(anchor, position, data);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, PreMesListData data) {
            }
        });
    }

    private void show(View anchor, int position, PreMesListData data) {
        list.removeAllViews();
        if (data == null || data.preMes == null || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (PreMesData item : data.preMes) {
            if (item == null || item.content == null || item.content.trim().isEmpty()) {
                continue;
            }
            TextView word = new TextView(context);
            word.setText(item.content);
            word.setTextColor(0xFF333333);
            word.setPadding(pad, pad, pad, pad);
            word.setOnClickListener(v -> {
                window.dismiss();
                if (menuClick != null) {
                    menuClick.onWordClick(item.content);
                }
            });
            list.addView(word);
        }
        if (list.getChildCount() == 0) {
            return;
        }
        list.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int yOff = position == 1 ? -(anchor.getHeight() + list.getMeasuredHeight()) : 0;
        window.showAsDropDown(anchor, 0, yOff, Gravity.START);
    }
}

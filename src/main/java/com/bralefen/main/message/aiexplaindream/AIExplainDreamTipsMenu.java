/*
 * Shows three tip texts and a close button in a dialog and passes the chosen tip's text to a
 * callback. Each show call inflates a fresh dialog. rightSide selects either a right-side panel
 * layout or a bottom sheet layout and sizes the window to match. Tapping a tip or the close button
 * dismisses the dialog, and so does tapping outside it.
 */
package com.bralefen.main.message.aiexplaindream;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AIExplainDreamTipsMenu implements View.OnClickListener, DialogInterface.OnDismissListener {

    /**
     * TextView item1
     */
    private TextView option1Text;
    /**
     * TextView item2
     */
    private TextView option2Text;
    /**
     * TextView item3
     */
    private TextView option3Text;
    private Dialog dialog;
    /**
     * 关闭请按钮
     */
    private ImageView closeButton;
    private View contentView;
    /**
     * Selects the dialog style, the layout and the window size and gravity used in createDialog
     * and show.
     */
    private boolean rightSide = false;
    /**
     * Holds the first three tips passed to the last show call that had at least three.
     */
    private List<String> tips = new ArrayList<>();
    private Context context;
    private OnClickAITipsCallBack callback;

    public AIExplainDreamTipsMenu(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
    }

    /**
     * A null context leaves the old dialog fields in place. Otherwise the dialog, content view and
     * option views are all replaced, and this object becomes the click and dismiss listener for
     * each of them.
     */
    private void createDialog(Context context) {
        if (context == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        if (rightSide) {
            dialog = new Dialog(context, R.style.ai_tips_right_dialog);
            contentView = inflater.inflate(R.layout.dialog_ai_dream_tips_right, null);
            dialog.setContentView(contentView);

        } else {
            dialog = new Dialog(context, R.style.ai_tips_bottom_dialog);
            contentView = inflater.inflate(R.layout.dialog_ai_dream_tips_bottom, null);
            dialog.setContentView(contentView);
        }
        closeButton = (ImageView) contentView.findViewById(R.id.iv_tips_close);
        closeButton.setOnClickListener(this);
        option1Text = (TextView) contentView.findViewById(R.id.tv_tips_first);
        option2Text = (TextView) contentView.findViewById(R.id.tv_tips_second);
        option3Text = (TextView) contentView.findViewById(R.id.tv_tips_third);

        option1Text.setOnClickListener(this);
        option2Text.setOnClickListener(this);
        option3Text.setOnClickListener(this);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(this);
    }

    public void setCallBack(OnClickAITipsCallBack callback){
        this.callback = callback;
    }

    public void show(List<String> tips) {
        // Returns early while a dialog is visible, so repeated calls never stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        createDialog(context);
        // With fewer than three tips, or null, the layout's own texts stay. With more than three,
        // only the first three are used; for example, five tips show entries 0, 1 and 2.
        if (tips != null && tips.size() >= 3) {
            this.tips.clear();
            this.tips.addAll(tips.subList(0,3));
            option1Text.setText(tips.get(0));
            option2Text.setText(tips.get(1));
            option3Text.setText(tips.get(2));
        }

        // The right panel takes its width from a dimension resource and fills the height. The
        // bottom sheet fills the width and is 366dp tall.
        if (rightSide) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = context.getResources().getDimensionPixelOffset(com.bralefen.baseui.R.dimen.ai_tips_menu_width);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setGravity(Gravity.RIGHT);
        } else {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = DisplayUtils.dip2px(366);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.show();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_tips_close) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else if (id == R.id.tv_tips_first || id == R.id.tv_tips_second || id == R.id.tv_tips_third) {
            // The callback gets the text currently displayed in the tapped view. Without a
            // callback the tap still closes the dialog.
            if (callback != null && v instanceof TextView){
                callback.onTipSelected(((TextView) v).getText().toString());
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public interface OnClickAITipsCallBack{
        public void onTipSelected(String tip);
    }
}

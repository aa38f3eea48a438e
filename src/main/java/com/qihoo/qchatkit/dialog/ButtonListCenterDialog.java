/*
 * Shows a centred menu whose rows are built at runtime from a text array, each row running the
 * Runnable at the same index when tapped. The constructor stores the arrays as given and they are
 * read later: the texts in onCreate, the runnables on each click. Each row's view id is set to its
 * index, which is how onClick maps a tap back to its Runnable. Rows after the first get a
 * LineDrawable background that draws a thin separator along their top edge.
 */
package com.qihoo.qchatkit.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.utils.Tools;

public class ButtonListCenterDialog extends Dialog implements android.view.View.OnClickListener {

    private String[] TextArray;
    /**
     * Indexed in step with TextArray; it may be shorter, in which case taps on the extra rows do
     * nothing.
     */
    private Runnable[] TextListenningArray;

    public ButtonListCenterDialog(Context context, String[] TextArray, Runnable[] TextListenningArray) {
        super(context, R.style.QCCustomDialog);
        this.TextArray = TextArray;
        this.TextListenningArray = TextListenningArray;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no runnables, or an index past the end, the tap returns without dismissing, so the
        // dialog stays open.
        if (TextListenningArray == null || TextListenningArray.length == 0)
            return;
        if (id >= TextListenningArray.length)
            return;
        // A failing or null runnable is caught and its stack trace printed, and the dialog is
        // still dismissed afterwards.
        try {
            Runnable run = TextListenningArray[id];
            run.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu_center);

        LinearLayout LLout = (LinearLayout) findViewById(R.id.TextViewOut);

        // A null text array leaves the inflated layout with no rows.
        if (TextArray == null)
            return;

        int dp10 = Tools.dip2px(getContext(), 10);
        // One Paint and one line height are shared by every separator drawable created below.
        Paint mPaint = new Paint();
        mPaint.setColor(getContext().getResources().getColor(R.color.FC1));
        // 0.5 dp converted to pixels, used as the separator thickness.
        int mLineHeight = Tools.dip2px(getContext(), 0.5f);

        for (int i = 0; i < TextArray.length; i++) {
            TextView TVt = new TextView(getContext());
            // The index doubles as the id, e.g. the third text gets id 2 and a tap on it runs
            // TextListenningArray[2].
            TVt.setId(i);
            TVt.setOnClickListener(this);
            TVt.setGravity(Gravity.CENTER_VERTICAL);
            TVt.setPadding(dp10, dp10, dp10, dp10);
            TVt.setTextColor(getContext().getResources().getColor(R.color.FC11));
            TVt.setTextSize(17);
            TVt.setText(TextArray[i]);
            TVt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The first row gets no separator, so lines appear only between rows.
            if (i != 0)
                TVt.setBackgroundDrawable(new LineDrawable(mPaint, mLineHeight));

            LLout.addView(TVt);
        }
        ALog.i("wjw02", "--ButtonListCenterDialog--onCreate--last--TextArray.length-->>" + TextArray.length);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception Ex) {
            ALog.i("wjw02", "--ButtonListCenterDialog--show--Exception-->>" + Ex);
        }
    }

    /**
     * Draws only a strip LineHeight pixels tall at the top of its bounds, in the shared Paint's
     * colour; alpha and colour filter calls have no effect.
     */
    public class LineDrawable extends Drawable {
        Paint mPaint;
        float LineHeight;

        public LineDrawable(Paint PaintL, int mLineHeightL) {
            mPaint = new Paint();
            mPaint = PaintL;
            LineHeight = mLineHeightL;
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            Rect bounds = getBounds();
            // Empty bounds, as before layout, draw nothing.
            if (bounds.isEmpty())
                return;

            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.top + LineHeight, mPaint);
        }

        @Override
        public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }
}

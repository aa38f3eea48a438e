package com.bralefen.pk.competition.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;

/**
 * Title row of the PK dialogs: a title between a back button on the left and the help and close
 * buttons (or a text button) on the right, a divider below; each can be hidden. Back, close and
 * rules (help, right text) taps go to the callback.
 */
public class PkDialogTopBar extends RelativeLayout implements View.OnClickListener {

    private TextView title;
    private View back;
    private View help;
    private View close;
    private TextView right;
    private View divider;
    private PkDialogTopBar$DialogTopbarCallback callback;

    public PkDialogTopBar(Context context) {
        this(context, null);
    }

    public PkDialogTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pk_dialog_top_bar, this, true);
        title = findViewById(R.id.pk_top_bar_title);
        back = findViewById(R.id.pk_top_bar_back);
        help = findViewById(R.id.pk_top_bar_help);
        close = findViewById(R.id.pk_top_bar_close);
        right = findViewById(R.id.pk_top_bar_right);
        divider = findViewById(R.id.pk_top_bar_divider);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        help.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    public void setCallback(PkDialogTopBar$DialogTopbarCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void showBackButton(boolean show) {
        back.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackVisible(boolean visible) {
        showBackButton(visible);
    }

    public void setRightVisible(boolean visible) {
        right.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightText(String text) {
        right.setText(text);
    }

    public void setDividerVisible(boolean visible) {
        divider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showHelpButton(boolean show) {
        help.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showCloseButton(boolean show) {
        close.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v == back) {
            callback.onBackClick();
        } else if (v == close) {
            callback.onCloseClick();
        } else if (v == help || v == right) {
            callback.showRules();
        }
    }
}

package com.prinono.zego.widgets;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.FightAuthorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.List;

/**
 * The PK fight dialog's search: the anchors whose name holds the keyword, the keyword in the
 * highlight colour; a tap on a row hands the row (its tag is the anchor) to the item listener.
 */
public class PKFightResultView extends LinearLayout {

    /** The search's answer. */
    public static class Result {
        public List<FightAuthorBean> users;
    }

    private final LinearLayout list;
    private final TextView emptyView;
    private int highlightColor;
    private View.OnClickListener itemClickListener;
    private String keyword;

    public PKFightResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pk_fight_result_view, this, true);
        list = findViewById(R.id.pk_fight_result_list);
        emptyView = findViewById(R.id.pk_fight_result_empty);
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    public void search(final String keyword) {
        this.keyword = keyword;
        list.removeAllViews();
        emptyView.setVisibility(GONE);
        ModelRequest<Result> request = new ModelRequest<>(HttpConstant.MultiPk.PK_SEARCH, new ModelRequestListener<Result>() {
            @Override
            public void onAsyncResponse(Result response) {
            }

            @Override
            public void onResponse(Result response) {
                // an answer to an older keyword is dropped
                if (TextUtils.equals(keyword, PKFightResultView.this.keyword)) {
                    show(response == null ? null : response.users);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, Result response) {
                if (TextUtils.equals(keyword, PKFightResultView.this.keyword)) {
                    show(null);
                }
            }
        });
        request.addGetParameter("keyword", keyword);
        HttpClient.executeAsync(request);
    }

    private void show(List<FightAuthorBean> users) {
        list.removeAllViews();
        if (users == null || users.isEmpty()) {
            emptyView.setVisibility(VISIBLE);
            return;
        }
        emptyView.setVisibility(GONE);
        for (FightAuthorBean user : users) {
            TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.pk_fight_result_item, list, false);
            row.setText(highlight(user.nickname == null ? "" : user.nickname));
            row.setTag(user);
            row.setOnClickListener(itemClickListener);
            list.addView(row);
        }
    }

    private CharSequence highlight(String name) {
        SpannableString text = new SpannableString(name);
        if (!TextUtils.isEmpty(keyword)) {
            int start = name.indexOf(keyword);
            if (start >= 0) {
                text.setSpan(new ForegroundColorSpan(highlightColor), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}

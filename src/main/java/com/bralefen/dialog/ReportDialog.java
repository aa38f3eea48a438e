package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * Lets the user report another user: a list of reasons; the chosen one is sent to the server
 * with the reported uid, the related id and where the report came from.
 */
public class ReportDialog extends Dialog {

    private static final int[] REASONS = {R.string.report_reason_ad, R.string.report_reason_porn,
            R.string.report_reason_abuse, R.string.report_reason_fraud, R.string.report_reason_other};

    private String reportUid;
    private String relateId = "";
    private String from = "";

    public ReportDialog(Context context, String reportUid) {
        super(context);
        this.reportUid = reportUid;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (final int reason : REASONS) {
            TextView item = new TextView(context);
            item.setText(reason);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendReport(StringUtilsLite.getString(reason));
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setReportUid(String reportUid) {
        this.reportUid = reportUid;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    void sendReport(String reason) {
        if (TextUtils.isEmpty(reportUid)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<BaseBean>(HttpRequest.METHOD_POST, HttpConstant.Other.REPORT_PROBLEMS, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean bean) {
            }

            @Override
            public void onFailure(HttpError e, int errno, String msg, BaseBean bean) {
                ToastUtils.showToast(getContext(), TextUtils.isEmpty(msg) ? StringUtilsLite.getString(R.string.report_failed) : msg);
            }

            @Override
            public void onResponse(BaseBean bean) {
                ToastUtils.showToast(getContext(), R.string.report_sent);
            }
        });
        request.addPostParameter("uid", reportUid);
        request.addPostParameter("relateid", relateId == null ? "" : relateId);
        request.addPostParameter("from", from == null ? "" : from);
        request.addPostParameter("reason", reason);
        HttpClient.executeAsync(request);
    }
}

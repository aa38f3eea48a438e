/*
 * Shows a tip whose text carries two tappable ranges. bindMessage builds a SpannableString from
 * the entry and puts a Clickable span over [blackStart, blackEnd) and another over [reportStart,
 * reportEnd). Each span tags the tapped view with 100 or 101 before calling the adapter's click
 * listener. setClickListeners has to run before bindData, because the spans capture whatever
 * listener is stored at bind time. The time row is shown or collapsed from showTime.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;

/**
 * Tip row for viewType 13 whose message carries two tappable links. whiteMode chooses white or red
 * link text.
 */
public class LaHeiTiShiHolder extends ChatHolder {

    private LinearLayout container;
    private TextView titleText;
    private TextView messageText;
    /**
     * Stored so bindMessage can hand it to the spans. A later setClickListeners call reaches only
     * spans built after it.
     */
    private ChatAdapter.ChatAdapterOnclickListener clickListener;
    private LinearLayout actionLayout;

    public LaHeiTiShiHolder(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        itemView = View.inflate(context, R.layout.im_chat_lahei_tishi_row, null);
        container = (LinearLayout) itemView.findViewById(R.id.K);
        titleText = (TextView) itemView.findViewById(R.id.J);
        messageText = (TextView) itemView.findViewById(R.id.chat_lahei_tishi_text_textview_chattextcontent);
        actionLayout = (LinearLayout) itemView.findViewById(R.id.O3);
        subTextId = R.id.J;
        subContainerId = R.id.K;
    }

    private void bindMessage(MessageChatEntry data) {
        if (TextUtils.isEmpty(data.tipText)) {
            messageText.setText("");
        } else {
            // The spannable is rebuilt on every bind with no equality check, so the spans always
            // hold the current listener and the color chosen by whiteMode.
            if (whiteMode) {
                messageText.setText(buildWhiteSpannable(data));
            } else {
                messageText.setText(buildRedSpannable(data));
            }
        }
        // LinkMovementMethod is what routes taps on the TextView to its ClickableSpans; without it
        // the links are drawn but never fire.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (data.showTime) {
            container.setVisibility(View.VISIBLE);
            titleText.setText(data.timeText);
        } else {
            container.setVisibility(View.GONE);
        }

    }

    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        private boolean whiteText = false;
        private int spanId;

        public Clickable(View.OnClickListener l, int spanId, boolean whiteText) {
            mListener = l;
            this.spanId = spanId;
            this.whiteText = whiteText;
        }

        /**
         * The tag is 100 for the [blackStart, blackEnd) range and 101 for the [reportStart,
         * reportEnd) range, which is how one listener shared by both links can tell them apart.
         */
        @Override
        public void onClick(View v) {
            if (v != null) {
                v.setTag(spanId);
            }
            mListener.onClick(v);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Removes the underline the base span adds, clears any shadow, and colors the link
            // pure white or pure red.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            if (whiteText) {
                ds.setColor(Color.parseColor("#FFFFFF"));
            } else {
                ds.setColor(Color.parseColor("#FF0000"));
            }
        }
    }

    /**
     * When data.spannableContent exists, spans are added to a copy of that object rather than to a
     * fresh string.
     */
    private SpannableString buildRedSpannable(MessageChatEntry data) {
        SpannableString span = new SpannableString(data.tipText);
        if (data.spannableContent != null) {
            span = new SpannableString(data.spannableContent);
        }
        // Spans are added only when all four indices lie between 0 and the text length; otherwise
        // the text comes back without links. For example, a 20-character tip with ranges 10–12 and
        // 13–15 gets both links, while reportEnd 25 leaves it with none.
        if (span != null && span.length() >= data.blackStart && span.length() >= data.blackEnd
                && span.length() >= data.reportStart && span.length() >= data.reportEnd
                && data.blackStart >= 0 && data.blackEnd >= 0 && data.reportStart >= 0 && data.reportEnd >= 0) {
            span.setSpan(new Clickable(clickListener, 100, false), data.blackStart, data.blackEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new Clickable(clickListener, 101, false), data.reportStart, data.reportEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /**
     * Works like buildRedSpannable, except that both links are drawn white.
     */
    private SpannableString buildWhiteSpannable(MessageChatEntry data) {
        TextUtils.isEmpty(data.tipText);
        SpannableString span = new SpannableString(data.tipText);
        if (data.spannableContent != null) {
            span = new SpannableString(data.spannableContent);
        }
        if (span != null && span.length() >= data.blackStart && span.length() >= data.blackEnd
                && span.length() >= data.reportStart && span.length() >= data.reportEnd
                && data.blackStart >= 0 && data.blackEnd >= 0 && data.reportStart >= 0 && data.reportEnd >= 0) {
            span.setSpan(new Clickable(clickListener, 100, true), data.blackStart, data.blackEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new Clickable(clickListener, 101, true), data.reportStart, data.reportEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {
        this.clickListener = clickListener;
    }

    @Override
    public View getItemView(int viewType) {
        if (viewType == 13) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        if (data.viewType == 13) {
            bindMessage(data);
        }
    }
}

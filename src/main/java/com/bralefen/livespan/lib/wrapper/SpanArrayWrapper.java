package com.bralefen.livespan.lib.wrapper;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;

import com.bralefen.bean.AuchorBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;

import java.util.ArrayList;

/**
 * A chat-line builder for one span key (e.g. "live_danmu"): each applied bean appends the parts
 * its kinds hold, in kind order, to one SpannableStringBuilder. Kind 66 is the author (name in
 * bold), 69 a gift icon url (an url span over a one-char placeholder), 71 a plain string.
 * Then each added setting appends the texts it draws for the bean (a greeting or follow button).
 * Kinds this builder has no part for are kept in the bean only.
 */
public class SpanArrayWrapper implements BaseSpannableImp {

    /** Placeholder character that an image span is laid over. */
    static final String ICON_PLACEHOLDER = "\uFFFC";

    public final SpannableStringBuilder spannable = new SpannableStringBuilder();
    public final String key;
    public final ArrayList<SpanImp> spanImps = new ArrayList<>();

    public SpanArrayWrapper(String key) {
        this.key = key;
    }

    @Override
    public void applySpans(SpanBean spanBean) {
        if (spanBean == null) {
            return;
        }
        Object author = spanBean.getData(66);
        if (author instanceof AuchorBean) {
            String name = ((AuchorBean) author).nickname;
            if (!TextUtils.isEmpty(name)) {
                int start = spannable.length();
                spannable.append(name);
                spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
                        spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Object icon = spanBean.getData(69);
        if (icon instanceof String && !TextUtils.isEmpty((String) icon)) {
            int start = spannable.length();
            spannable.append(ICON_PLACEHOLDER);
            spannable.setSpan(new URLSpan((String) icon), start, spannable.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Object text = spanBean.getData(71);
        if (text != null) {
            spannable.append(String.valueOf(text));
        }
        for (SpanImp spanImp : spanImps) {
            if (!spanImp.hasText(spanBean)) {
                continue;
            }
            LiveVerticalImageSpanTextParmas[] params = spanImp.getTextParams(spanBean);
            if (params == null) {
                continue;
            }
            for (LiveVerticalImageSpanTextParmas param : params) {
                if (param != null && !TextUtils.isEmpty(param.text)) {
                    spannable.append(param.text);
                }
            }
        }
    }

    /** Adds a setting; it draws from the beans applied after it. */
    public SpanArrayWrapper addSpan(SpanImp spanImp) {
        if (spanImp.index == -1) {
            spanImp.setIndex(spanImps.size());
        }
        spanImps.add(spanImp);
        return this;
    }
}

/*
 * Collects SpanImp rules and applies them to one shared SpannableStringBuilder, skipping any rule
 * whose index bit is already set in the SpanMarkParams. The spannable, mark params and draw
 * controller are created together in reset, passed to every apply call, and handed by reference to
 * the SpannableBuilder returned from build.
 */
package com.bralefen.livespan.lib.wrapper;

import android.text.SpannableStringBuilder;

import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.spanbean.DrawaSpanControllerBean;
import com.bralefen.livespan.spankind.capsulation.SpannableBuilder;

import java.util.ArrayList;

//逻辑处理
public class SpanBuilderImp implements BaseSpannableImp {

	public ArrayList<SpanImp> spanImps;
	public SpanMarkParams markParams;
	public SpannableStringBuilder spannable;
	public DrawaSpanControllerBean drawController;
	private String text;

	public SpanBuilderImp(String text) {
		spanImps = new ArrayList<>();
		markParams = new SpanMarkParams();
		this.text = text;
		// reset replaces the markParams made just above and creates the spannable and draw
		// controller, so all three start fresh.
		reset();
	}

	public String getText() {
		return this.text;
	}

	private void reset() {
		markParams = new SpanMarkParams();
		spannable = new SpannableStringBuilder();
		drawController = new DrawaSpanControllerBean();
	}

	@Override
	public void applySpans(SpanBean spanBean) {
		if (spanBean != null && spanImps != null && spanImps.size() > 0) {
			for (int i = 0; i < spanImps.size(); i++) {
				// Each span owns bit 1 << index; Java takes the shift modulo 32, so index 32
				// shares a bit with index 0.
				if (!markParams.isMark(1 << spanImps.get(i).index)) {
					spanImps.get(i).apply(spannable, markParams, spanBean, drawController);
				}
			}
		}
	}

	public SpanBuilderImp addSpan(SpanImp spanImp) {
		if (spanImps != null) {
			// -1 means unnumbered, and the span gets its list position, e.g. the third span added
			// gets 2.
			if (spanImp.index == -1) {
				spanImp.setIndex(spanImps.size());
			}

			spanImps.add(spanImp);
		}

		return this;
	}

	/**
	 * Keeps each span's own index and the current mark params, so bits already set keep those
	 * spans skipped.
	 */
	public SpanBuilderImp setSpans(ArrayList<SpanImp> spans) {
		if (spans != null) {
			spanImps.clear();
			spanImps.addAll(spans);
		}

		return this;
	}

	public SpanBuilderImp setSpansWithIndex(ArrayList<SpanImp> spans) {
		if (spans != null) {
			spanImps.clear();
			spanImps.addAll(spans);

			// Renumbers the given span objects by position and clears the marks, so every span
			// runs again on the next applySpans.
			for (int i = 0; i < spans.size(); i++) {
				spanImps.get(i).index = i;
			}

			markParams = new SpanMarkParams();
		}
		return this;
	}

	public SpannableBuilder build() {
		SpannableBuilder builder = new SpannableBuilder();
		builder.setSpans(spanImps);
		builder.markParams = markParams;
		builder.spannable = spannable;
		builder.drawController = drawController;
		return builder;
	}
}

/*
 * Shows text above a toggle that switches it between a collapsed form capped at three lines and an
 * expanded form capped at thirty. Callers set the content, and optionally the expanded flag, and
 * then call refresh or refreshCompact. Those measure the text against the content view's inner
 * width to decide whether the toggle is needed, then apply collapse or expand. collapse and expand
 * keep the expanded flag, the line limit and the toggle label in step. The toggle's click listener
 * flips between the two states using the stored content, without measuring again.
 */
package com.bralefen.feeds.header;

import android.content.Context;
import android.graphics.Paint;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.feeds.R;
import com.bralefen.utils.StringUtilsLite;

public class CollapsibleView extends LinearLayout {
/**
 * Both labels are read once, when the class loads, and are shared by every instance. collapseText
 * is the label shown while the text is expanded.
 */
public static final String collapseText = StringUtilsLite.getString(R.string.v);

public static final String expandText = StringUtilsLite.getString(R.string.s);
    private int collapsedLines;

    private int cutIndex;
    private boolean expanded;
    private CharSequence content;
    private TextView contentView;
    private TextView toggleView;

    public CollapsibleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Returns where the text would be cut: at the first newline if there is one, otherwise at the
     * full length if the text fits in three lines, otherwise at a smaller character count whose
     * measured width fits in three lines. Example: at width 100 px, 200 chars measuring 500 px
     * make 5 lines, so the search starts at 200*4/5 = 160 chars and steps down until the prefix
     * measures at most 300 px.
     */
    private int computeCutIndex(CharSequence content, int width) {
        String contentString = content.toString();
        // A newline anywhere sets the cut there, so content containing a newline always gets the
        // toggle, even when it is short.
        if (contentString.indexOf("\n") >= 0) {
            return contentString.indexOf("\n");
        }

        int length = content.length();
        // Before layout the width is 0, or negative once padding is subtracted. Returning the full
        // length then makes refresh treat newline-free text as fitting, and the toggle is hidden.
        if (width <= 0) { // width not known yet, keep the whole text
            return length;
        }

        Paint paint = contentView.getPaint();
        float lineWidth = paint.measureText(content, 0, length);
        // This is a ceiling division on the measured width. For example, 250 px at width 100 gives
        // 2, and the remainder of 50 bumps it to 3 lines.
        int line = (int) (lineWidth / width);
        if (lineWidth % width != 0.0f) {
            line++;
        }
        // more than three lines: shrink the text until it fits into three lines
        if (line > 3) {
            // The starting guess is four lines' worth of characters, assuming roughly even
            // character widths, so the loop below mostly only has to step down.
            length = (int) (length * 4.0f / line);
            float testW;
            do {
                testW = paint.measureText(content, 0, length);
                length--;
            } while (testW > 3.0f * width);
        }

        return length;
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.u, this);
        contentView = (TextView) findViewById(R.id.k);
        contentView.setHighlightColor(context.getResources().getColor(com.bralefen.resources.R.color.A0));
        toggleView = (TextView) findViewById(R.id.j);

        // The toggle only switches state and reuses the stored content; it does not measure the
        // width again.
        toggleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (expanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    private void collapse() {
        expanded = false;
        contentView.setText(content);
        // Three is the same line budget that computeCutIndex measures against.
        contentView.setMaxLines(3);
        toggleView.setText(expandText);
        toggleView.setVisibility(VISIBLE);
    }

    private void expand() {
        expanded = true;
        contentView.setText(content);
        // Expanded text is still capped at thirty lines.
        contentView.setMaxLines(30);
        toggleView.setText(collapseText);
        toggleView.setVisibility(VISIBLE);
    }

    public TextView getContentView() {
        return contentView;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * setContent must have been called with non-null text first, because content is used directly.
     * The width is only meaningful once contentView has been laid out.
     */
    public void refresh() {
        cutIndex = computeCutIndex(content,
                contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight());
        if (content.length() > cutIndex) {
            if (expanded) {
                expand();
            } else {
                collapse();
            }
        } else {
            // When the text fits, it is shown without a toggle but keeps the three-line limit.
            contentView.setText(content);
            contentView.setMaxLines(3);
            toggleView.setVisibility(GONE);
        }
    }
    /**
     * Works the same as refresh, except that text which fits gets a four-line limit. The cut
     * itself is still measured against three lines.
     */
    public void refreshCompact() {
        cutIndex = computeCutIndex(content,
                contentView.getWidth() - contentView.getPaddingLeft() - contentView.getPaddingRight());
        if (content.length() > cutIndex) {
            if (expanded) {
                expand();
            } else {
                collapse();
            }
        } else {
            contentView.setText(content);
            contentView.setMaxLines(4);
            toggleView.setVisibility(GONE);
        }
    }

    public void setCollapsedLines(int collapsedLines) {
        this.collapsedLines = collapsedLines;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    /**
     * This only stores the flag; it takes effect the next time refresh or refreshCompact runs.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setMovementMethod(MovementMethod movementMethod) {
        if (contentView != null) {
            contentView.setMovementMethod(movementMethod);
        }
    }
}

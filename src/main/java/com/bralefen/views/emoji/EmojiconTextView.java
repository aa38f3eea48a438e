package com.bralefen.views.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.bralefen.imchat.face.facehelper.EmojiHelper;

/**
 * A text view that shows the app's emoji codes ("[name]") in its text as their images, through
 * {@link EmojiHelper}.
 */
public class EmojiconTextView extends AppCompatTextView {

    public EmojiconTextView(Context context) {
        this(context, null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without a "[" holds no emoji code and is set as it is.
        if (!TextUtils.isEmpty(text) && TextUtils.indexOf(text, '[') >= 0) {
            text = EmojiHelper.getInstance().buildEmojiText(text);
            type = BufferType.SPANNABLE;
        }
        super.setText(text, type);
    }
}

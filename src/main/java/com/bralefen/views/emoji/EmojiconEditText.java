package com.bralefen.views.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.bralefen.imchat.face.facehelper.EmojiHelper;

/**
 * An edit field that shows the app's emoji codes ("[name]") in the text it is given as their
 * images, through {@link EmojiHelper}; the codes stay in its text.
 */
public class EmojiconEditText extends AppCompatEditText {

    public EmojiconEditText(Context context) {
        this(context, null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Text without a "[" holds no emoji code and is set as it is.
        if (!TextUtils.isEmpty(text) && TextUtils.indexOf(text, '[') >= 0) {
            text = EmojiHelper.getInstance().buildEmojiText(text);
        }
        super.setText(text, type);
    }
}

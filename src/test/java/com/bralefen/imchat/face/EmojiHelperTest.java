package com.bralefen.imchat.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.bralefen.imchat.face.facehelper.EmojiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiHelperTest {

    /** The panel's tables come from the raw files; a known tag in a message becomes an image. */
    @Test
    public void loadedEmojiTagBecomesImageAndUnknownTagStaysText() {
        EmojiHelper helper = EmojiHelper.getInstance();
        helper.initLayout();
        assertTrue(EmojiHelper.typeAttributes.containsKey(0));

        SpannableString text = helper.buildEmojiText("hi[smile][nope]");
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(2, text.getSpanStart(spans[0]));
        assertEquals(9, text.getSpanEnd(spans[0]));
    }

    /** Pages of level-locked emojis open at the first threshold above the user's level. */
    @Test
    public void levelLimitIsFirstThresholdAboveUserLevel() {
        EmojiHelper.getInstance().initLayout();
        assertEquals(10, EmojiHelper.getInstance().getUserLevelLimit());
    }
}

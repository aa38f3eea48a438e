package com.bralefen.livespan.spankind.capsulation;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.text.style.ImageSpan;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SpannableBuilderTest {

    /**
     * A danmu line's author with a level and a fans group gets those two badges, in the builder's
     * order (noble, level, fans group, title, role icon); applying the bean again adds none.
     */
    @Test
    public void authorBadgesAreAddedOnce() {
        AuchorBean author = new AuchorBean();
        author.level = 12;
        author.club = new ClubBean();
        author.club.member_level = 3;
        author.club.club_name = "Fans";
        SpanBean bean = new SpanBean();
        bean.setData(66, author);

        SpannableBuilder builder = new SpannableBuilder();
        builder.applySpans(bean);
        builder.applySpans(bean);

        ImageSpan[] spans = builder.spannable.getSpans(0, builder.spannable.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, builder.spannable.length());
        // The level badge is 42dp wide with 4dp after it.
        assertEquals(DisplayUtils.dip2px(42) + DisplayUtils.dip2px(4), spans[0].getSize(new Paint(), builder.spannable, 0, 1, null));
    }
}

/*
 * Assembles the span builder registered under the "live_danmu" key by filling the inherited
 * spanImps list with five icon settings: noble, level, fans group, title tag and ProomMaJia, given
 * indexes 0 to 4 in that order. Both constructors pass the same key to the superclass and then
 * call reset, so the list content does not depend on the type argument.
 */
package com.bralefen.livespan.spankind.capsulation;

import com.bralefen.livespan.lib.wrapper.SpanBuilderImp;
import com.bralefen.livespan.spankind.kinds.FansGroupIconSetting;
import com.bralefen.livespan.spankind.kinds.LevelIconSetting;
import com.bralefen.livespan.spankind.kinds.NobleIconSetting;
import com.bralefen.livespan.spankind.kinds.ProomMaJiaIconSetting;
import com.bralefen.livespan.spankind.kinds.TitleTagIconSetting;

public class SpannableBuilder extends SpanBuilderImp {

    public SpannableBuilder() {
        super("live_danmu");
        reset();
    }

    public SpannableBuilder(int type) {
        super("live_danmu");
        switch (type) {
            case 121:
                reset();
                break;
            default :
                reset();
                break;
        }
    }

    /**
     * Each setting's index equals the order in which it is appended to spanImps, with noble first
     * at 0 and ProomMaJia last at 4.
     */
    private void reset() {
        NobleIconSetting noble = (NobleIconSetting) new NobleIconSetting().setIndex(0);
        LevelIconSetting level = (LevelIconSetting) new LevelIconSetting().setIndex(1);
        FansGroupIconSetting fansGroup = (FansGroupIconSetting) new FansGroupIconSetting().setIndex(2);
        TitleTagIconSetting titleTag = (TitleTagIconSetting) new TitleTagIconSetting().setIndex(3);
        ProomMaJiaIconSetting maJia = (ProomMaJiaIconSetting) new ProomMaJiaIconSetting().setIndex(4);
        spanImps.add(noble);
        spanImps.add(level);
        spanImps.add(fansGroup);
        spanImps.add(titleTag);
        spanImps.add(maJia);
    }

}

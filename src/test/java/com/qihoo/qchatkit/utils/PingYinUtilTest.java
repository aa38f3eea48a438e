package com.qihoo.qchatkit.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Member names are indexed by their first letter and searched by their full pinyin. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PingYinUtilTest {

    @Test
    public void firstLetterAndFullPinyin() {
        assertEquals("Z", PingYinUtil.convFirstWordFirstLetter("张三"));
        assertEquals("A", PingYinUtil.convFirstWordFirstLetter("abc"));
        assertEquals("#", PingYinUtil.convFirstWordFirstLetter("1abc"));
        assertEquals("#", PingYinUtil.convFirstWordFirstLetter(""));
        // no tone marks, ü written as v, other characters kept
        assertEquals("lvse1", PingYinUtil.getPingYin("绿色1"));
        assertEquals("ZSa", PingYinUtil.converterToFirstSpell("张三a"));
    }
}

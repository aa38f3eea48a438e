package com.utils.base;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlAttrTest {

    /** The strings follow the fields after Invalid(); only codec style 2 takes the url as it is. */
    @Test
    public void stringsAreRebuiltFromTheFieldsAfterInvalid() throws Exception {
        UrlAttr attr = new UrlAttr();
        UrlAttr.Url_Attr_Info info = attr.query_info();
        info.m_pUrl = "a\"b.mp4";
        info.m_nMediaStyle = 5;
        info.m_nStartSeekTime = 1200;
        attr.Invalid();
        assertEquals("a\"b.mp4", new JSONObject(attr.getUrl()).getString("PLAYURL"));
        assertEquals("5", new JSONObject(attr.getAttr()).getString("MEDIASTYLE"));
        assertEquals(1200, attr.getStartTime());

        info.m_nCodecStyle = 2;
        info.m_nMediaStyle = 8;
        assertEquals("5", new JSONObject(attr.getAttr()).getString("MEDIASTYLE"));
        attr.Invalid();
        assertEquals("a\"b.mp4", attr.getUrl());
        assertEquals("8", new JSONObject(attr.getAttr()).getString("MEDIASTYLE"));
    }
}

/*
 * Turns a JSON object into an AuchorBean by serializing it back to text and handing that to
 * JSONUtils.fromJson.
 */
package com.bralefen.profile.loader;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.IParser;

import org.json.JSONObject;

public class AuchorBeanParser implements IParser<AuchorBean> {
    @Override
    public AuchorBean parse(JSONObject jsonObject) {
        AuchorBean bean = JSONUtils.fromJson(AuchorBean.class, jsonObject.toString());
        return bean;
    }
}

/*
 * Holds a knowledge text and a list of prompt strings for the dream feature. The bean can be
 * filled from a JSON object through parseDataJSON, which the nested parser simply delegates to, or
 * rebuilt from a Parcel through CREATOR. The Parcel fields are written after the superclass part,
 * in the order knowledge then prompt.
 */
package com.bralefen.main.message.aiexplaindream;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.feed.IParser;
import com.lidroid.xutils.BaseBean;

import java.util.List;

import org.json.JSONObject;

public class AIDreamBean extends BaseBean {

    public String knowledge;
    public List<String> prompt;

    public AIDreamBean() {
    }

    /**
     * A null json still returns a bean, with knowledge and prompt left null. The "prompt" value is
     * read as text and handed to JSONUtils.fromJsonArray to become a list of strings.
     */
    public  static AIDreamBean parseDataJSON(JSONObject json) {
        AIDreamBean bean = new AIDreamBean();
        if (json != null) {
            bean.knowledge = json.optString("knowledge");
            String optString = json.optString("prompt");
            bean.prompt = JSONUtils.fromJsonArray(String[].class, optString);
        }
        return bean;
    }
    
    /**
     * Reads only this class's two fields, in the same order writeToParcel writes them; unlike the
     * Parcel constructor it does not call into the superclass.
     */
    public void readFromParcel(Parcel in) {
        knowledge = in.readString();
        prompt = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(knowledge);
        dest.writeStringList(prompt);
    }

    /**
     * Reads the superclass part first and then knowledge and prompt, mirroring writeToParcel;
     * changing the order in one method without the other makes the parcel read into the wrong
     * fields.
     */
    protected AIDreamBean(Parcel in) {
        super(in);
        knowledge = in.readString();
        prompt = in.createStringArrayList();
    }

    public static final Parcelable.Creator<AIDreamBean> CREATOR = new Parcelable.Creator<AIDreamBean>() {
        @Override
        public AIDreamBean createFromParcel(Parcel in) {
            return new AIDreamBean(in);
        }

        @Override
        public AIDreamBean[] newArray(int size) {
            return new AIDreamBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    public static class AIDreamBeanParser implements IParser<AIDreamBean> {
        @Override
        public AIDreamBean parse(JSONObject json) {
            return parseDataJSON(json);
        }
    }


}

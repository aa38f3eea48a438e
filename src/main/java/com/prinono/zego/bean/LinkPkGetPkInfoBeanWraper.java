package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

public class LinkPkGetPkInfoBeanWraper extends BaseBean{

    public LinkPkGetPkInfoBeanWraper() {
    }

    /**
     * Builds a LinkPkGetPkInfoBean from the inherited data through JSONUtils.fromJson and copies the
     * wrapper's time onto it. When that gives null, null is returned and time is not copied.
     */
    public LinkPkGetPkInfoBean convertLinkPkGetPkInfoBean(){
        LinkPkGetPkInfoBean bean = JSONUtils.fromJson(LinkPkGetPkInfoBean.class, data);
        if(bean!=null){
            bean.time = time;
        }
        return bean;
    }

    /**
     * Only BaseBean state is parceled; this class adds no fields of its own.
     */
    protected LinkPkGetPkInfoBeanWraper(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<LinkPkGetPkInfoBeanWraper> CREATOR = new Creator<LinkPkGetPkInfoBeanWraper>() {
        @Override
        public LinkPkGetPkInfoBeanWraper createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBeanWraper(source);
        }

        @Override
        public LinkPkGetPkInfoBeanWraper[] newArray(int size) {
            return new LinkPkGetPkInfoBeanWraper[size];
        }
    };
}

/*
 * Holds a configuration made of a version string and one nested BaseResBean that carries a
 * resource path, and makes both Parcelable. The outer writeToParcel writes the version and then
 * the nested bean, and the Parcel constructor reads them back in that order. BaseResBean does the
 * same for its single string.
 */
package com.bralefen.detail.refactor.livefeature.arredpacket.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class GameConfig implements Parcelable{
    /**
     * Objects built with the no-argument constructor keep "1.0"; the Parcel constructor replaces
     * it with whatever was written.
     */
    private String version="1.0";
    private BaseResBean BaseRes;

    /**
     * Creates an empty BaseResBean so getBaseRes is non-null on a fresh object. A copy rebuilt
     * from a Parcel instead gets null back if null was written.
     */
    public GameConfig() {
        BaseRes=new BaseResBean();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public BaseResBean getBaseRes() {
        return BaseRes;
    }

    public void setBaseRes(BaseResBean baseRes) {
        BaseRes = baseRes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.version);
        dest.writeParcelable(this.BaseRes, flags);
    }


    protected GameConfig(Parcel in) {
        this.version = in.readString();
        this.BaseRes = in.readParcelable(BaseResBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<GameConfig> CREATOR = new GameConfigCreator();

    /**
     * Its constructors are package-private, so only code in this package, such as
     * BaseResBeanCreator and GameConfig, can create instances.
     */
    public static class BaseResBean implements Parcelable {
        BaseResBean(){

        }
        private String ResPath;

        public String getResPath() {
            return ResPath;
        }

        public void setResPath(String resPath) {
            ResPath = resPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ResPath);
        }

        BaseResBean(Parcel in) {
            this.ResPath = in.readString();
        }

        public static final Parcelable.Creator<BaseResBean> CREATOR = new BaseResBeanCreator();
    }
}

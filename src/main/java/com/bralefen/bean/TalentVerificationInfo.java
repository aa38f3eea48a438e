/*
 * Parcelable holder for a talent verification entry: the jump URL for getting verified and a
 * display string, written and read back in that order.
 */
package com.bralefen.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TalentVerificationInfo implements Parcelable {
	public String url;// 点击获取认证的跳转地址
	public String display; 

	public static final Parcelable.Creator<TalentVerificationInfo> CREATOR = new Parcelable.Creator<TalentVerificationInfo>() {
        public TalentVerificationInfo createFromParcel(Parcel source) {
            return new TalentVerificationInfo(source);  
        }  
          
        public TalentVerificationInfo[] newArray(int size) {  
            return new TalentVerificationInfo[size];  
        }  
    }; 

    public TalentVerificationInfo() {
    }
	
    public int describeContents() {  
        return 0;  
    }  
  
    /**
     * url goes first and display second; the Parcel constructor must read them in the same order,
     * or the two strings swap.
     */
    public void writeToParcel(Parcel dest, int flags) {  
    	dest.writeString(url);
    	dest.writeString(display);  
    }  
      
    protected TalentVerificationInfo(Parcel in) {  
    	this.url = in.readString();
    	this.display = in.readString();  
    }  
}

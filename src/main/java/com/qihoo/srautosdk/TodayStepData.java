/*
 * Carries one day's step count as a date string and a step total, which can be passed between
 * components as a Parcel or through Java serialization.
 */
package com.qihoo.srautosdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class TodayStepData implements Serializable, Parcelable {
  private String date;//日期
  private long steps;//步数
    
  public TodayStepData() {
  }

  public long getSteps() {
    return steps;
  }


  /**
   * Reads fields in the order writeToParcel writes them, date then steps, so the two methods must
   * change together.
   */
  protected TodayStepData(Parcel in) {
    date = in.readString();
    steps = in.readLong();

  }

  public void setSteps(long steps) {
    this.steps = steps;
  }

  public TodayStepData(String date, long steps) {
    this.date = date;
    this.steps = steps;
  }

  public void setDate(String date) {
    this.date = date;
  }

  public String getDate() {
    return date;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    final StringBuffer sb = new StringBuffer("TodayStepData{");
    sb.append(", today=").append(date);
    sb.append(", step=").append(steps);
    sb.append('}');
    return sb.toString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(date);
    dest.writeLong(steps);

  }

  /**
   * Required by Parcelable, so that readers can rebuild instances from a Parcel through the
   * protected constructor.
   */
  public static final Parcelable.Creator<TodayStepData> CREATOR = new Parcelable.Creator<TodayStepData>() {
    @Override
    public TodayStepData createFromParcel(Parcel in) {
      return new TodayStepData(in);
    }

    @Override
    public TodayStepData[] newArray(int size) {
      return new TodayStepData[size];
    }
  };
}

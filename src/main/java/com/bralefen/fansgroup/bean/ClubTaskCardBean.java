/*
 * Carries a list of mission progress entries on top of BaseTaskBean's fields for a club task card.
 * The superclass writes and reads its part first. task_list then follows as a typed list rebuilt
 * with ProgressInfo.CREATOR, so both sides must keep the list after the superclass data. A null
 * list is written as -1 and read back as null.
 */
package com.bralefen.fansgroup.bean;

import android.os.Parcel;

import com.bralefen.fansgroup.beanv2.BaseTaskBean;
import com.bralefen.fansgroup.beanv2.ClubMissionProgressBean;

import java.util.List;

public class ClubTaskCardBean extends BaseTaskBean {
    public List<ClubMissionProgressBean.ProgressInfo> task_list;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.task_list);
    }

    public ClubTaskCardBean() {
    }

    protected ClubTaskCardBean(Parcel in) {
        super(in);
        this.task_list = in.createTypedArrayList(ClubMissionProgressBean.ProgressInfo.CREATOR);
    }

    public static final Creator<ClubTaskCardBean> CREATOR = new Creator<ClubTaskCardBean>() {
        @Override
        public ClubTaskCardBean createFromParcel(Parcel source) {
            return new ClubTaskCardBean(source);
        }

        @Override
        public ClubTaskCardBean[] newArray(int size) {
            return new ClubTaskCardBean[size];
        }
    };
}

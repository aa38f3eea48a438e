/*
 * Parcelable event that carries one int type, compared against the companion's TYPE_ constants;
 * that int is the only thing written to the parcel.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.os.Parcel
import android.os.Parcelable

class TaskEventBean(): Parcelable {
    /**
     * Set to TYPE_MY_TASK_FINISH (3) when the bean is built with no argument.
     */
    var type=TaskEventBean.TYPE_MY_TASK_FINISH

    /**
     * Reads back the single int that writeToParcel writes.
     */
    constructor(parcel: Parcel) : this() {
        type=parcel.readInt()
    }

    constructor(type:Int):this(){
        this.type=type
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaskEventBean> {
        override fun createFromParcel(parcel: Parcel): TaskEventBean {
            return TaskEventBean(parcel)
        }

        override fun newArray(size: Int): Array<TaskEventBean?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        val TYPE_MY_TASK_FINISH=3

        /** A task's award was received on the task page. */
        @JvmStatic
        val TYPE_MY_TASK=1

        /** The count of awards to receive changed (the task tab's dot). */
        @JvmStatic
        val TYPE_MY_TASK_INDICATOR=2
    }

}

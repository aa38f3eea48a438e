/*
 * Carries what a multi-PK gift panel needs to show its authors: the author beans, optional display
 * items, PK member entries, an update flag, the link room id and a preselected index. The
 * three-list constructor builds an update snapshot with no selection (update true, index -1, room
 * id null). The room-id constructors build a fresh entry (update false) with the given room id and
 * index. The deprecated constructors pass null display items.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.MultiPkRecipientDisplayItem;

import java.util.List;

public class MultipkGiftAuthorData implements Parcelable {
    public List<AuchorBean> userList;
    public List<MultiPkRecipientDisplayItem> displayItems;
    public List<MultipkGiftAuthorViewManager.PKMember> authorArray;
    public boolean update;//是否是更新pk状态
    public String linkRoomId;//如果加入pk，大房间id
    /**
     * Index of the preselected author; -1 means none, which is what the update constructor sets.
     */
    public int selectSinglePosition;
    public MultipkGiftAuthorData(List<AuchorBean> userList, List<MultiPkRecipientDisplayItem> displayItems, List<MultipkGiftAuthorViewManager.PKMember> authorArray) {
        this.userList = userList;
        this.displayItems = displayItems;
        this.authorArray = authorArray;
        // An update snapshot carries no room id, so linkRoomId stays null here.
        this.update = true;
        this.selectSinglePosition = -1;
    }

    @Deprecated
    public MultipkGiftAuthorData(List<AuchorBean> userList, List<MultipkGiftAuthorViewManager.PKMember> authorArray) {
        this(userList, (List<MultiPkRecipientDisplayItem>) null, authorArray);
    }

    /** The authors of a PK: the PK's link room gives the room id. */
    public MultipkGiftAuthorData(com.bralefen.pk.bean.MultiLinkBean pkInfo, List<AuchorBean> userList, List<MultipkGiftAuthorViewManager.PKMember> authorArray, int selectSinglePosition) {
        // A null pkInfo gives a null room id instead of throwing; the call then runs through the
        // room-id constructor, so display items end up null and update false.
        this(pkInfo == null ? null : pkInfo.link_room_id, userList, authorArray, selectSinglePosition);
    }

    @Deprecated
    public MultipkGiftAuthorData(String roomId, List<AuchorBean> userList, List<MultipkGiftAuthorViewManager.PKMember> authorArray, int selectSinglePosition) {
        this(roomId, userList, (List<MultiPkRecipientDisplayItem>) null, authorArray, selectSinglePosition);
    }

    public MultipkGiftAuthorData(String roomId, List<AuchorBean> userList, List<MultiPkRecipientDisplayItem> displayItems, List<MultipkGiftAuthorViewManager.PKMember> authorArray, int selectSinglePosition) {
        this.userList = userList;
        this.displayItems = displayItems;
        this.authorArray = authorArray;
        this.update = false;
        this.linkRoomId = roomId;
        this.selectSinglePosition = selectSinglePosition;
    }

    @Override
    public String toString() {
        // displayItems is not part of the printed text.
        return "MultipkGiftAuthorData{" +
                "userList=" + userList +
                ", authorArray=" + authorArray +
                ", update=" + update +
                ", linkRoomId='" + linkRoomId + '\'' +
                ", selectSinglePosition=" + selectSinglePosition +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

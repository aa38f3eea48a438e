/*
 * Parcelable room configuration holding a star player, gift activity strings and two icon lists.
 * handleUserIcon merges the icons into one sorted list, stores it in
 * LashouSubscriptManager.userIcons and cuts icon_list down to at most two sorted icons plus a
 * trailing author icon. The getters hand out copies. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LiveRoomConfigBean extends BaseBean implements Parcelable{

    public Star_player star_player;
    public List<String> gift_activities = null;

    /**
     * Starts empty, but after reading from a Parcel it is null when a null list was written;
     * handleUserIcon copes with that case.
     */
    private List<Icon_list> icon_list = new ArrayList<>();
    private List<Icon_list> user_icon = null;

    public LiveRoomConfigBean() {

    }

    /**
     * Wraps an icon as a subscript bean with type fixed at 1004, copying its activity id, template
     * url and icon data and keeping the source icon as mScriptBean.
     */
    public static LashouSubscriptTangramBean convertIconList2UserIcon(Icon_list mScriptBean) {
        LashouSubscriptTangramBean mUserIcon = new LashouSubscriptTangramBean();
        mUserIcon.type = 1004;
        mUserIcon.activity_id = mScriptBean.activity_id;
        mUserIcon.templateUrl = mScriptBean.templateUrl;
        mUserIcon.iconData = mScriptBean.iconData;
        mUserIcon.mScriptBean = mScriptBean;
        return mUserIcon;
    }

    /**
     * A copy, so a caller changing the list does not change this bean.
     */
    public List<Icon_list> getIcon_list() {
        return new ArrayList<>(icon_list);
    }

    /**
     * A null user_icon yields a new empty list rather than null.
     */
    public List<Icon_list> getUser_icon() {
        if (user_icon == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(user_icon);
    }

    /**
     * Calls reset on the manager before filling userIcons, and rewrites icon_list, so a second
     * call sorts the already trimmed list again.
     */
    public void handleUserIcon() {
        List<Icon_list> temp = new ArrayList<>();
        List<Icon_list> sort = new ArrayList<>();
        LashouSubscriptManager.getInstance().reset();
        Icon_list length = null;
        if (icon_list != null && !icon_list.isEmpty()) {
            // Only the last icon is checked. If author_set is true it is held aside as the author
            // icon and kept out of sorting, so it always ends up last.
            if (icon_list.get(icon_list.size() - 1).author_set) {
                LashouSubscriptManager.getInstance().authorIcon = icon_list.get(icon_list.size() - 1);
                length = icon_list.get(icon_list.size() - 1);
            }

            if (length != null) {
                // With a single icon that is the author icon, nothing goes into sort.
                if (icon_list.size() > 1) {
                    sort.addAll(icon_list.subList(0, icon_list.size() - 1));
                }
            } else {
                sort.addAll(icon_list);
            }
        }
        if (user_icon != null && !user_icon.isEmpty()) {
            sort.addAll(user_icon);
        }
        // Order comes from Icon_list's own compareTo. Example: icon_list [A, B, C with author_set]
        // and user_icon [D] give sort = A, B, D in that order, temp = its first two plus C, so
        // icon_list ends as three entries.
        Collections.sort(sort);
        LashouSubscriptManager.getInstance().userIcons.addAll(sort);
        if (!sort.isEmpty()) {
            if (sort.size() >= 2) {
                temp.addAll(sort.subList(0,2));
            }else{
                temp.addAll(sort);
            }
        }
        if (length != null) {
            temp.add(length);
        }
        // A null list here comes from a Parcel read; otherwise the existing list is cleared and
        // refilled in place.
        if (icon_list == null) {
            icon_list = new ArrayList<>();
        }else{
            icon_list.clear();
        }
        icon_list.addAll(temp);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: star player, gift strings, icon_list,
        // user_icon.
        dest.writeParcelable(this.star_player, flags);
        dest.writeStringList(this.gift_activities);
        dest.writeTypedList(this.icon_list);
        dest.writeTypedList(this.user_icon);
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a null written list comes back null.
     */
    protected LiveRoomConfigBean(Parcel in) {
        this.star_player = in.readParcelable(Star_player.class.getClassLoader());
        this.gift_activities = in.createStringArrayList();
        this.icon_list = in.createTypedArrayList(Icon_list.CREATOR);
        this.user_icon = in.createTypedArrayList(Icon_list.CREATOR);
    }

    public static final Creator<LiveRoomConfigBean> CREATOR = new Creator<LiveRoomConfigBean>() {
        @Override
        public LiveRoomConfigBean createFromParcel(Parcel source) {
            return new LiveRoomConfigBean(source);
        }

        @Override
        public LiveRoomConfigBean[] newArray(int size) {
            return new LiveRoomConfigBean[size];
        }
    };
}

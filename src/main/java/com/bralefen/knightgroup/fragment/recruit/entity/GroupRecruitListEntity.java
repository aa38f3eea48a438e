package com.bralefen.knightgroup.fragment.recruit.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the recruiting knight groups: the groups, the next page's offset and whether more
 * follow.
 */
public class GroupRecruitListEntity {
    public List<Item> list;
    public int offset;
    public boolean more;

    public static class Item {
        public String icon;
        @SerializedName("club_name") public String clubName;
        @SerializedName("level_icon") public String levelIcon;
        @SerializedName("level_icon_color") public String levelIconColor;
        @SerializedName("apply_requirement") public String applyRequirement;
        public String declaration;
        @SerializedName("club_members") public int clubMembers;
        @SerializedName("club_members_total") public int clubMembersTotal;
        @SerializedName("apply_status") public int applyStatus;
        @SerializedName("club_id") public int clubId;
    }
}

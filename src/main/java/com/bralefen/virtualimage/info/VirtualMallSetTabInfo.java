package com.bralefen.virtualimage.info;

import java.util.List;

/** A mall tab of sets as the goods list sends it: shown or not, its name, id and its groups. */
public class VirtualMallSetTabInfo {
    private int isShow;
    private String tabName;
    private int tabId;
    private List<GroupBean> group;

    public int getIsShow() {
        return isShow;
    }

    public String getTabName() {
        return tabName;
    }

    public int getTabId() {
        return tabId;
    }

    public List<GroupBean> getGroup() {
        return group;
    }

    /** One set: shown or not, its price, frame, corner mark, gender, id, name, icon and goods ids. */
    public static class GroupBean {
        private int isShow;
        private int amount;
        private String border;
        private String corner;
        private String gender;
        private String groupId;
        private String groupName;
        private String icon;
        private List<String> goods;

        /** 1 for a set the mall shows. */
        public int getIsShow() {
            return isShow;
        }

        public int getAmount() {
            return amount;
        }

        public String getBorder() {
            return border;
        }

        public String getCorner() {
            return corner;
        }

        public String getGender() {
            return gender;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }

        public String getIcon() {
            return icon;
        }

        public List<String> getGoods() {
            return goods;
        }
    }
}

package com.qihoo.qchatkit.bean;

import java.util.List;

/**
 * A row of the group activity list: type 1 the most active member, 2 a member under a section,
 * 3 a section header (name, description, its members, open or closed), 5 a spacer. allowKick
 * marks the rows whose members may be removed; a member row keeps its section as parent.
 */
public class GroupActiveMarkItemBean {

    public int type;
    public GroupActiveListBean.Member activeMarkBean;
    public String sectionName;
    public String desc;
    public boolean allowKick;
    public List<GroupActiveMarkItemBean> sectionList;
    public boolean expanded;
    public int position;
    private GroupActiveMarkItemBean parentItemBean;

    public GroupActiveMarkItemBean getParentItemBean() {
        return parentItemBean;
    }

    public void setParentItemBean(GroupActiveMarkItemBean parentItemBean) {
        this.parentItemBean = parentItemBean;
    }
}

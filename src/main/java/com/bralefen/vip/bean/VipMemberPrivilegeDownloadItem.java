package com.bralefen.vip.bean;

/** A privilege resource of a grade to download: the grade, the kind of resource and its address. */
public class VipMemberPrivilegeDownloadItem {
    public String gradeCode;
    public VipMemberResourceType resourceType;
    public String resourceUrl;

    public VipMemberPrivilegeDownloadItem(String gradeCode, VipMemberResourceType resourceType, String resourceUrl) {
        this.gradeCode = gradeCode;
        this.resourceType = resourceType;
        this.resourceUrl = resourceUrl;
    }
}

package com.bralefen.giftnew.manager.authorlist.multipk;

import com.bralefen.bean.AuchorBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Whom a gift of a multi-PK room goes to: one selected anchor or all of them, with the anchors'
 * uids and feature levels (comma-joined, in list order), the PK members and the linked room.
 */
public class MultipkGiftAuthorSelectData implements Cloneable {
    private AuchorBean selectedAuthor;
    private boolean allSelected;
    private AuchorBean firstAuthor;
    private String uids;
    private String featureLevels;
    private int featureLevel;
    private int authorCount;
    private String linkRoomId;
    private List<MultipkGiftAuthorViewManager.PKMember> authorArray;

    public void setSelectedAuthor(AuchorBean author) {
        this.selectedAuthor = author;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
    }

    /** Whether the gift goes to every anchor. */
    public boolean isSelectAll() {
        return allSelected;
    }

    /** The one selected anchor (the gift wall's name for it). */
    public AuchorBean getAuthorBean() {
        return selectedAuthor;
    }

    /** The gift wall's name for isSelectAll. */
    public boolean isSelected() {
        return isSelectAll();
    }

    public boolean hasSelected() {
        return allSelected || selectedAuthor != null;
    }

    /** Whether the anchors' uids are known (the list has been built). */
    public boolean isReady() {
        return uids != null && !uids.isEmpty();
    }

    /** How many anchors the gift goes to. */
    public int getSelectCount() {
        if (allSelected) {
            return authorCount;
        }
        return selectedAuthor != null ? 1 : 0;
    }

    public String getSelectedUid() {
        return selectedAuthor == null ? null : selectedAuthor.getUid();
    }

    /** The uids of every anchor, comma-joined. */
    public String getAllUids() {
        return uids;
    }

    public void setUids(String uids) {
        this.uids = uids;
    }

    public void setFeatureLevels(String featureLevels) {
        this.featureLevels = featureLevels;
    }

    public String getFeatureLevels() {
        return featureLevels;
    }

    public void setFeatureLevel(int featureLevel) {
        this.featureLevel = featureLevel;
    }

    public int getFeatureLevel() {
        return featureLevel;
    }

    public void setAuthorCount(int authorCount) {
        this.authorCount = authorCount;
    }

    public void setFirstAuthor(AuchorBean firstAuthor) {
        this.firstAuthor = firstAuthor;
    }

    public AuchorBean getFirstAuthor() {
        return firstAuthor;
    }

    public String getLinkRoomId() {
        return linkRoomId;
    }

    public void setLinkRoomId(String linkRoomId) {
        this.linkRoomId = linkRoomId;
    }

    public List<MultipkGiftAuthorViewManager.PKMember> getAuthorArray() {
        return authorArray;
    }

    public void setAuthorArray(List<MultipkGiftAuthorViewManager.PKMember> authorArray) {
        this.authorArray = authorArray;
    }

    /** A copy whose member list can change apart from this one's. */
    @Override
    public MultipkGiftAuthorSelectData clone() {
        try {
            MultipkGiftAuthorSelectData copy = (MultipkGiftAuthorSelectData) super.clone();
            if (authorArray != null) {
                copy.authorArray = new ArrayList<>(authorArray);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "MultipkGiftAuthorSelectData{selected=" + getSelectedUid() + ", allSelected=" + allSelected
                + ", uids=" + uids + ", linkRoomId=" + linkRoomId + '}';
    }
}

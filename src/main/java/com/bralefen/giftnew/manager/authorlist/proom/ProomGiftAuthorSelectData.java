package com.bralefen.giftnew.manager.authorlist.proom;

import android.text.TextUtils;

import com.bralefen.proom.bean.ProomUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Whom a gift of a party room goes to: the users chosen in the panel's author list, each with its
 * seat, and whether the whole mic row ("全麦": every user on a seat) was chosen. Uids and seats are
 * comma-joined in list order, the form the send request takes.
 */
public class ProomGiftAuthorSelectData implements Cloneable {
    private List<ProomUser> selectedUsers;
    private final boolean quanMai;

    public ProomGiftAuthorSelectData(List<ProomUser> selectedUsers, boolean quanMai) {
        this.selectedUsers = selectedUsers == null ? new ArrayList<ProomUser>() : new ArrayList<>(selectedUsers);
        this.quanMai = quanMai;
    }

    /** Whether the gift goes to every user on a seat. */
    public boolean isQuanMai() {
        return quanMai;
    }

    /** The same as {@link #isQuanMai()}, under the name the send path reads. */
    public boolean isSelectAll() {
        return quanMai;
    }

    /** How many users the gift goes to. */
    public int getSelectCount() {
        return selectedUsers.size();
    }

    /** The uid of the first chosen user, or null when none is chosen. */
    public String getSelectedUid() {
        for (ProomUser user : selectedUsers) {
            String uid = user == null ? null : user.getUserId();
            if (!TextUtils.isEmpty(uid)) {
                return uid;
            }
        }
        return null;
    }

    /** The uids of all chosen users, comma-joined. */
    public String getSelectedUids() {
        List<String> uids = new ArrayList<>();
        for (ProomUser user : selectedUsers) {
            String uid = user == null ? null : user.getUserId();
            if (!TextUtils.isEmpty(uid)) {
                uids.add(uid);
            }
        }
        return TextUtils.join(",", uids);
    }

    /** The uids the whole mic row gift goes to (the chosen users). */
    public String getQuanMaiUids() {
        return getSelectedUids();
    }

    /** The seats of the chosen users, comma-joined in the order of {@link #getSelectedUids()}. */
    public String getSelectedPositions() {
        List<String> seats = new ArrayList<>();
        for (ProomUser user : selectedUsers) {
            if (user != null && !TextUtils.isEmpty(user.getUserId())) {
                seats.add(user.getSeat() == null ? "" : user.getSeat());
            }
        }
        return TextUtils.join(",", seats);
    }

    /** A copy whose user list can change apart from this one's. */
    @Override
    public ProomGiftAuthorSelectData clone() {
        try {
            ProomGiftAuthorSelectData copy = (ProomGiftAuthorSelectData) super.clone();
            copy.selectedUsers = new ArrayList<>(selectedUsers);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}

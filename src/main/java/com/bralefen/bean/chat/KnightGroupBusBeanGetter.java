package com.bralefen.bean.chat;

import java.util.List;

/**
 * The state of a knight group's "bus" (a group gathering members before a deadline) as both its
 * chat message and its push carry it: club, status (0 none, 1 gathering, 2 full), time and end
 * time, the members on board and whether it is shown.
 */
public interface KnightGroupBusBeanGetter {

    String getClubId();

    String getClubName();

    int getStatus();

    long getTime();

    long getEndTime();

    List<KnightGroupBusBean.Memeber> getMembers();

    boolean isDisplay();
}

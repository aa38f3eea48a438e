package com.bralefen.fansgroup.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * A member's fans-group tasks as the memberTasks request answers them: the tasks, the group fund
 * with its receivable share; the answer's server time (BaseBean.time) is sent back when the share
 * is received. authorID and groupID are not in the answer: the screen sets them from the bound club.
 */
public class ClubMemberTaskBean extends BaseBean {
    public List<ClubTask> task;
    public ClubFundBean club_fund;
    public String authorID;
    public String groupID;

    /**
     * One task. An id of "0" is the group's headline task (shown in the header, not as a row).
     * mission_status: 0 not done, 1 done; reward_status (when done): 0 not received, 1 received.
     */
    public static class ClubTask {
        public String id;
        public String icon;
        public String title;
        public String desc;
        public List<Award> award;
        public Progress progress;
        public int mission_status;
        public int reward_status;
        public String authorID;
        public String groupID;

        /** What the task gives: num points. */
        public static class Award {
            public long num;
        }

        /** How far the task is: num of goal. */
        public static class Progress {
            public long num;
            public long goal;
        }
    }
}

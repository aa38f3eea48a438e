/*
 * Holds one outgoing reply for a fixed pid, with qid, body text and a quoted name and text, all
 * starting as empty strings.
 */
package com.bralefen.bean.comment;

/**
 * Description: 发送回复/评论信息实体类
 */
public class ReplySendInfo {
    public String pid;
    public String qid = "";
    public String content = "";
    public String quoteName = "";
    public String quoteContent = "";

    public ReplySendInfo(String pid) {
        this.pid = pid;
    }

    /**
     * Resets everything but pid to empty strings, so the instance can serve another reply to the
     * same pid.
     */
    public void clear() {
        qid = "";
        content = "";
        quoteContent = "";
        quoteName = "";
    }

    @Override
    public String toString() {
        return "ReplySendInfo{" +
                "pid='" + pid + '\'' +
                ", qid='" + qid + '\'' +
                ", content='" + content + '\'' +
                ", quoteName='" + quoteName + '\'' +
                ", quoteContent='" + quoteContent + '\'' +
                '}';
    }
}

/*
 * Event carrying a user id, which stays an empty string when none is given.
 */
package com.bralefen.bean.event;

/**
 * 打开某人的用户资料弹框
 */
public class OpenUserProfileDialogEvent {
    
    public String uid = "";
    
    public OpenUserProfileDialogEvent() {
    }
    
    public OpenUserProfileDialogEvent(String uid) {
        this.uid = uid;
    }
}

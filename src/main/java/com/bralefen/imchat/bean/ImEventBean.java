package com.bralefen.imchat.bean;

/**
 * Event-bus event of the private-message contacts: type says how loading the friend list from
 * the server went.
 */
public class ImEventBean {
    public static final int Event_Load_Friends_From_Cloud_Loading = 1;
    public static final int Event_Load_Friends_From_Cloud_Completed = 2;
    public static final int Event_Load_Friends_From_Cloud_Error = 3;

    public int type;

    public ImEventBean(int type) {
        this.type = type;
    }
}

package com.qihoo.qchat.net.http;

/**
 * The chat server's commands: each builds its request from the app's configuration
 * ({@link AppConf}).
 */
public class CmdManager {

    /** Who the commands are sent for, and the server address their names are appended to. */
    public static class AppConf {
        public String server;
        public String app_id;
        public String user_id;
        public String dev_id;

        public AppConf(String server, String app_id, String user_id, String dev_id) {
            this.server = server;
            this.app_id = app_id;
            this.user_id = user_id;
            this.dev_id = dev_id;
        }

        /** The address of the named command. */
        public String getServerUrl(String cmd) {
            return server + "/" + cmd;
        }
    }
}

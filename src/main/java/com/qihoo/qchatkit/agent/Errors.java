package com.qihoo.qchatkit.agent;

/**
 * Error numbers the chat SDK reports to the kit's callbacks.
 */
class Errors {

    static class QChatNo {
        /** QChatAgent was used before init() (its init check answers with this number). */
        static final int SDK_NOT_INIT = -999;
    }
}

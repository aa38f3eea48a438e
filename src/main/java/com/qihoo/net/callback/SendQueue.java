/*
 * Queue contract for Message: offer reports acceptance; clear and flush.
 */
package com.qihoo.net.callback;

import com.qihoo.pushsdk.message.Message;

public interface SendQueue {
    boolean offer(Message message);

    void clear();

    void flush();
}

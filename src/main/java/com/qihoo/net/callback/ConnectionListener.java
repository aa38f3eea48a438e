/*
 * Callbacks for send results, received message batches, connect and disconnect.
 */
package com.qihoo.net.callback;

import java.nio.channels.SocketChannel;
import java.util.List;

public interface ConnectionListener<T> {
    void onMessageSent(T message, boolean success);

    void onMessagesReceived(List<T> messages);

    void onConnected(SocketChannel socketChannel);

    void onDisconnected();
}

package com.qihoo.net.socket;

import java.nio.channels.SocketChannel;

/** A change of a channel's selector registration that SocketConnection's loop applies: type 1 register, 2 change interest. */
class PendingOp {
    final SocketChannel channel;
    final int type;
    final int interest;

    PendingOp(SocketChannel channel, int type, int interest) {
        this.channel = channel;
        this.type = type;
        this.interest = interest;
    }
}

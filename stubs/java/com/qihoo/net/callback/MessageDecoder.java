package com.qihoo.net.callback;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** Stand-in of the push SDK's network layer (not served): connects nothing, holds only what the app calls. */
public class MessageDecoder<T> {
    /** The messages complete in the first count bytes of data: the stand-in decodes none. */
    public List<T> decode(ByteBuffer data, int count) {
        return Collections.emptyList();
    }

    public void reset() {
    }
}

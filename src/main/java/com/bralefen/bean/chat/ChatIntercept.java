/*
 * A hook that receives a chat message for processing.
 */
package com.bralefen.bean.chat;

public interface ChatIntercept {

    void process(BaseChat chat);
}

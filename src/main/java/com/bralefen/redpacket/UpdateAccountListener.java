package com.bralefen.redpacket;

/** A red packet page that shows the wallet's balance and reads it again on request. */
public interface UpdateAccountListener {
    void refreshBalance();
}

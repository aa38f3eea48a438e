/*
 * Callback taking an index, a message code and string data, returning an int.
 */
package com.lorriro.base;

public interface LorriRoBaseListener {
    public int onNotify(int idx, int what, String data);
}

/*
 * Event carrying a dialog flag; the no-argument constructor sets it to true, not false.
 */
package com.bralefen.bean.event;

public class OpenHalfKnightEvent {
    public boolean showDialog;
    /**
     * 显示dialog
     */
    public OpenHalfKnightEvent() {
        showDialog = true;
    }
    /**
     * @param showDialog 是否显示dialog
     */
    public OpenHalfKnightEvent(boolean showDialog) {
        this.showDialog = showDialog;
    }
}

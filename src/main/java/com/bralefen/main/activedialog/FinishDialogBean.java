package com.bralefen.main.activedialog;

/**
 * Event posted on the bus when a room ends (the finish screen shows or a link stops), so that
 * open activity dialogs can close.
 */
public class FinishDialogBean {

    public boolean finish;

    public FinishDialogBean(boolean finish) {
        this.finish = finish;
    }
}

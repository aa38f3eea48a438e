package com.bralefen.snackbar.event;

import com.bralefen.push.bean.PushPopWindowBean;

/** The check box of a pop-window banner was ticked (posted on the event bus), with its banner. */
public class SnackBarCheckBoxClickEvent {
    private PushPopWindowBean pushPopWindowBean;

    public PushPopWindowBean getPushPopWindowBean() {
        return pushPopWindowBean;
    }

    public void setPushPopWindowBean(PushPopWindowBean pushPopWindowBean) {
        this.pushPopWindowBean = pushPopWindowBean;
    }
}

package com.bralefen.detail.refactor.livefeature.arredpacket;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The AR red packet's search tip over the camera: the text the room gives and, while the
 * packet's direction is known, an arrow pointing that way (0 front, going round to 7 front right).
 */
public class ARScanTipsView extends TextView {
    private static final String[] ARROWS = {"↑", "↖", "←", "↙", "↓", "↘", "→", "↗"};

    private boolean scanning;
    private int direction;
    private String tips = "";

    public ARScanTipsView(Context context) {
        this(context, null);
    }

    public ARScanTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
    }

    public void setScanState(boolean scanning, int direction) {
        this.scanning = scanning;
        this.direction = direction;
        update();
    }

    public void setTips(String tips) {
        this.tips = tips == null ? "" : tips;
        update();
    }

    private void update() {
        if (scanning && direction >= 0 && direction < ARROWS.length) {
            setText(ARROWS[direction] + " " + tips);
        } else {
            setText(tips);
        }
    }
}

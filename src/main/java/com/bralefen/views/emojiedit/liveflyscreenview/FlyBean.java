package com.bralefen.views.emojiedit.liveflyscreenview;

/**
 * One fly-screen kind of the list WALLET/FLY_SCREEN_LIST answers: its id, level and type, what
 * it costs (coins, or fly cards) and whether the user may pick it. Two beans are equal when their
 * flyid is.
 */
public class FlyBean {
    public int flyid;
    public int level;
    public String type;
    public String name;
    /** Price in coins. */
    public int amount;
    /** Fly cards one send takes. */
    public int card_amount;
    public int free_num;
    public int limituserlevel;
    public boolean isLockState;
    public boolean isCheck;

    @Override
    public boolean equals(Object o) {
        return o instanceof FlyBean && ((FlyBean) o).flyid == flyid;
    }

    @Override
    public int hashCode() {
        return flyid;
    }
}

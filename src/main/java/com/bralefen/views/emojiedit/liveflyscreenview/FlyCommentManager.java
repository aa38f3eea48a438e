package com.bralefen.views.emojiedit.liveflyscreenview;

/**
 * Holds the fly screen (paid comment) the user has picked in the live room and what a send with
 * it costs; tells its listener when the pick changes or is cleared.
 */
public class FlyCommentManager {
    public static final int DEFAULT_FLY_ID = 1;
    public static final int DEFAULT_FLY_LEVEL = 1;

    public interface FlyCommentListener {
        void onChanged();

        void onCleared();
    }

    private static volatile FlyCommentManager instance;
    private static boolean autoUseBalance;
    private static boolean resetToDefault;

    private FlyScreenCheckBean flyScreenCheckBean;
    private FlyCommentListener listener;

    public static FlyCommentManager getInstance() {
        if (instance == null) {
            synchronized (FlyCommentManager.class) {
                if (instance == null) {
                    instance = new FlyCommentManager();
                }
            }
        }
        return instance;
    }

    /** Whether a send without enough fly cards pays from the balance without asking. */
    public static boolean isAutoUseBalance() {
        return autoUseBalance;
    }

    public static void setAutoUseBalance(boolean use) {
        autoUseBalance = use;
    }

    /** Whether the next loaded list selects its first fly screen again. */
    public static boolean isResetToDefault() {
        return resetToDefault;
    }

    public static void setResetToDefault(boolean reset) {
        resetToDefault = reset;
    }

    public void setListener(FlyCommentListener listener) {
        this.listener = listener;
    }

    public FlyScreenCheckBean getFlyScreenCheckBean() {
        return flyScreenCheckBean;
    }

    public void setFlyScreenCheckBean(FlyScreenCheckBean bean) {
        this.flyScreenCheckBean = bean;
    }

    public void notifyFlyScreenCheckChanged(FlyScreenCheckBean bean) {
        this.flyScreenCheckBean = bean;
        if (listener != null) {
            listener.onChanged();
        }
    }

    /** The picked fly screen, or null. */
    public FlyBean getCurrentFly() {
        return flyScreenCheckBean == null ? null : flyScreenCheckBean.mFlyBean;
    }

    public int getFlyId() {
        FlyBean fly = getCurrentFly();
        return fly == null ? DEFAULT_FLY_ID : fly.flyid;
    }

    public int getFlyLevel() {
        FlyBean fly = getCurrentFly();
        return fly == null ? DEFAULT_FLY_LEVEL : fly.level;
    }

    public String getFlyType() {
        FlyBean fly = getCurrentFly();
        return fly == null || fly.type == null ? "" : fly.type;
    }

    /** Coins one send with the picked fly screen costs (0 when none is picked). */
    public int getPrice() {
        FlyBean fly = getCurrentFly();
        return fly == null ? 0 : fly.amount;
    }

    /** Fly cards one send with the picked fly screen takes (0 when none is picked). */
    public int getRequiredCardCount() {
        FlyBean fly = getCurrentFly();
        return fly == null ? 0 : fly.card_amount;
    }

    public void clear() {
        flyScreenCheckBean = null;
        if (listener != null) {
            listener.onCleared();
        }
    }
}

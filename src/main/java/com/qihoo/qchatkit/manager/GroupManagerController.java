/*
 * Keeps one shared controller for group-chat events, created lazily through a holder class.
 * Listeners registered in a list receive clearHistory whenever onClearHistory runs. Separate
 * single slots hold one burst listener and one clear-history listener, which this class only
 * stores and hands back through getters. The four group type constants number the kinds of group
 * from 0 to 3.
 */
package com.qihoo.qchatkit.manager;

import java.util.ArrayList;
import java.util.List;

public class GroupManagerController {

    public static final int GROUP_TYPE_GUARD = 0;
    public static final int GROUP_TYPE_KNIGHT = 1;
    public static final int GROUP_TYPE_NORMAL = 2;
    public static final int GROUP_TYPE_BOSSCLUB = 3;

    /**
     * Combined listeners that onClearHistory calls in the order they were registered.
     */
    private List<GroupControlListener> listeners = new ArrayList<>();
    /**
     * A single slot: each setter call replaces the previous value, and null clears it.
     */
    private OnBurstListener onBurstListener;
    private OnClearHistoryListener onClearHistoryListener;

    private GroupManagerController() {

    }

    public interface GroupControlListener extends OnClearHistoryListener, OnBurstListener {
    }

    public interface OnClearHistoryListener {
        void clearHistory();
    }

    public interface OnBurstListener {
        void onBurst();

        void onWelcome();

        void onAskQuestion(String question, String keywords);
    }

    public OnBurstListener getOnBurstListener() {
        return onBurstListener;
    }
    
    public OnClearHistoryListener getOnClearHistoryListener() {
        return onClearHistoryListener;
    }

    public void registerListener(GroupControlListener groupControlListener) {
        // contains() uses equals, so registering an equal listener twice keeps only one entry.
        if (!listeners.contains(groupControlListener)) {
            listeners.add(groupControlListener);
        }
    }

    public void unRegisterListener(GroupControlListener groupControlListener) {
        listeners.remove(groupControlListener);
    }

    public void setOnBurstListener(OnBurstListener burstListener) {
        onBurstListener = burstListener;
    }

    public void setOnClearHistoryListener(OnClearHistoryListener clearHistoryListener) {
        onClearHistoryListener = clearHistoryListener;
    }

    //清除历史
    public void onClearHistory() {
        // Only listeners in the list are called here; the separately set clear-history listener is
        // not.
        for (GroupControlListener listener : listeners) {
            listener.clearHistory();
        }

    }

    public static final class InstanceHolder {
        /**
         * The holder idiom creates the instance when InstanceHolder is first accessed, and class
         * initialisation makes this happen only once.
         */
        public static final GroupManagerController groupManagerController = GroupManagerController.createInstance();
    }

    static GroupManagerController createInstance() {
        return GroupManagerController.getInstance();
    }

    /**
     * Each call returns a new object; only the holder field gives the shared controller.
     */
    private static GroupManagerController getInstance() {
        return new GroupManagerController();
    }


}

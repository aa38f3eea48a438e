/*
 * Callback through which the invite view reports whether the PK invitation was accepted or
 * declined.
 */
package com.prinono.zego.lianmaipk.view;

public interface LianmaiPkInvitedByFriendView$InvitedListener {

        void onAccepted();

        void onDeclined();
    }

package com.bralefen;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * The audit switch of incoming chat messages: while it is on (the preference of its name, off by
 * default; nothing in the app sets it), incoming messages are held back.
 */
public class AuditConfig {
    public static final String KEY_AUDIT_BLOCK = "audit_config_block_messages";

    public static boolean isBlocked(int msgType, int subType, ContactBean contact) {
        return PreferenceManagerLite.getBooleanPref(KEY_AUDIT_BLOCK, false);
    }
}

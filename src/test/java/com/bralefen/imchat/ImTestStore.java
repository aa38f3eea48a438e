package com.bralefen.imchat;

import android.app.Application;

import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.manager.DbManager;

import java.lang.reflect.Field;

/** The IM tests' store: a fresh database for each sandbox, handed to the contact store. */
public final class ImTestStore {

    private ImTestStore() {
    }

    /**
     * The database singletons outlive a sandbox: drops one that an earlier test built on its own
     * file, and hands the contact and message stores the new one (its tables made there).
     */
    public static void freshDatabase(Application app) throws Exception {
        Field built = DbManager.class.getDeclaredField("instance");
        built.setAccessible(true);
        built.set(null, null);
        DbManager.init(app);
        ContactManager contacts = ContactManager.getInstance();
        Field store = ContactManager.class.getDeclaredField("dbManager");
        store.setAccessible(true);
        store.set(contacts, DbManager.getInstance());
        Field tables = ContactManager.class.getDeclaredField("initialized");
        tables.setAccessible(true);
        tables.set(contacts, false);
        ContactManager.getInstance(); // makes the contact tables in the new file
        Field messages = MsgManager.class.getDeclaredField("dbManager");
        messages.setAccessible(true);
        messages.set(MsgManager.getInstance(), DbManager.getInstance());
    }
}

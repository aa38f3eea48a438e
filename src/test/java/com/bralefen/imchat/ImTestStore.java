package com.bralefen.imchat;

import android.app.Application;

import com.bralefen.imchat.api.ContactManager;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.api2.ImSessionManager;
import com.bralefen.manager.DbManager;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

/** The IM tests' store: a fresh database for each sandbox, handed to the contact store. */
public final class ImTestStore {

    private ImTestStore() {
    }

    /**
     * The database singletons outlive a sandbox: drops one that an earlier test built on its own
     * file, and hands the contact and message stores the new one (its tables made there).
     */
    public static void freshDatabase(Application app) throws Exception {
        freshSessionThread();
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

    /**
     * The message sessions' one thread (hj-im) outlives a sandbox too. When an earlier test ended while that thread
     * saved a preference behind a pending write, Robolectric's reset dropped the queued disk write and the thread
     * waits for it for good: the sessions get a new thread, made as ImSessionManager makes its own.
     */
    public static void freshSessionThread() throws Exception {
        Field made = ImSessionManager.class.getDeclaredField("dispatcherLazy");
        made.setAccessible(true);
        Object lazy = made.get(null);
        Field value = lazy.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        if (!(value.get(lazy) instanceof ExecutorCoroutineDispatcher)) return; // no session has started yet
        ((ExecutorCoroutineDispatcher) value.get(lazy)).close();
        value.set(lazy, ExecutorsKt.from(
                Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("hj-im-%d").build())));
    }
}

package com.bralefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import com.bralefen.imchat.bean.MessageBean;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The app's local database (living.db): an older file is upgraded step by step on open, and beans
 * are stored, found, updated and deleted through DbManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    @Test
    public void upgradesOldFileThenStoresBeans() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        SQLiteDatabase old = context.openOrCreateDatabase("living.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE ContactBean (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, official INTEGER,"
                + " isFriend INTEGER, followed INTEGER, stick INTEGER, accostStatus INTEGER, datetime INTEGER)");
        old.execSQL("INSERT INTO ContactBean (owner, official) VALUES ('u1', 1)");
        old.setVersion(40);
        old.close();

        DbManager.init(context);
        // The singleton outlives a sandbox: drop one that an earlier test built on its own file. This
        // comes after init, so a worker left over from an earlier test can't build it on that test's context.
        java.lang.reflect.Field built = DbManager.class.getDeclaredField("instance");
        built.setAccessible(true);
        built.set(null, null);
        DbManager db = DbManager.getInstance();
        try (Cursor c = db.rawQuery("SELECT systemGroup, isBook FROM ContactBean")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0)); // filled from official by the step of version 40
            assertEquals(0, c.getInt(1));
        }

        MessageBean bean = new MessageBean();
        bean.setOwner("u1");
        bean.setContent("hello");
        db.save(bean);
        assertTrue(bean.getId() > 0);
        bean.setContent("edited");
        assertTrue(db.update(bean, "content"));
        List<MessageBean> found = db.queryByWhere(MessageBean.class, WhereBuilder.b("owner", "=", "u1"));
        assertEquals(1, found.size());
        assertEquals("edited", found.get(0).getContent());
        assertEquals(0, db.countByWhere(MessageBean.class, WhereBuilder.b("owner", "=", "u2' OR '1'='1")));
        db.delete(found.get(0));
        assertEquals(0, db.countByWhere(MessageBean.class, WhereBuilder.b("owner", "=", "u1")));
    }

    /** A version 5 file that never stored a message (no MessageBean table) still gets every later step. */
    @Test
    public void upgradeGoesOnPastAStepThatFails() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        SQLiteDatabase old = context.openOrCreateDatabase("living.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE ContactBean (id INTEGER PRIMARY KEY AUTOINCREMENT, owner TEXT, official INTEGER)");
        old.execSQL("INSERT INTO ContactBean (owner, official) VALUES ('u1', 1)");
        old.setVersion(5);
        old.close();

        DbManager.init(context);
        // A fresh singleton, as in the test above.
        java.lang.reflect.Field built = DbManager.class.getDeclaredField("instance");
        built.setAccessible(true);
        built.set(null, null);
        try (Cursor c = DbManager.getInstance().rawQuery("SELECT systemGroup, isBook FROM ContactBean")) {
            assertNotNull(c);
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(0, c.getInt(1));
        }
    }
}

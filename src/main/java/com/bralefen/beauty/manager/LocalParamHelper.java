package com.bralefen.beauty.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The beauty parameter table: one row per (type, node, key) with its value and whether it is
 * chosen. Type "composer_node" rows hold effect nodes, type "filter" rows hold filters.
 */
public class LocalParamHelper extends SQLiteOpenHelper {
    private static final String TABLE = "beauty_params";

    public static class LocalParam {
        public String type;
        public String node;
        public String key;
        public float value;
        public boolean selected;

        public LocalParam(String type, String node, String key, float value, boolean selected) {
            this.type = type;
            this.node = node;
            this.key = key;
            this.value = value;
            this.selected = selected;
        }
    }

    public LocalParamHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (type TEXT NOT NULL, node TEXT NOT NULL, "
                + "param_key TEXT NOT NULL, value REAL NOT NULL, selected INTEGER NOT NULL, "
                + "PRIMARY KEY (type, node, param_key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<LocalParam> queryAll() {
        ArrayList<LocalParam> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"type", "node", "param_key", "value", "selected"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(new LocalParam(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getFloat(3), cursor.getInt(4) != 0));
            }
        }
        return list;
    }

    public void save(LocalParam param) {
        ContentValues values = new ContentValues();
        values.put("type", param.type);
        values.put("node", param.node == null ? "" : param.node);
        values.put("param_key", param.key == null ? "" : param.key);
        values.put("value", param.value);
        values.put("selected", param.selected ? 1 : 0);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String type, String node, String key) {
        getWritableDatabase().delete(TABLE, "type = ? AND node = ? AND param_key = ?",
                new String[]{type, node == null ? "" : node, key == null ? "" : key});
    }

    /** Marks every row of a type as not chosen. */
    public void unselectAll(String type) {
        ContentValues values = new ContentValues();
        values.put("selected", 0);
        getWritableDatabase().update(TABLE, values, "type = ?", new String[]{type});
    }
}

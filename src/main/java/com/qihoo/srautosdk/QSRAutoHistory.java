/*
 * Stores detected motion activities and user places as rows of a local SQLite table, and rebuilds
 * a cached table of favorite places from them. Writers such as addRecord and updateRecord turn a
 * QDetectedResult into column values. History reads other than the exact-timestamp lookup go
 * through queryHistory, which builds each result with parseRecord; the last-activity and
 * last-place lookups then scan those results newest first. queryFavoritePlaces reads the
 * favorite_place table and, when it is empty or stale, runs refreshHistory. refreshHistory
 * extracts places from the last 30 days of history through PlaceExtractor and replaces the table
 * in one transaction. One process-wide instance owns the HistoryDbHelper.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class QSRAutoHistory {
    /**
     * Created lazily in getInstance and kept for the life of the process, so every caller shares
     * one database helper.
     */
    private static QSRAutoHistory instance = null;
    /**
     * Opens history_sr.db; each method takes its readable or writable database from here at call
     * time.
     */
    private QSRAutoHistory.HistoryDbHelper dbHelper = null;
    /**
     * Milliseconds that queryFavoritePlaces compares against now to decide whether to re-extract
     * favorites; each call overwrites it with the newest stored favorite's time, and a refresh
     * then sets it to the current time.
     */
    private long lastQueryTime = 0L;
    /**
     * While true, refreshHistory skips pruning old history rows; setDebug is the only way to
     * change it.
     */
    private boolean debug = true;

    /**
     * Rebuilds one favorite_place row as a QFavoritePlace: the place columns become a QUserPlace
     * with a Location carrying only latitude and longitude, and the stayed_time blob is read back
     * with Java deserialization, the reverse of saveFavoritePlaces. Any other failure, including a
     * blob whose class cannot be resolved, reaches the outer handler and yields null, which
     * loadFavoritePlaces drops.
     */
    private QFavoritePlace parseFavoritePlace(Cursor c) {
        try {
            int type = c.getInt(c.getColumnIndexOrThrow("type"));
            int conf = c.getInt(c.getColumnIndexOrThrow("confidence"));
            int status = c.getInt(c.getColumnIndexOrThrow("status"));
            double longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
            double latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
            String addr = c.getString(c.getColumnIndexOrThrow("address"));
            String indoorLocation = c.getString(c.getColumnIndexOrThrow("indoor_loc"));
            String indoorPOI = c.getString(c.getColumnIndexOrThrow("indoor_poi"));
            long time = c.getLong(c.getColumnIndexOrThrow("timestamp"));
            byte[] stayedTimeBlob = c.getBlob(c.getColumnIndexOrThrow("stayed_time"));
            Location loc = new Location("");
            loc.setLongitude(longitude);
            loc.setLatitude(latitude);
            List stayedTime = null;
            // An empty or NULL blob leaves stayedTime null; an IOException while reading also
            // leaves it null, but the place is still returned.
            if(stayedTimeBlob != null && stayedTimeBlob.length != 0) {
                try {
                    ByteArrayInputStream byteIn = new ByteArrayInputStream(stayedTimeBlob);
                    ObjectInputStream objIn = new ObjectInputStream(byteIn);
                    stayedTime = (List)objIn.readObject();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            QUserPlace p = new QUserPlace(type, conf, time, loc, addr, indoorLocation, indoorPOI);
            p.setStatus(status);
            return new QFavoritePlace(p, stayedTime);
        } catch (Throwable ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Turns one srauto_history row into a result whose class is chosen by the category column: 0
     * builds a QMotionActivity, 1 a QUserPlace with its status. Any other category, or any
     * exception while reading columns, returns null. The cursor must already sit on a row, and the
     * projection must include all twelve columns read here, as the projections in queryHistory and
     * queryRecords(long) do.
     */
    private QDetectedResult parseRecord(Cursor c) {
        try {
            int category = c.getInt(c.getColumnIndexOrThrow("category"));
            int type = c.getInt(c.getColumnIndexOrThrow("type"));
            int status = c.getInt(c.getColumnIndexOrThrow("status"));
            int conf = c.getInt(c.getColumnIndexOrThrow("confidence"));
            double longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
            double latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
            String addr = c.getString(c.getColumnIndexOrThrow("address"));
            String indoorLocation = c.getString(c.getColumnIndexOrThrow("indoor_loc"));
            String indoorPOI = c.getString(c.getColumnIndexOrThrow("indoor_poi"));
            String indoorScene = c.getString(c.getColumnIndexOrThrow("indoor_scene"));
            long time = c.getLong(c.getColumnIndexOrThrow("timestamp"));
            long stepsNum = c.getLong(c.getColumnIndexOrThrow("stepsnum"));
            Location loc = new Location("");
            loc.setLongitude(longitude);
            loc.setLatitude(latitude);
            QUserPlace p;
            // Activities do not get the status column; only places carry it.
            if(category == 0) {
                QMotionActivity activity = new QMotionActivity(type, conf, time, loc, addr, indoorLocation, indoorPOI);
                activity.setIndoorScene(indoorScene);
                activity.setStepsNum(stepsNum);
                return activity;
            }

            if(category == 1) {
                p = new QUserPlace(type, conf, time, loc, addr, indoorLocation, indoorPOI);
                p.setStatus(status);
                p.setIndoorScene(indoorScene);
                p.setStepsNum(stepsNum);
                return p;
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Same as getLastActivity(false), so records of type 1 stay eligible.
     */
    public QMotionActivity getLastActivity() {
        return this.getLastActivity(false);
    }

    /**
     * Looks back 43200000 ms, which is 12 hours.
     */
    public QUserPlace getLastPlace() {
        return this.getLastPlace(43200000L);
    }

    /**
     * Returns the first row whose timestamp equals time exactly. It returns null when no row
     * matches, when the database cannot be opened, or when the row fails to parse.
     */
    public QDetectedResult queryRecords(long time) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getReadableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db == null) {
            return null;
        } else {
            String[] projection = new String[]{"category", "type", "status", "confidence", "longitude", "latitude", "address", "indoor_loc", "indoor_poi", "indoor_scene", "timestamp", "stepsnum"};
            String selection = "timestamp=" + time;
            QDetectedResult record = null;

            try {
                // The ordering matters only when several rows share the timestamp, because only
                // the first is parsed.
                Cursor cursor = db.query("srauto_history", projection, selection, (String[])null, (String)null, (String)null, "timestamp DESC");
                if(cursor.moveToFirst()) {
                    record = this.parseRecord(cursor);
                }

                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return record;
        }
    }

    /**
     * Reads every cached favorite, newest timestamp first, skipping rows that parse to null. On an
     * exception it returns whatever was collected up to that point, so the result is never null.
     */
    private List<QFavoritePlace> loadFavoritePlaces() {
        ArrayList results = new ArrayList();

        try {
            SQLiteDatabase db = this.dbHelper.getReadableDatabase();
            Cursor cursor = db.query("favorite_place", new String[]{"type", "confidence", "status", "longitude", "latitude", "address", "indoor_loc", "indoor_poi", "stayed_time", "timestamp"}, (String)null, (String[])null, (String)null, (String)null, "timestamp DESC");
            // moveToFirst handles the first row and the loop continues from the second, so each
            // row is visited once.
            if(cursor.moveToFirst()) {
                QFavoritePlace fav = this.parseFavoritePlace(cursor);
                if(fav != null) {
                    results.add(fav);
                }
            }

            while(cursor.moveToNext()) {
                QFavoritePlace fav1 = this.parseFavoritePlace(cursor);
                if(fav1 != null) {
                    results.add(fav1);
                }
            }

            cursor.close();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        return results;
    }

    /**
     * The comparison is strictly greater than, so a record stamped exactly at time is excluded.
     */
    private List<QDetectedResult> queryRecordsSince(long time) {
        String selection = "timestamp>" + time;
        return this.queryHistory(selection, "timestamp DESC");
    }

    /**
     * Scans history from the last 57600000 ms (16 hours), newest first, and returns the first
     * activity that is not followed by another type-1 record, or null if none qualifies. With
     * excludeInVehicle set, type-1 activities are skipped outright.
     */
    public QMotionActivity getLastActivity(boolean excludeInVehicle) {
        List records = this.queryRecordsSince(System.currentTimeMillis() - 57600000L);
        QMotionActivity lastActivity = null;

        for(int i = 0; i < records.size(); ++i) {
            QDetectedResult result = (QDetectedResult)records.get(i);
            if(result.getCategory() == 0) {
                boolean isInVehicle = result.getType() == 1;
                if(excludeInVehicle && isInVehicle) {
                    continue;
                }

                // In a run of type-1 records, each one is skipped while the next older record is
                // also type 1, so the oldest record of the run is returned. Example, newest first:
                // A(type 1), B(type 1), C(type 3) skips A because B follows, and returns B. The
                // neighbour check looks only at type, not at category.
                if(isInVehicle) {
                    boolean nextIsInVehicle = false;
                    if(i + 1 < records.size() && ((QDetectedResult)records.get(i + 1)).getType() == 1) {
                        nextIsInVehicle = true;
                    }

                    if(nextIsInVehicle) {
                        continue;
                    }
                }

                lastActivity = (QMotionActivity)result;
                break;
            }
        }

        return lastActivity;
    }

    /**
     * Finds the newest place record within the last time milliseconds and returns it only if its
     * status is QUserPlace.kStatusEnter. Any other status on that newest place gives null, even
     * when older place records qualify.
     */
    public QUserPlace getLastPlace(long time) {
        List records = this.queryRecordsSince(System.currentTimeMillis() - time);

        for(Object record : records) {
            QDetectedResult result = (QDetectedResult)record;
            if(result.getCategory() == 1) {
                if(result.getStatus() != QUserPlace.kStatusEnter) {
                    return null;
                }

                return (QUserPlace)result;
            }
        }

        return null;
    }

    /**
     * Returns every history row, newest first; a database that cannot be opened gives an empty
     * list.
     */
    public List<QDetectedResult> queryRecords() {
        return this.queryHistory((String)null, "timestamp DESC");
    }

    /**
     * Shared reader for srauto_history. selection is a raw SQL WHERE clause, where null means all
     * rows, and sortOrder is an ORDER BY clause, where null leaves SQLite's order. Each row goes
     * through parseRecord in cursor order, and on a database or cursor exception the rows read so
     * far are returned.
     */
    private List<QDetectedResult> queryHistory(String selection, String sortOrder) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getReadableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db == null) {
            return new ArrayList();
        } else {
            String[] projection = new String[]{"category", "type", "status", "confidence", "longitude", "latitude", "address", "indoor_loc", "indoor_poi", "indoor_scene", "timestamp", "stepsnum"};
            ArrayList records = new ArrayList();

            try {
                Cursor cursor = db.query("srauto_history", projection, selection, (String[])null, (String)null, (String)null, sortOrder);
                if(cursor.moveToFirst() || cursor.moveToNext()) {
                    do {
                        QDetectedResult record = this.parseRecord(cursor);
                        records.add(record);
                    } while(cursor.moveToNext());
                }

                cursor.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return records;
        }
    }

    /**
     * Rebuilds the favorite_place table from the last 2592000000 ms (30 days) of history:
     * PlaceExtractor extracts candidate places and normalizes them, and saveFavoritePlaces
     * replaces the stored set. When debug is false, history older than the window is deleted
     * first, so pruning happens only on a refresh.
     */
    private void refreshHistory() {
        long EXTRACT_PERIOD = 2592000000L;
        long beforeTime = System.currentTimeMillis() - EXTRACT_PERIOD;
        if(!this.debug) {
            this.deleteRecordsBefore(beforeTime);
        }

        List recentRecords = this.queryRecordsSince(beforeTime);
        List favs = PlaceExtractor.extractPlaces(recentRecords);
        favs = PlaceExtractor.normalizePlaces(favs);
        this.saveFavoritePlaces(favs);
    }

    /**
     * Returns all records of one category (0 for activities, 1 for places), newest first.
     */
    public List<QDetectedResult> queryRecords(int category) {
        String selection = "category=" + category;
        return this.queryHistory(selection, "timestamp DESC");
    }

    /**
     * Removes history rows stamped strictly before time; a failure to open the database or to
     * delete is only printed.
     */
    private void deleteRecordsBefore(long time) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            try {
                db.delete("srauto_history", "timestamp<" + time, (String[])null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Replaces the favorite_place table with filteredFavs inside one transaction: all rows are
     * deleted, then each place is inserted. A null or empty list returns early and leaves the
     * existing favorites in place.
     */
    private void saveFavoritePlaces(List<QFavoritePlace> filteredFavs) {
        if(filteredFavs != null && filteredFavs.size() != 0) {
            SQLiteDatabase db = null;

            try {
                db = this.dbHelper.getWritableDatabase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if(db != null) {
                // If anything inside throws, setTransactionSuccessful is never reached and
                // endTransaction rolls back, so the old favorites survive intact.
                db.beginTransaction();

                try {
                    db.delete("favorite_place", (String)null, (String[])null);
                    Iterator iterator = filteredFavs.iterator();

                    while(iterator.hasNext()) {
                        QFavoritePlace place = (QFavoritePlace)iterator.next();
                        ContentValues values = new ContentValues();
                        values.put("type", Integer.valueOf(place.getPlace().getType()));
                        values.put("confidence", Integer.valueOf(place.getPlace().getConfidence()));
                        values.put("status", Integer.valueOf(place.getPlace().getStatus()));
                        values.put("address", place.getPlace().getAddrJSONString());
                        values.put("indoor_loc", place.getPlace().getIndoorLocation());
                        values.put("indoor_poi", place.getPlace().getIndoorPOI());
                        values.put("timestamp", Long.valueOf(place.getPlace().getTime()));
                        // Without a location, the coordinate columns stay NULL.
                        Location loc = place.getPlace().getLocation();
                        if(loc != null) {
                            values.put("longitude", Double.valueOf(loc.getLongitude()));
                            values.put("latitude", Double.valueOf(loc.getLatitude()));
                        }

                        // Java-serializes the stayed-time list into the BLOB column that
                        // parseFavoritePlace reads back; if serialization fails, the row is
                        // inserted without it.
                        try {
                            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                            ObjectOutputStream oos = new ObjectOutputStream(byteOut);
                            oos.writeObject(place.getStayedTime());
                            oos.flush();
                            values.put("stayed_time", byteOut.toByteArray());
                            oos.close();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }

                        db.insert("favorite_place", (String)null, values);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    db.endTransaction();
                }

            }
        }
    }

    /**
     * Private, so the only instance comes from getInstance.
     */
    private QSRAutoHistory(Context context) {
        this.dbHelper = this.new HistoryDbHelper(context);
    }

    /**
     * Creates the instance on the first call using that call's context; later calls ignore their
     * context and return the same instance.
     */
    public static QSRAutoHistory getInstance(Context context) {
        if(instance == null) {
            instance = new QSRAutoHistory(context);
        }

        return instance;
    }

    /**
     * Inserts one history row from result. address and indoor_scene are stored as JSON text, or as
     * an empty string when absent, and a missing location leaves latitude and longitude NULL.
     * Failures to open or insert are printed, and the record is dropped.
     */
    public void addRecord(QDetectedResult result) {
        Location loc = result.getLocation();
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("category", Integer.valueOf(result.getCategory()));
                values.put("type", Integer.valueOf(result.getType()));
                values.put("status", Integer.valueOf(result.getStatus()));
                values.put("confidence", Integer.valueOf(result.getConfidence()));
                if(loc != null) {
                    values.put("longitude", Double.valueOf(loc.getLongitude()));
                    values.put("latitude", Double.valueOf(loc.getLatitude()));
                }

                values.put("address", result.getAddress() != null?result.getAddress().toJSON().toString():"");
                values.put("indoor_loc", result.getIndoorLocation());
                values.put("indoor_poi", result.getIndoorPOI());
                values.put("indoor_scene", result.getIndoorScene() != null?result.getIndoorScene().toJSON().toString():"");
                values.put("timestamp", Long.valueOf(result.getTime()));
                values.put("stepsnum", Long.valueOf(result.getStepsNum()));
                db.insert("srauto_history", (String)null, values);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Empties srauto_history but leaves favorite_place untouched.
     */
    public void delAllRecord() {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            db.delete("srauto_history", (String)null, (String[])null);
        }
    }

    /**
     * Deletes every row with exactly this timestamp, since timestamp is the only key this class
     * matches on.
     */
    public void delRecord(long timestamp) {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            try {
                String selection = "timestamp=" + timestamp;
                db.delete("srauto_history", selection, (String[])null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Afterwards, history queries fail inside their catch blocks and return empty or null results,
     * because the helper creates srauto_history only when the database file is first created.
     */
    public void dropHistoryTable() {
        SQLiteDatabase db = null;

        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            db.execSQL("DROP TABLE IF EXISTS srauto_history");
        }

    }

    /**
     * Sets the calendar to today's local midnight by clearing HOUR_OF_DAY, MINUTE, SECOND and
     * MILLISECOND, then moves it to 10:00. It reports whether any record of type 21 falls strictly
     * between those two times.
     */
    public boolean isUserAwakeToday() {
        Calendar cal = Calendar.getInstance();
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        long t0 = cal.getTimeInMillis();
        cal.set(11, 10);
        long t10 = cal.getTimeInMillis();
        String selection = "type=21";
        selection = selection + " AND timestamp>" + t0;
        selection = selection + " AND timestamp<" + t10;
        List results = this.queryHistory(selection, (String)null);
        return !results.isEmpty();
    }

    /**
     * Returns the cached favorites, re-extracting them first when the cache is empty or when more
     * than 57600000 ms (16 hours) separate now from lastQueryTime. Because lastQueryTime is first
     * set from the newest stored favorite's timestamp, staleness is measured from that place's
     * time rather than from the previous refresh.
     */
    public List<QFavoritePlace> queryFavoritePlaces() {
        List favs = this.loadFavoritePlaces();
        if(favs.size() > 0) {
            this.lastQueryTime = ((QFavoritePlace)favs.get(0)).getPlace().getTime();
        }

        long MIN_REFRESH_PERIOD = 57600000L;
        long now = System.currentTimeMillis();
        if(favs.isEmpty() || now - this.lastQueryTime > MIN_REFRESH_PERIOD) {
            this.refreshHistory();
            favs = this.loadFavoritePlaces();
            this.lastQueryTime = now;
        }

        return favs;
    }

    /**
     * Computes places from the last 30 days on demand, without reading or writing favorite_place.
     */
    public List<QDetectedResult> queryPlaces() {
        long EXTRACT_PERIOD = 2592000000L;
        long beforeTime = System.currentTimeMillis() - EXTRACT_PERIOD;
        List recentRecords = this.queryRecordsSince(beforeTime);
        List places = PlaceExtractor.extractPlaces(recentRecords);
        PlaceExtractor.normalizePlaces(places);
        return places;
    }

    /**
     * Both bounds are exclusive, and no sort order is given, so rows come back in SQLite's default
     * order.
     */
    public List<QDetectedResult> queryRecordsBetween(long t1, long t2) {
        String selection = "timestamp>" + t1;
        selection = selection + " AND timestamp<" + t2;
        return this.queryHistory(selection, (String)null);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Overwrites every row whose timestamp equals result's time with result's values; if no row
     * matches, nothing is inserted.
     */
    public void updateRecord(QDetectedResult result) {
        SQLiteDatabase db = null;
        try {
            db = this.dbHelper.getWritableDatabase();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if(db != null) {
            try {
                Location loc = result.getLocation();
                ContentValues values = new ContentValues();
                values.put("category", Integer.valueOf(result.getCategory()));
                values.put("type", Integer.valueOf(result.getType()));
                values.put("status", Integer.valueOf(result.getStatus()));
                values.put("confidence", Integer.valueOf(result.getConfidence()));
                if(loc != null) {
                    values.put("longitude", Double.valueOf(loc.getLongitude()));
                    values.put("latitude", Double.valueOf(loc.getLatitude()));
                }

                values.put("address", result.getAddress() != null?result.getAddress().toJSON().toString():"");
                values.put("indoor_loc", result.getIndoorLocation());
                values.put("indoor_poi", result.getIndoorPOI());
                values.put("indoor_scene", result.getIndoorScene() != null?result.getIndoorScene().toJSON().toString():"");
                values.put("timestamp", Long.valueOf(result.getTime()));
                values.put("stepsnum", Long.valueOf(result.getStepsNum()));
                db.update("srauto_history", values, "timestamp=" + result.getTime(), (String[])null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Owns history_sr.db at schema version 5. onCreate builds both tables in their current shape,
     * while onUpgrade adds the columns and the table that older versions lacked.
     */
    private class HistoryDbHelper extends SQLiteOpenHelper {
        public HistoryDbHelper(Context context) {
            super(context, "history_sr.db", (SQLiteDatabase.CursorFactory)null, 5);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE srauto_history (_id INTEGER PRIMARY KEY,category INTEGER,type INTEGER,status INTEGER,confidence INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,indoor_scene TEXT,timestamp INTEGER,stepsnum long)");
            db.execSQL("CREATE TABLE favorite_place (_id INTEGER PRIMARY KEY,type INTEGER,confidence INTEGER,status INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,stayed_time BLOB,timestamp INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each case brings an older schema to version 5 in one block: versions 1 and 2 gain
            // status, favorite_place, indoor_scene and stepsnum; version 3 gains indoor_scene and
            // stepsnum; version 4 gains only stepsnum. Exceptions are printed and swallowed, so
            // the helper still records version 5.
            switch(oldVersion) {
                case 1:
                case 2:
                    try {
                        this.addStatusColumn(db);
                        db.execSQL("CREATE TABLE favorite_place (_id INTEGER PRIMARY KEY,type INTEGER,confidence INTEGER,status INTEGER,longitude REAL,latitude REAL,address TEXT,indoor_loc TEXT,indoor_poi TEXT,stayed_time BLOB,timestamp INTEGER)");
                        this.addIndoorSceneColumn(db);
                        this.addStepsNumColumn(db);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        this.addIndoorSceneColumn(db);
                        this.addStepsNumColumn(db);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    break;
                case 4:
                    try {
                        this.addStepsNumColumn(db);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
            }
        }

        /**
         * A column added this way is NULL in existing rows.
         */
        public void addStatusColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE srauto_history ADD COLUMN status INTEGER");
        }

        public void addIndoorSceneColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE srauto_history ADD COLUMN indoor_scene TEXT");
        }

        public void addStepsNumColumn(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE srauto_history ADD COLUMN stepsnum long");
        }
    }
}

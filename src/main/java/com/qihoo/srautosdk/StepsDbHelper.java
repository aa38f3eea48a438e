/*
 * Stores daily step counts in StepsStore.db as rows keyed by a date string, allowing several rows
 * for one date. Reads collapse those rows to the largest count per date. One shared instance
 * serves all callers, and its save and query methods are synchronized.
 */
package com.qihoo.srautosdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StepsDbHelper extends SQLiteOpenHelper{
  /**
   * Produces zero-padded year_month_day keys, so string order matches date order in the TreeMap
   * below.
   */
  final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd"); 	

  public String formatDate(long time) {
    return dateFormat.format(new Date(time));
  }
  
  private static StepsDbHelper instance;
  /**
   * Lazy singleton; context arguments after the first call are ignored.
   */
  public static StepsDbHelper getInstance(Context context){
  	if (instance == null) {
  		instance = new StepsDbHelper(context, "StepsStore.db", null, 1);
  	}
  	return instance;
  }
  
  /**
   * Walks the cursor from its current position, keeps the highest steps_num seen for each date,
   * and returns one TodayStepData per date in ascending key order. Example: rows (d, 120) and (d,
   * 80) yield one entry with 120.
   */
  private List<TodayStepData> readStepRecords(Cursor cursor) {
    List<TodayStepData> result = new ArrayList<TodayStepData>();
    Map<String, Long> stepsMap = new TreeMap<String, Long>();
    while (cursor.moveToNext()) {
      String date = cursor.getString(cursor.getColumnIndex("steps_date"));
      long steps = cursor.getLong(cursor.getColumnIndex("steps_num"));
      //同一天有两次读取数据记录，取最高的一次作为有效的计步数据，因为计步数据是不会倒退的
      if(!stepsMap.containsKey(date) || stepsMap.get(date) < steps) {
        stepsMap.put(date, steps);
      }
    }
    
    for (String s : stepsMap.keySet()) {
      result.add(new TodayStepData(s, stepsMap.get(s)));
    }
    
    return result;
  }
  
  public synchronized List<TodayStepData> queryStepsByDate(String date) {
    SQLiteDatabase db = this.getReadableDatabase();
    // The exact-match filter means at most one entry comes back.
    Cursor cursor = db.rawQuery("SELECT * FROM TodayStepData WHERE steps_date = ?",new String[]{date});

    List<TodayStepData> results = readStepRecords(cursor);
    
    cursor.close();
    
    return results;
  }

  /**
   * Always inserts a new row rather than updating one, relying on readStepRecords to pick the
   * maximum for each date.
   */
  public synchronized void saveStepData(TodayStepData data) {
    ContentValues values = new ContentValues();
    values.put("steps_date", data.getDate());
    values.put("steps_num", data.getSteps());
    
    getWritableDatabase().insert("TodayStepData", null, values);
  }

  private StepsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
  }  

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE IF NOT EXISTS TodayStepData ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "steps_date TEXT, "
        + "steps_num long);");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int i, int i1) {
  }
}

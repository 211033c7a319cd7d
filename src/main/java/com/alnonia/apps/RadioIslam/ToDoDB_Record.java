package com.alnonia.apps.RadioIslam;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ToDoDB_Record extends SQLiteOpenHelper {
	
	  public static final String FIELD_id = "_id";
	  public static final String FIELD_TEXT = "todo_text";
	  public static final String FIELD_TEXT2 = "todo_text2";
	  public static final String FIELD_TEXT3 = "todo_text3";
	  public static final String FIELD_TEXT4 = "todo_text4";
	  public static final String FIELD_TEXT5 = "todo_text5";
	  public static final String FIELD_TEXT6 = "todo_text6";
	  public static final String FIELD_TEXT7 = "todo_text7";

	  private static final String DATABASE_NAME = "db_recored";
	  /**
	   * Any increase here runs onUpgrade, which discards the table and its rows.
	   */
	  private static final int DATABASE_VERSION = 1;

	  private static final String TABLE_NAME = "todo_table";

	  public ToDoDB_Record(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase db) {
	    // Called by the helper only when the database is created for the first time.
	    String sql = "CREATE TABLE " +
	                 TABLE_NAME + " (" + 
	                 FIELD_id + " INTEGER primary key autoincrement, " +
	                 FIELD_TEXT + " text, " +
	                 FIELD_TEXT2 + " text, " +
	                 FIELD_TEXT3 + " text, " +
	                 FIELD_TEXT4 + " text, " +
	                 FIELD_TEXT5 + " text, " +
	                 FIELD_TEXT6 + " text, " +
	                 FIELD_TEXT7 + " text" +
	                 ")";

	    db.execSQL(sql);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
	    db.execSQL(sql);
	    onCreate(db);
	  }
	  
	  // Returns Cursor
	  public Cursor select() {
	    // Every row, every column, highest _id first; closing the returned cursor is the caller's
	    // job.
	    SQLiteDatabase db = getReadableDatabase();

	    Cursor cursor =  db.query(
	                        TABLE_NAME, 
	                        null, 
			                null, 
			                null, 
			                null, 
			                null, 
	                        FIELD_id + " desc");

	    return cursor;
	  }
	  
	  // Returns long: inserted record ID
	  public long insert(
	      String text, 
	      String text2,
	      String text3,
	      String text4,
	      String text5,
	      String text6,
	      String text7
	      ) {
	    SQLiteDatabase db = getWritableDatabase();

	    // Each argument fills its matching column in order; a null argument becomes SQL NULL.
	    ContentValues cv = new ContentValues();
	    cv.put(FIELD_TEXT, text);
	    cv.put(FIELD_TEXT2, text2);
	    cv.put(FIELD_TEXT3, text3);
	    cv.put(FIELD_TEXT4, text4);
	    cv.put(FIELD_TEXT5, text5);
	    cv.put(FIELD_TEXT6, text6);
	    cv.put(FIELD_TEXT7, text7);
	    // The result is the inserted row's _id, or -1 if SQLite refuses the row.
	    long row = db.insert(
	        TABLE_NAME, 
	        null, 
	        cv);
	    return row;
	  }
	  
	  public void delete(int id) {
	    SQLiteDatabase db = getWritableDatabase();

	    // The id is passed as a bound argument; when no row has that id, nothing is deleted.
	    String where = FIELD_id + " = ?";

	    String[] whereValue = 
	      {Integer.toString(id)};

	    db.delete(TABLE_NAME, where, whereValue);
	  }

	  @Override
	  public synchronized void close() {
	    // Delegates straight to the helper, closing the database if it is open.
	    super.close();
	  }

	}

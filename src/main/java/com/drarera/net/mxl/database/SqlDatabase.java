package com.drarera.net.mxl.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

/**
 * Constructing this opens and closes the database once. That makes SQLiteOpenHelper run onCreate
 * or onUpgrade on the shared file.
 */
public class SqlDatabase {
	private SqlOpenHelper mDbHelper;
	private SQLiteDatabase mDatabase;
	
	/**
	 * Constructs a new object with given context, using the default
	 * ErrorHandler from SQLiteDatabase library
	 * @param context, context of the application
	 */
	public SqlDatabase(Context context){
		mDbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION);
		open();
		close();
	}
	
	/**
	 * Constructs a new object with given context and customized DatabaseErrorHandler
	 * @param context, context of the application
	 * @param errorHandler, customized error handler
	 */
	public SqlDatabase(Context context, DatabaseErrorHandler errorHandler) {
		mDbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION, errorHandler);
		open();
		close();
	}
	
	/**
	 * Opens (or creates if not existed) writable database
	 */
	private void open() {
		if(mDbHelper != null) {
			try {
				// Exceptions are dropped, so a failed create or upgrade is not reported to the
				// caller.
				mDatabase = mDbHelper.getWritableDatabase();
			} catch (Exception e) { }
		}
	}
	
	/**
	 * Closes database and DBHelper
	 */
	private void close() {
		if(mDatabase != null) {
			mDatabase.close();
			mDatabase = null;
		}
		
		if(mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}
}

package com.drarera.net.mxl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarera.net.mxl.appmenu.radio.RadioStation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Keeps recently played stations, one row per StationID, each stamped with the time it was last
 * inserted.
 */
public class RecentRadioStationsDatabase {
	private SqlOpenHelper mDbHelper;
	private SQLiteDatabase mDatabase;
	
	/**
	 * Constructs a new object with given context. This constructor will not add
	 * any customizable DatabaseErrorHandler in it, it will only use the default
	 * ErrorHandler from SQLiteDatabase library
	 * @param context, context of the application
	 */
	public RecentRadioStationsDatabase(Context context){
		mDbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION);
	}
	
	/**
	 * Constructs a new object with given context and custom DatabaseErrorHandler
	 * @param context, context of the application
	 * @param errorHandler, customized error handler
	 */
	public RecentRadioStationsDatabase(Context context, DatabaseErrorHandler errorHandler) {
		mDbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION, errorHandler);
	}
	
	/**
	 * Opens (or creates if not existed) writable database
	 */
	private void open() {
		if(mDbHelper != null) {
			try {
				// Exceptions are dropped here. Callers detect failure by mDatabase still being
				// null.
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
		}
	}
	
	/**
	 * Inserts data to database from RadioStation object.
	 * @param station, the RadioStation that will be inserted into database as
	 * a Recent Radio Station
	 * @return the row ID of the last row inserted if it's successfully inserted in the table. 
	 * Otherwise, returns -1 due to an error
	 */
	public long insertToRecentRadioStations(RadioStation station){
		long result = -1;
		if(station != null) {
			open();
			if(mDatabase != null) {
				ContentValues values = new ContentValues();
				values.put("StationID", station.getId());
				values.put("StationName", station.getNameOrigin());
				values.put("Frequency", station.getFrequency());
				values.put("Slogan", station.getSloganOrigin());
				values.put("City", station.getCity());
				values.put("CountryCode", station.getCountryCode());
				values.put("CountryName", station.getCountryName());
				values.put("StudioNumber", station.getStudioNumber());
				values.put("Email", station.getEmail());
				values.put("LogoUrl", station.getLogoUrl());
				values.put("Streams", station.getStreams());
				// This zero-padded, largest-unit-first pattern sorts as text in time order, which
				// the DESC query below relies on.
				values.put("LastModifiedTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
				// On a StationID conflict, the old row is replaced by one with a fresh timestamp,
				// so playing a station again moves it to the top.
				result = mDatabase.insertWithOnConflict(SqlOpenHelper.TABLE_RECENT_RADIO_STATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				close();
			}
		}
		return result;
	}
	
	/**
	 * Deletes any station that matches the station's ID from database
	 * @param station, the station that will be deleted from database
	 * @return true if successfully executed the delete sql query, else otherwise
	 */
	public boolean deleteFromRecentList(RadioStation station){
		if(station != null) {
			open();
			if(mDatabase != null) {
				try {
					// Returns true even when no row matched, because execSQL does not report
					// affected rows.
					mDatabase.execSQL("DELETE FROM recentradiostations WHERE StationID = ?", new Object[]{station.getId()});
					return true;
				} catch(SQLException sql) {
					
				} finally {
					close();
				}
			}
		}
		return false;
	}
	
	/**
	 * Retrieves most recent played media from last to first from local database 
	 * @return list of most recent played media (in the form of RadioStation objects)
	 */
	public ArrayList<RadioStation> getRecentRadioStations() {
		ArrayList<RadioStation> list = new ArrayList<RadioStation>();
		open();
		if(mDatabase != null) {
			// Newest first. An empty table or a failed open gives an empty list.
			Cursor cursor = mDatabase.rawQuery("SELECT * FROM recentradiostations ORDER BY LastModifiedTime DESC", null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						try {
							JSONObject station = new JSONObject("{\"id\":\"\",\"name\":\"\"}");
							station.put("id", cursor.getString(1));
							station.put("name", cursor.getString(2));
							station.put("frequency", cursor.getString(3));
							station.put("slogan", cursor.getString(4));
							station.put("city", cursor.getString(5));
							station.put("country_code", cursor.getString(6));
							station.put("country", cursor.getString(7));
							station.put("call_in_number", cursor.getString(8));
							station.put("email", cursor.getString(9));
							station.put("logo_url", cursor.getString(10));
							// Column 11 is Streams. Column 12, LastModifiedTime, is used only for
							// ordering and is not read.
							JSONObject streams = new JSONObject(cursor.getString(11));
							station.put("streams", streams);
							list.add(new RadioStation(station));
						}catch (Exception jEx) {
							
						}
					}
				}
				cursor.close();
			}
			close();
		}
		return list;
	}
}

package com.drarera.net.mxl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.drarera.net.mxl.appmenu.radio.RadioStation;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Class provides interface to communicate between this application and SQLDatabase.
 * This class manages the SQLDatabase for Favorite Radio Stations and include some
 * basic operations to work with database. 
 * 
 */
public class FavoriteRadioStationsDatabase {
	/**
	 * Each public method opens the database, does its work and closes it again. No connection is
	 * held between calls.
	 */
	private SqlOpenHelper mDbHelper;
	private SQLiteDatabase mDatabase;
	
	/**
	 * Constructs a new object with given context. This constructor will not add
	 * any customizable DatabaseErrorHandler in it, it will only use the default
	 * ErrorHandler from SQLiteDatabase library
	 * @param context, context of the application
	 */
	public FavoriteRadioStationsDatabase(Context context){
		mDbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION);
	}
	
	/**
	 * Constructs a new object with given context and custom DatabaseErrorHandler
	 * @param context, context of the application
	 * @param errorHandler, customized error handler
	 */
	public FavoriteRadioStationsDatabase(Context context, DatabaseErrorHandler errorHandler) {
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
		// The database is closed before the helper that opened it.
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
	 * a Favorite Radio Station
	 * @return the row ID of the last row inserted if it's successfully inserted in the table. 
	 * Otherwise, returns -1 due to an error
	 */
	public long insertToFavoriteRadioStations(RadioStation station){
		// -1 matches the error return of insertWithOnConflict. It is also returned for a null
		// station or a database that did not open.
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
				// StationID is UNIQUE. With CONFLICT_REPLACE, adding an existing station replaces
				// its row, so each station is stored once.
				result = mDatabase.insertWithOnConflict(SqlOpenHelper.TABLE_FAVORITE_RADIO_STATIONS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
				close();
			}
		}
		return result;
	}
	
	/**
	 * Checks if selected station ID is on Favorite list or not
	 * @param station, the RadioStation object that will be checked
	 * @return true if on list, else otherwise
	 */
	public boolean isOnFavoriteList(RadioStation station){
		boolean result = false;
		if(station != null) {
			open();
			if(mDatabase != null) {
				// StationID, column number 1
				Cursor cursor = mDatabase.rawQuery("SELECT * FROM favoriteradiostations WHERE StationID = ?", new String[]{station.getId()});
				if(cursor != null) {
					if(cursor.getCount() > 0) {
						if(cursor.moveToFirst()){
							result = (cursor.getString(1).equals(station.getId()));
						}
					}
					cursor.close();
				}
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
	public boolean deleteFromFavoriteList(RadioStation station){
		if(station != null) {
			open();
			if(mDatabase != null) {
				try {
					// Returns true even when no row matched, because execSQL does not report how
					// many rows it deleted.
					mDatabase.execSQL("DELETE FROM favoriteradiostations WHERE StationID = ?", new Object[]{station.getId()});
					return true;
				} catch(SQLException sql) {
					
				} finally {
					// Runs both after the return above and after a caught SQLException.
					close();
				}
			}
		}
		return false;
	}
	
	/**
	 * Retrieves all Favorite Radio Stations from local database, ordered based
	 * on their alphabetical station names
	 * @return list of all Favorite Radio Stations (in the form of RadioStation objects)
	 */
	public ArrayList<RadioStation> getFavoriteRadioStations() {
		ArrayList<RadioStation> list = new ArrayList<RadioStation>();
		open();
		if(mDatabase != null) {
			// An empty table or a failed open gives an empty list, never null.
			Cursor cursor = mDatabase.rawQuery("SELECT * FROM favoriteradiostations ORDER BY StationName ASC", null);
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
						try {
							// Starts with id and name present; the puts below overwrite both.
							JSONObject station = new JSONObject("{\"id\":\"\",\"name\":\"\"}");
							// Column 0 is _id, so station fields start at index 1 in table order.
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
							// Streams holds JSON object text. A row whose text fails to parse, or
							// whose RadioStation constructor throws, is skipped and the loop
							// continues.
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

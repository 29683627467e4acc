package com.drarera.net.mxl.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class provides interface to communicate between this application and SQLDatabase.
 * This class manages the SQLDatabase for Default Radio Station and include some
 * basic operations to work with database.
 * 
 */
public class DefaultRadioStationDatabase {
	private SqlOpenHelper dbHelper;
	private SQLiteDatabase database;
	
	/**
	 * Constructs a new database interface
	 * @param context, context of the application
	 */
	public DefaultRadioStationDatabase(Context context){
		// Uses the same DATABASE_NAME and DATABASE_VERSION as the other wrappers, so every wrapper
		// works on one shared file.
		dbHelper = new SqlOpenHelper(context, SqlOpenHelper.DATABASE_NAME, null, SqlOpenHelper.DATABASE_VERSION);
	}
	
	/**
	 * Opens (or creates if not existed) writable database
	 */
	public void open(){
		try{
			database = dbHelper.getWritableDatabase();
		}catch(SQLException sql){
			// Unlike the other wrappers, failure is thrown rather than swallowed. Only the
			// original exception's toString text goes into the new one.
			throw new SQLException(sql.toString());
		}
	}
	
	/**
	 * Closing the helper also closes the database it handed out.
	 */
	public void close(){
		dbHelper.close();
	}
	
	/**
	 * Checks if selected station ID is default or not
	 * @param stationID, the station id to be checked
	 * @return true if default, else otherwise
	 */
	public boolean isDefault(String stationID){
		boolean result = false;
		// open() must have run first, because database is assigned only there.
		Cursor cur = database.rawQuery("SELECT * FROM defaultradiostation WHERE StationID = ?", new String[]{stationID});
		if(cur != null){
			if(cur.moveToFirst()){
				result = (cur.getString(1).equals(stationID));
			}
		}
		cur.close();
		return result;
	}
	
	/**
	 * Deletes any station that matches the stationID from database
	 * @param stationID, the id of station that will be deleted from database
	 * @return true if successfully executed the delete sql query, else otherwise
	 */
	public boolean deleteDefault(String stationID){
		try{
			database.execSQL("DELETE FROM defaultradiostation WHERE StationID = ?", new Object[]{stationID});
			return true;
		}catch(SQLException sql){
			return false;
		}
	}
	
	/**
	 * Inserts data to database from JSONObject. If no data found, the method
	 * will perform INSERT query, otherwise, it will DELETE the existing data first,
	 * then it will do INSERT query.
	 * Also this method meant to set only one default station. No more than 1
	 * will be stored on the database.
	 * @param data, the JSON data that will be inserted into database, the data
	 * are mainly about Default Radio Station
	 * @return true if successfully stored the data to database, else otherwise
	 */
	public boolean setAsDefaultStation(JSONObject data){
		boolean result = false;
		if(data != null){
		// COUNT(*) always returns exactly one row, so moveToFirst lands on the count.
		Cursor current = database.rawQuery("SELECT COUNT(*) FROM defaultradiostation", null);
		if(current != null){
			current.moveToFirst();
			ContentValues values = new ContentValues();
			try {
				// If "radio_station" is missing, the table is left untouched and false is
				// returned. A missing field key throws JSONException before any write, which also
				// leaves the table unchanged.
				JSONObject radioData = data.optJSONObject("radio_station");
				if(radioData != null){
					values.put("StationID", radioData.getString("id"));
					values.put("StationName", radioData.getString("name"));
					values.put("Frequency", radioData.getString("frequency"));
					values.put("Slogan", radioData.getString("slogan"));
					values.put("City", radioData.getString("city"));
					values.put("CountryCode", radioData.getString("country_code"));
					values.put("CountryName", radioData.getString("country"));
					values.put("StudioNumber", radioData.getString("call_in_number"));
					values.put("Email", radioData.getString("email"));
					values.put("LogoUrl", radioData.getString("logo_url"));
					values.put("Streams", radioData.getString("streams"));
					// The table is emptied before a non-first insert, so it never holds more than
					// one default station.
					if(current.getInt(0) == 0){
						database.insertWithOnConflict(SqlOpenHelper.TABLE_DEFAULT_RADIO_STATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}else{
						database.delete(SqlOpenHelper.TABLE_DEFAULT_RADIO_STATION, null, null);
						database.insertWithOnConflict(SqlOpenHelper.TABLE_DEFAULT_RADIO_STATION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
					}
					result = true;
				}
			} catch (JSONException e) {
				current.close();
			}
		}
		current.close();
		}
		
		return result;
	}
	
	/**
	 * Gets the default station that has been stored on database. If no default station
	 * data found, the method will return null
	 * @return valid Default Radio Station data in the form of JSONObject if found, else otherwise
	 */
	public JSONObject getDefaultStation(){
		JSONObject result = null;
		Cursor cursor = database.rawQuery("SELECT * FROM defaultradiostation", null);
		if(cursor != null){
			// A row whose first column reads 0 counts as no default, and null is returned.
			if(cursor.moveToFirst() && cursor.getInt(0) != 0){
				try {
					// Rebuilds the radio_station shape that setAsDefaultStation accepts, reading
					// columns 1 to 11 by position; column 0 is _id.
					String newObj = "{\"radio_station\":{\"id\":\"" + cursor.getString(1) 
							+ "\",\"name\":\"" + cursor.getString(2)
							+ "\",\"frequency\":\"" + cursor.getString(3)
							+ "\",\"slogan\":\"" + cursor.getString(4)
							+ "\",\"city\":\"" + cursor.getString(5)
							+ "\",\"country_code\":\"" + cursor.getString(6)
							+ "\",\"country\":\"" + cursor.getString(7)
							+ "\",\"call_in_number\":\""+ cursor.getString(8) 
							+ "\",\"email\":\"" + cursor.getString(9)
							+ "\",\"logo_url\":\"" + cursor.getString(10)
							+ "\",\"streams\":" + cursor.getString(11)
							+"}}";
					result = new JSONObject(newObj);
				} catch (JSONException e) {
					cursor.close();
				}
			}
		}
		cursor.close();
		return result;
	}
}

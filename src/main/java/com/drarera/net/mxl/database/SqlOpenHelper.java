/*
 * Defines the schema and lifecycle of one SQLite file holding three radio-station tables: default,
 * favorites and recents. SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when
 * the stored version is below DATABASE_VERSION. The upgrade drops six legacy tables and then
 * reruns the same creation step. Every CREATE statement uses IF NOT EXISTS, so creation can run
 * again over existing tables without losing their rows.
 */
package com.drarera.net.mxl.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Class used to create local database for this application. It owns the creation
 * and management of the database structure.
 * 
 */
public class SqlOpenHelper extends SQLiteOpenHelper {
	/**
	 * Declared as INTEGER PRIMARY KEY below, so SQLite fills it from the rowid when an insert
	 * leaves it out.
	 */
	public static final String COLUMN_ID = "_id";
	
	/**
	 * No CREATE statement here builds these tables; they are named only so onUpgrade can drop
	 * them.
	 */
	public static final String TABLE_COUNTRIES = "country";
	public static final String TABLE_CITIES = "city";
	public static final String TABLE_LANGUAGE = "countrylanguage";
	
	/**
	 * Older names of the station tables; onUpgrade drops them without copying their rows into the
	 * new tables.
	 */
	public static final String TABLE_DEFAULT_RADIO_STATION_OLD = "defaultstation";
	public static final String TABLE_FAVORITE_RADIO_STATIONS_OLD = "radiofavorites";
	public static final String TABLE_RECENT_RADIO_STATIONS_OLD = "radiorecents";
	
	public static final String TABLE_DEFAULT_RADIO_STATION = "defaultradiostation";
	/**
	 * StationID is UNIQUE, so an insert with CONFLICT_REPLACE that repeats a StationID replaces
	 * that row instead of adding a second one. Column order matters, because the readers in this
	 * package index rows by position: StationID is at 1 and Streams is at 11.
	 */
	private static final String TABLE_DEFAULT_RADIO_STATION_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_DEFAULT_RADIO_STATION+" (" +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			"StationID INT(11) NOT NULL UNIQUE, " +
			"StationName VARCHAR(100) NOT NULL, " +
			"Frequency VARCHAR(100) NULL, " +
			"Slogan VARCHAR(100) NULL, " +
			"City VARCHAR(100) NOT NULL, " +
			"CountryCode CHAR(2) NOT NULL, " +
			"CountryName VARCHAR(100) NOT NULL, " +
			"StudioNumber VARCHAR(100) NULL, " +
			"Email VARCHAR(100) NULL, " +
			"LogoUrl VARCHAR(255) NOT NULL, " +
			"Streams VARCHAR(255) NOT NULL);";
	
	public static final String TABLE_FAVORITE_RADIO_STATIONS = "favoriteradiostations";
	/**
	 * Same columns and constraints as the default table, so a replace on a repeated StationID
	 * keeps one favorite row per station.
	 */
	private static final String TABLE_FAVORITE_RADIO_STATIONS_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_FAVORITE_RADIO_STATIONS+" (" +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			"StationID INT(11) NOT NULL UNIQUE, " +
			"StationName VARCHAR(100) NOT NULL, " +
			"Frequency VARCHAR(100) NULL, " +
			"Slogan VARCHAR(100) NULL, " +
			"City VARCHAR(100) NOT NULL, " +
			"CountryCode CHAR(2) NOT NULL, " +
			"CountryName VARCHAR(100) NOT NULL, " +
			"StudioNumber VARCHAR(100) NULL, " +
			"Email VARCHAR(100) NULL, " +
			"LogoUrl VARCHAR(255) NOT NULL, " +
			"Streams VARCHAR(255) NOT NULL);";
	
	public static final String TABLE_RECENT_RADIO_STATIONS = "recentradiostations";
	/**
	 * Adds LastModifiedTime at index 12. Values written as yyyy-MM-dd HH:mm:ss sort in time order
	 * as plain text, and the recents query relies on that for ORDER BY DESC.
	 */
	private static final String TABLE_RECENT_RADIO_STATIONS_CREATE = "CREATE TABLE IF NOT EXISTS "+TABLE_RECENT_RADIO_STATIONS+" (" +
			COLUMN_ID + " INTEGER PRIMARY KEY, " +
			"StationID INT(11) NOT NULL UNIQUE, " +
			"StationName VARCHAR(100) NOT NULL, " +
			"Frequency VARCHAR(100) NULL, " +
			"Slogan VARCHAR(100) NULL, " +
			"City VARCHAR(100) NOT NULL, " +
			"CountryCode CHAR(2) NOT NULL, " +
			"CountryName VARCHAR(100) NOT NULL, " +
			"StudioNumber VARCHAR(100) NULL, " +
			"Email VARCHAR(100) NULL, " +
			"LogoUrl VARCHAR(255) NOT NULL, " +
			"Streams VARCHAR(255) NOT NULL, " + 
			"LastModifiedTime TEXT NOT NULL);";
	
	//database
	public static final int DATABASE_VERSION = 5;
	
	/**
	 * Every helper built in this package gets this name, so all three station tables share one
	 * file.
	 */
	public static final String DATABASE_NAME = "mxlbasic.db";
	
	/**
	 * Constructs a new objects with given context. This constructor will not add
	 * any customizable DatabaseErrorHandler in it, it will only use the default
	 * ErrorHandler from SQLiteDatabase library
	 * @param context, context of the application
	 */
	public SqlOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// Nothing is opened here; the file is created or opened on the first getWritableDatabase
		// or getReadableDatabase call.
		super(context, name, factory, version);
	}
	
	/**
	 * Constructs a new object with given context and customized DatabaseErrorHandler
	 * @param context, context of the application
	 */
	@TargetApi(11)
	public SqlOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		// This super constructor exists from API level 11, which matches @TargetApi. The platform
		// invokes errorHandler when it detects corruption.
		super(context, name, factory, version, errorHandler);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs for a new file and again from onUpgrade; IF NOT EXISTS keeps the second run from
		// failing on existing tables.
		db.execSQL(TABLE_DEFAULT_RADIO_STATION_CREATE);
		db.execSQL(TABLE_FAVORITE_RADIO_STATIONS_CREATE);
		db.execSQL(TABLE_RECENT_RADIO_STATIONS_CREATE);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The helper calls onUpgrade only when the stored version is lower, so this check passes
		// on each such call.
		if(newVersion > oldVersion) {
			// A SQLException skips the remaining steps and is swallowed, so the helper still
			// records the new version.
			try {
				// IF EXISTS lets each drop run on files where that table was never created.
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_CITIES);
		        db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUNTRIES);
		        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LANGUAGE);
		        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEFAULT_RADIO_STATION_OLD);
		        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_RADIO_STATIONS_OLD);
		        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT_RADIO_STATIONS_OLD);
		        // Tables that already exist keep their old definition and rows, so a column change
		        // to them would not be applied here.
		        onCreate(db);
			} catch(SQLException sql) {
				
			}
		}
	}
	
	/**
	 * Checks only that the file exists on disk; getDatabasePath builds the path without opening
	 * anything, so onCreate is not triggered.
	 */
	public static boolean dbExist(ContextWrapper controller, String database){
		File dataBase = controller.getDatabasePath(database);
		return dataBase.exists();	}
}

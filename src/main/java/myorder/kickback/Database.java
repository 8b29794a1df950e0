/*
 * SQLite storage with one shared instance, holding a single user configuration row and cached
 * per-venue data. The constructor builds both create statements, then opens the writable database,
 * which runs onCreate on first use. It then calls LoadConfigs to copy the config row into
 * SharedData's static fields. UpdateConfigData and InsertConfigInitialData write those same fields
 * back. Venue rows are keyed by venue_id and move to and from DBVenueData through two mapping
 * helpers. Most methods log and swallow exceptions, returning null, false or -1 instead.
 */
package myorder.kickback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import myorder.kickback.data.DBVenueData;
import myorder.kickback.data.SharedData;

public class Database extends SQLiteOpenHelper {
	private final String TAG = "Database";
	/**
	 * Shared instance, set by GetDatabase and cleared by CloseDatabase.
	 */
	private static Database msDatabase = null;
	
	private final String CONFIG_TABLE					= "MyConfig";
	private final String CONFIG_COLUMN_ID 				= "id";
	private final String CONFIG_COLUMN_CUSTOMER_ID 		= "customer_id";
	private final String CONFIG_COLUMN_PHONE			= "phone";
	private final String CONFIG_COLUMN_FULLNAME			= "fullName";
	private final String CONFIG_COLUMN_PIN 	    	   	= "pin";
	private final String CONFIG_COLUMN_BIRTHDAY         = "birthday";
	private final String CONFIG_COLUMN_URL_ABOUT 		= "url_about";
	private final String CONFIG_COLUMN_URL_SUPPORT 		= "url_support";
	private final String CONFIG_COLUMN_URL_VENUE_LOCATIONS = "url_venue_locations";
	private final String CONFIG_TABLE_CREATE;

	private final String VENUE_TABLE					= "Venue";
	private final String VENUE_COLUMN_ID				= "venue_id";
	private final String VENUE_COLUMN_MENU_REVISION		= "menu_revision";
	private final String VENUE_COLUMN_LOCATION_REVISION	= "location_revision";
	private final String VENUE_COLUMN_MENU_ITEM_PLIST	= "menu_item";
	private final String VENUE_COLUMN_POPULAR_ITEM_PLIST= "popular_item";
	private final String VENUE_COLUMN_MORE_ITEM_PLIST	= "more_item";
	private final String VENUE_COLUMN_SPECIAL_ITEM_PLIST= "special_item";
	private final String VENUE_COLUMN_LOCATION_PLIST	= "location";
	private final String VENUE_TABLE_CREATE;
	
	/**
	 * The config table is meant to hold one row with this id. Insert, update and load all target
	 * id 1.
	 */
	private final int  CONFIG_ID						= 1;
	
	private SQLiteDatabase mSQLiteDatabase;
	public boolean mIsUpgraded = false;
	
	public Database(Context context) {
		// The name and version come from string resources. The version is parsed with
		// Integer.parseInt, so a non-numeric resource throws NumberFormatException here.
		super(context, context.getResources().getString(R.string.database_name), null, Integer.parseInt(context.getResources().getString(R.string.database_version)));
		// The config columns in this statement must match the keys used in the ContentValues and
		// cursor reads below.
		CONFIG_TABLE_CREATE = "create table " + CONFIG_TABLE + "(" +
				CONFIG_COLUMN_ID 				+ " integer primary key autoincrement, " +
				CONFIG_COLUMN_CUSTOMER_ID 		+ " integer," +
				CONFIG_COLUMN_PHONE				+ " varchar(20), "		+
				CONFIG_COLUMN_FULLNAME			+ " varchar(100),"+
				CONFIG_COLUMN_BIRTHDAY			+ " int," +
				CONFIG_COLUMN_URL_ABOUT			+ " varchar(50),"+
				CONFIG_COLUMN_URL_SUPPORT		+ " varchar(50),"+
				CONFIG_COLUMN_URL_VENUE_LOCATIONS + " varchar(50),"+
				CONFIG_COLUMN_PIN				+ " char(4)  );"; 
		
		// venue_id is the primary key without autoincrement, so callers supply the id, and
		// inserting an existing id fails.
		VENUE_TABLE_CREATE = "create table " + VENUE_TABLE + "(" +
				VENUE_COLUMN_ID 				+ " integer primary key, " +
				VENUE_COLUMN_MENU_REVISION 		+ " integer," +
				VENUE_COLUMN_LOCATION_REVISION 	+ " integer," +
				VENUE_COLUMN_MENU_ITEM_PLIST	+ " BLOB, " +
				VENUE_COLUMN_POPULAR_ITEM_PLIST	+ " BLOB,"+
				VENUE_COLUMN_MORE_ITEM_PLIST	+ " BLOB,"+
				VENUE_COLUMN_SPECIAL_ITEM_PLIST + " BLOB,"+
				VENUE_COLUMN_LOCATION_PLIST		+ " BLOB  );";
		
		// Must come after both create strings are assigned, because on first open
		// getWritableDatabase calls onCreate, which executes them.
		mSQLiteDatabase = this.getWritableDatabase();
		//read data
		LoadConfigs();
	}
	
	public static Database GetDatabase(Context con) {
		// Later calls return the existing instance and ignore con.
		if (msDatabase != null)
			return msDatabase;
		
		msDatabase = new Database(con);
		// When mIsUpgraded is set after construction, the flag is cleared and the instance is
		// closed and built again.
		if (msDatabase.mIsUpgraded) {
			Log.d("Database", "Upgraded happened. Reopen database");
			msDatabase.mIsUpgraded = false;
			
			// Also sets msDatabase to null before the replacement is built.
			CloseDatabase();
			
			msDatabase = new Database(con);
		}
		return msDatabase;
	}
	
	public static void CloseDatabase() {
		if (msDatabase != null) {
			msDatabase.close();
			msDatabase = null;
		}
	}

	public void onCreate(SQLiteDatabase db) {
		// mSQLiteDatabase is not yet assigned while getWritableDatabase is still running, so it is
		// set here for InsertConfigInitialData to use.
		mSQLiteDatabase = db;
		try {
			// Each table is created in its own try, so a failure on one does not skip the other.
			// The config row is seeded from whatever SharedData holds at this moment.
			db.execSQL(CONFIG_TABLE_CREATE);
			InsertConfigInitialData();
			Log.d(TAG, "onCreate Success create CONFIG_TABLE_CREATE");
		}catch (Exception e) {
			e.printStackTrace();
		}

		try {
			db.execSQL(VENUE_TABLE_CREATE);
			Log.d(TAG, "onCreate Success create VENUE_TABLE_CREATE");
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so a version bump leaves existing tables unchanged.
		Log.d(TAG, "onUpgrade " + oldVersion + " to " + newVersion);
	}

	//INSERT OPERATION
	public int InsertConfigInitialData() {
		Log.d(TAG, "InsertConfigInitialData");
		try {
			ContentValues resourceTable = new ContentValues();
			// Sets id 1 explicitly even though the column autoincrements, so this row is the one
			// that LoadConfigs and UpdateConfigData select. customer_id stores msHasRegister.
			resourceTable.put(CONFIG_COLUMN_ID, CONFIG_ID);
			resourceTable.put(CONFIG_COLUMN_CUSTOMER_ID, SharedData.msHasRegister);
			resourceTable.put(CONFIG_COLUMN_PHONE, SharedData.msPhoneNumber);
			resourceTable.put(CONFIG_COLUMN_FULLNAME, SharedData.msFullName);
			resourceTable.put(CONFIG_COLUMN_PIN, SharedData.msPIN);
			resourceTable.put(CONFIG_COLUMN_BIRTHDAY, SharedData.msBirthday);
			resourceTable.put(CONFIG_COLUMN_URL_VENUE_LOCATIONS, SharedData.msUrlVenueLocations);
			resourceTable.put(CONFIG_COLUMN_URL_ABOUT, SharedData.msUrlAbout);
			resourceTable.put(CONFIG_COLUMN_URL_SUPPORT, SharedData.msUrlSupport);
			
			// SQLiteDatabase.insert returns -1 on failure. The long row id is narrowed to int.
			int resourceId = (int)mSQLiteDatabase.insert(CONFIG_TABLE, null, resourceTable);
			if (resourceId >= 0)
				return resourceId;
		}
		catch (Exception e) {
			Log.d(TAG, "InsertConfigInitialData failed : " + e.toString());
			e.printStackTrace();
		}
		return -1;
	}

	//UPDATE OPERATION
	public boolean UpdateConfigData() {
		Log.d(TAG, "UpdateConfigData");
		try {
			// Built by concatenation, giving "id=1".
			String condition = CONFIG_COLUMN_ID + "=" + CONFIG_ID;
			ContentValues resourceTable = new ContentValues();
			
			resourceTable.put(CONFIG_COLUMN_ID, CONFIG_ID);
			resourceTable.put(CONFIG_COLUMN_CUSTOMER_ID, SharedData.msHasRegister);
			resourceTable.put(CONFIG_COLUMN_PHONE, SharedData.msPhoneNumber);
			resourceTable.put(CONFIG_COLUMN_FULLNAME, SharedData.msFullName);
			resourceTable.put(CONFIG_COLUMN_PIN, SharedData.msPIN);
			resourceTable.put(CONFIG_COLUMN_BIRTHDAY, SharedData.msBirthday);
			resourceTable.put(CONFIG_COLUMN_URL_VENUE_LOCATIONS, SharedData.msUrlVenueLocations);
			resourceTable.put(CONFIG_COLUMN_URL_ABOUT, SharedData.msUrlAbout);
			resourceTable.put(CONFIG_COLUMN_URL_SUPPORT, SharedData.msUrlSupport);

			// update returns the number of rows changed. Zero means the config row is missing, for
			// example because the seed insert failed.
			int totalUpdated = mSQLiteDatabase.update(CONFIG_TABLE, resourceTable, condition, null);
			if(totalUpdated > 0)
				return true;
			Log.d(TAG, "UpdateConfigData failed, no records updated");
		}
		catch(Exception e) {
			Log.d(TAG, "UpdateConfigData failed : " + e.toString());
		}
		return false;
	}

	public void LoadConfigs() {
		Log.d(TAG, "LoadConfigs");
		String condition = CONFIG_COLUMN_ID + "=" + CONFIG_ID;
		Cursor cursor = null;
		try {
			cursor = mSQLiteDatabase.query(CONFIG_TABLE, null, condition, null, null, null, null);
			// With no matching row, SharedData keeps its current values. The cursor is closed in
			// finally on every path.
			if(cursor != null && cursor.moveToFirst()) {
				SharedData.msHasRegister = cursor.getInt(cursor.getColumnIndex(CONFIG_COLUMN_CUSTOMER_ID));
				SharedData.msFullName = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_FULLNAME));
				SharedData.msPhoneNumber = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_PHONE));
				SharedData.msPIN = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_PIN));
				SharedData.msBirthday = cursor.getInt(cursor.getColumnIndex(CONFIG_COLUMN_BIRTHDAY));
				SharedData.msUrlVenueLocations = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_URL_VENUE_LOCATIONS));
				SharedData.msUrlAbout = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_URL_ABOUT));
				SharedData.msUrlSupport = cursor.getString(cursor.getColumnIndex(CONFIG_COLUMN_URL_SUPPORT));
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.d(TAG, "LoadConfigs failed : " + e.getMessage());
		}
		finally {
			if(cursor != null)
				cursor.close();
		}
	}

	//----------------------------------
	//		Venue Data
	//----------------------------------
	private ContentValues getVenueContentValues(DBVenueData set) {
		
		ContentValues resourceTable = new ContentValues();
		// Blob fields are stored as byte arrays. The revision numbers go into integer columns.
		resourceTable.put(VENUE_COLUMN_ID,					set.mVenueId);
		resourceTable.put(VENUE_COLUMN_MENU_REVISION,		set.mMenuRevision);
		resourceTable.put(VENUE_COLUMN_LOCATION_REVISION,	set.mLocationRevision);
		resourceTable.put(VENUE_COLUMN_MENU_ITEM_PLIST,		set.mMenuItem);
		resourceTable.put(VENUE_COLUMN_POPULAR_ITEM_PLIST,	set.mPopularItem);
		resourceTable.put(VENUE_COLUMN_MORE_ITEM_PLIST,		set.mMoreItem);
		resourceTable.put(VENUE_COLUMN_SPECIAL_ITEM_PLIST,	set.mSpecialItem);
		resourceTable.put(VENUE_COLUMN_LOCATION_PLIST,		set.mLocation);
		return resourceTable;
	}
	
	private DBVenueData getVenueDataFromCursor(Cursor cursor) {
		DBVenueData newItem = new DBVenueData();
		// Columns are looked up by name, and the query selects all columns, so column order in the
		// table does not matter.
		newItem.mVenueId			= cursor.getInt(cursor.getColumnIndex(VENUE_COLUMN_ID));
		newItem.mMenuRevision		= cursor.getInt(cursor.getColumnIndex(VENUE_COLUMN_MENU_REVISION));
		newItem.mLocationRevision	= cursor.getInt(cursor.getColumnIndex(VENUE_COLUMN_LOCATION_REVISION));
		newItem.mMenuItem			= cursor.getBlob(cursor.getColumnIndex(VENUE_COLUMN_MENU_ITEM_PLIST));
		newItem.mPopularItem		= cursor.getBlob(cursor.getColumnIndex(VENUE_COLUMN_POPULAR_ITEM_PLIST));
		newItem.mMoreItem			= cursor.getBlob(cursor.getColumnIndex(VENUE_COLUMN_MORE_ITEM_PLIST));
		newItem.mSpecialItem		= cursor.getBlob(cursor.getColumnIndex(VENUE_COLUMN_SPECIAL_ITEM_PLIST));
		newItem.mLocation			= cursor.getBlob(cursor.getColumnIndex(VENUE_COLUMN_LOCATION_PLIST));
		return newItem;
	}
	
	public DBVenueData fetchVenueData(int venue_id) {
		Log.d(TAG, "fetchVenueData " + venue_id);
		DBVenueData venueData = null;
		// For venue_id 12 the condition becomes "venue_id=12".
		String condition = VENUE_COLUMN_ID + "=" + venue_id;
		try {
			Cursor cursor = mSQLiteDatabase.query(VENUE_TABLE, null, condition, null, null, null, null);
			// Returns null when no row matches or when the query throws.
			if(cursor.moveToFirst()) {
				venueData = getVenueDataFromCursor(cursor);
			}
			cursor.close();
		}
		catch (Exception e) {
			Log.d(TAG, "fetchVenueData failed : " + e.getMessage());
		}
		return venueData;
	}
	
	public int insertVenueData(DBVenueData data) {
		Log.d(TAG, "insertVenueData");
		try {
			// For an integer primary key the returned row id equals mVenueId. It is -1 when the
			// insert fails.
			int resourceId = (int)mSQLiteDatabase.insert(VENUE_TABLE, null, getVenueContentValues(data));
			return resourceId;
		}
		catch (Exception e) {
			Log.d(TAG, "insertVenueData failed : " + e.toString());
			e.printStackTrace();
		}
		return -1;
	}
	
	public int updateVenueData(DBVenueData data) {
		Log.d(TAG, "updateVenueData");
		try {
			String condition = VENUE_COLUMN_ID + "=" + data.mVenueId;
			// Holds the count of rows updated, which is 0 when the venue is not stored yet. The
			// method returns -1 only on an exception.
			int resourceId = mSQLiteDatabase.update(VENUE_TABLE, getVenueContentValues(data), condition, null);
			return resourceId;
		}
		catch (Exception e) {
			Log.d(TAG, "insertVenueData failed : " + e.toString());
			e.printStackTrace();
		}
		return -1;
	}
}

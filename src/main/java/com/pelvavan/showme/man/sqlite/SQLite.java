/*
 * Stores game progress and settings in a local SQLite database: packages of levels with a lock
 * state, a solved flag per level, and a single config row for volume, current package, coins and a
 * last timestamp. open() must run first, because every query goes through the handle it stores;
 * fillDatabaseFromJsonFile then rebuilds the package and level rows from a JSON array. Solving a
 * level through unlockLevel compares the package's solved percentage with its stored threshold and
 * unlocks the following package id. Coins and the timestamp are written together with a hash from
 * AppTools and checked against it on read.
 */
package com.pelvavan.showme.man.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.JsonReader;

import com.pelvavan.showme.man.util.AppTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SQLite extends SQLiteOpenHelper{
	
	/**
	 * Set by open() and used by every query and update method; it stays null until open() runs.
	 */
	private SQLiteDatabase mSQlite;

	public SQLite(Context context){
		super(context, DbConstants.DATABASE_NAME, null, DbConstants.DATABASE_VERSION);
	}
	
	/**
	 * Moves the cursor to its first row so callers can read columns straight away; the private
	 * helpers close the cursors they get, while the public methods that return a cursor leave
	 * closing to their caller.
	 */
	private Cursor _getBaseCursor(String table, String[] columns, String where, String sort){
		
		final Cursor cur = mSQlite.query(table, columns, where, null, null, null, sort);		 
		
		if(cur != null)
			cur.moveToFirst();
		
		return cur;
	}
	
	private Cursor _getBaseRawCursor(String sql){
		
		final Cursor cur = mSQlite.rawQuery(sql, null);	
		
		if(cur != null)
			cur.moveToFirst();
		
		return cur;
	}
	
	/**
	 * Reads one JSON object such as {"l":3,"p":50}; for package 2 this inserts level rows (2,1),
	 * (2,2) and (2,3) and a package row with 3 levels and a 50 percent threshold, locked by the
	 * column default. Unknown keys are skipped, and a missing key leaves its value at 0.
	 */
	private boolean _readPkgData(JsonReader json, int pkgID){
		
		int levels = 0;
		int percent = 0;
		
		try{
			json.beginObject();
		
			while (json.hasNext()) {					      
		         final String pname = json.nextName();
		     
		         switch(pname){
		         	case "l":
		         		levels = json.nextInt();
		         		break;
		         		
		         	case "p":
		         		percent = json.nextInt();
		         		break;
		         		
		         	default:
		         		json.skipValue();
		         		break;
		         }
			}
			
		    json.endObject();
			
			
			// Level rows are inserted only after the whole object is read, because "l" and "p" may
			// come in either order.
			for(int i = 1; i <= levels; i++){
				final ContentValues values = new ContentValues();
				values.put(DbConstants.LevelColumns._ID, pkgID);
				values.put(DbConstants.LevelColumns.FIELD_LEVEL_ID, i);
				mSQlite.insert(DbConstants.TABLE_NAME_LEVEL, null, values);
			}
		}catch(IOException e){
			return false;
		}
		
		
		final ContentValues values = new ContentValues();
		values.put(DbConstants.PkgColumns._ID, pkgID);
		values.put(DbConstants.PkgColumns.FIELD_LEVELS, levels);
		values.put(DbConstants.PkgColumns.FIELD_UNLOCKED_PERCENT, percent);
		mSQlite.insert(DbConstants.TABLE_NAME_PKG, null, values);		
		
		return true;
	}
	
	private int _getSolvedLevels(int pkgID){
		
		final Cursor cur = _getBaseRawCursor("SELECT COUNT(*) AS c FROM " +
			DbConstants.TABLE_NAME_LEVEL + " WHERE " + 
			DbConstants.LevelColumns._ID + '=' + pkgID + " AND " +
			DbConstants.LevelColumns.FIELD_SOLVED + "=1;");
		
		final int count = cur.getInt(cur.getColumnIndex("c"));
		cur.close();
		return count;
	}
	
	private int _getSolvedLevelCount(){
		final Cursor cur = _getBaseRawCursor("SELECT COUNT(*) AS c FROM " +
			DbConstants.TABLE_NAME_LEVEL +  " WHERE " + DbConstants.LevelColumns.FIELD_SOLVED + "=1;");
			
		final int count = cur.getInt(cur.getColumnIndex("c"));
		cur.close();
		return count;
	}
	
	private int _getLevelCount(){
		final Cursor cur = _getBaseRawCursor("SELECT COUNT(*) AS c FROM " +
				DbConstants.TABLE_NAME_LEVEL);
			
		final int count = cur.getInt(cur.getColumnIndex("c"));
		cur.close();
		return count;
	}
	
	/**
	 * Truncates toward zero: 2 of 3 solved gives 0.666 × 100 = 66, and 3 of 4 gives 75.
	 */
	private int _getSolvedPercent(int pkgID, int levels){			
		return (int) ((((float)_getSolvedLevels(pkgID)) / levels) * 100);
	}
	
	/**
	 * Reads the package's unlocked_percent threshold; with a threshold of 50 and 2 of 4 levels
	 * solved, 50 <= 50 and the result is true.
	 */
	private boolean _canUnlockNextPkg(int pkgID, int levels){
		
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_PKG,
			new String[]{DbConstants.PkgColumns.FIELD_UNLOCKED_PERCENT},
			DbConstants.PkgColumns._ID + "=" + pkgID, null);
		
		final int unlockPercent = cur.getInt(cur.getColumnIndex(DbConstants.PkgColumns.FIELD_UNLOCKED_PERCENT));
		cur.close();
		
		return unlockPercent <= _getSolvedPercent(pkgID, levels);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		 db.execSQL(DbConstants.TABLE_CREATE_CONFIG);
		 db.execSQL(DbConstants.TABLE_INSERT_CONFIG_ROW);
		 db.execSQL(DbConstants.TABLE_CREATE_PKG);
		 db.execSQL(DbConstants.TABLE_CREATE_LEVEL);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		 db.execSQL(DbConstants.TABLE_DROP_CONFIG);
		 db.execSQL(DbConstants.TABLE_DROP_PKG);
		 db.execSQL(DbConstants.TABLE_DROP_LEVEL);
		 onCreate(db);
	}
	
	public boolean open(){
		mSQlite = getWritableDatabase();		
		return mSQlite != null;
	}
	
	@Override
	public void close(){
		mSQlite.close();
	}
	
	/**
	 * Returns false when the SELECT on the package table runs and true when it throws an
	 * SQLException.
	 */
	public boolean databaseCreated(){
		
		try{
			mSQlite.execSQL("SELECT 1 FROM " + DbConstants.TABLE_NAME_PKG);
			return false;
		}catch(SQLException ex){
			return true;
		}
	}
	
	/**
	 * Clears the package and level tables before reading, so each call rebuilds them from scratch,
	 * while the config row is left alone. Package ids follow the array order, starting at 1.
	 */
	public void fillDatabaseFromJsonFile(InputStream is){
			
		mSQlite.delete(DbConstants.TABLE_NAME_PKG, null, null);
		mSQlite.delete(DbConstants.TABLE_NAME_LEVEL, null, null);
		
		try{
			int pkgID = 0;
			final JsonReader json = new JsonReader(new InputStreamReader(is, "UTF-8"));
			
			try{
				json.beginArray();
				
			    while (json.hasNext()){
			    	++pkgID;
			    	
			    	if(!_readPkgData(json, pkgID))
			    		return;
			    }
			    
			    json.endArray();
			}finally{
				json.close();
			}
			
		}catch(IOException e){
		}
		
		// Once the array is read, package 1 is unlocked so play can begin; this step is skipped
		// when a package fails to parse and the method returns early.
		final ContentValues values = new ContentValues();
		values.put(DbConstants.PkgColumns.FIELD_LOCKED, 0);
		mSQlite.update(DbConstants.TABLE_NAME_PKG, values, DbConstants.PkgColumns._ID + "=1", null);
	}
	
	public boolean getConfigVolume(){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_CONFIG,
			new String[]{DbConstants.ConfigColumns.FIELD_VOLUME}, 
			DbConstants.ConfigColumns._ID + "=1", null);
		// Volume is stored as 1 for on and 0 for off; any other value reads as off.
		final boolean volume = cur.getInt(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_VOLUME)) == 1;
		cur.close();
		return volume;
	} 
	
	public void setConfigVolume(boolean status){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.ConfigColumns.FIELD_VOLUME, status ? 1 : 0);
		mSQlite.update(DbConstants.TABLE_NAME_CONFIG, values, DbConstants.ConfigColumns._ID + "=1", null);
	}
	
	public void setConfigPkgID(int pkgID){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.ConfigColumns.FIELD_PKG_ID, pkgID);
		mSQlite.update(DbConstants.TABLE_NAME_CONFIG, values, DbConstants.ConfigColumns._ID + "=1", null);
	}
	
	public int getConfigPkgID(){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_CONFIG,
				new String[]{DbConstants.ConfigColumns.FIELD_PKG_ID}, 
				DbConstants.ConfigColumns._ID + "=1", null);
		final int pkgID = cur.getInt(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_PKG_ID));
		cur.close();
		return pkgID;
	}
	
	/**
	 * The hash is written in the same update as the value so that getConfigCoins can compare the
	 * two; changing the coins column alone would make it read back as 0.
	 */
	public void setConfigCoins(int coins){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.ConfigColumns.FIELD_COINS, coins);
		values.put(DbConstants.ConfigColumns.FIELD_COINS_HASH, AppTools.getHash(coins));
		mSQlite.update(DbConstants.TABLE_NAME_CONFIG, values, DbConstants.ConfigColumns._ID + "=1", null);
	}
	
	public int getConfigCoins(){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_CONFIG,
				new String[]{DbConstants.ConfigColumns.FIELD_COINS, DbConstants.ConfigColumns.FIELD_COINS_HASH}, 
				DbConstants.ConfigColumns._ID + "=1", null);
			int coins = cur.getInt(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_COINS));
		final String hash = cur.getString(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_COINS_HASH));
		cur.close();
		
		// A tampered value resets the coins
		if(!AppTools.getHash(coins).equals(hash))
			coins = 0;
		
		return coins;
	}
	
	public void setConfigLastDT(long ms){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.ConfigColumns.FIELD_DT, ms);
		values.put(DbConstants.ConfigColumns.FIELD_DT_HASH, AppTools.getHash(ms));
		mSQlite.update(DbConstants.TABLE_NAME_CONFIG, values, DbConstants.ConfigColumns._ID + "=1", null);
	}
	
	/**
	 * A fresh config row has dt 0 and a null dthash, and equals(null) is false, so until
	 * setConfigLastDT runs this returns the current time.
	 */
	public long getConfigLastDT(){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_CONFIG,
				new String[]{DbConstants.ConfigColumns.FIELD_DT, DbConstants.ConfigColumns.FIELD_DT_HASH}, 
				DbConstants.ConfigColumns._ID + "=1", null);
			long ms = cur.getLong(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_DT));
		final String hash = cur.getString(cur.getColumnIndex(DbConstants.ConfigColumns.FIELD_DT_HASH));
		cur.close();
		
		// A tampered value falls back to the current time
		if(!AppTools.getHash(ms).equals(hash))
			ms = System.currentTimeMillis();
		
		return ms;
	}
	
	/**
	 * Resets progress: locks every package except 1, clears the unlock-notification flags, marks
	 * every level unsolved and points the config back at package 1. Coins, volume and the
	 * timestamp are kept.
	 */
	public void restoreGame(){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.PkgColumns.FIELD_LOCKED, 1);
		mSQlite.update(DbConstants.TABLE_NAME_PKG, values, DbConstants.PkgColumns._ID + "!=1", null);
		values.clear();
		
		values.put(DbConstants.PkgColumns.FIELD_NOTIFY_NEXT_PKG_UNLOCK, 0);
		mSQlite.update(DbConstants.TABLE_NAME_PKG, values, null, null);
		values.clear();
		
		values.put(DbConstants.LevelColumns.FIELD_SOLVED, 0);
		mSQlite.update(DbConstants.TABLE_NAME_LEVEL, values, null, null);
		values.clear();
		
		values.put(DbConstants.ConfigColumns.FIELD_PKG_ID, 1);
		mSQlite.update(DbConstants.TABLE_NAME_CONFIG, values, DbConstants.ConfigColumns._ID + "=1", null);
	}
	
	/**
	 * Returns, for each package, its id, locked, levels and a column c holding the solved share,
	 * rounded to two decimals before scaling. For 2 of 3 solved, round(0.666, 2) = 0.67, so c =
	 * 67, where _getSolvedPercent would give 66. The subquery matches on the literal column name
	 * _id from BaseColumns.
	 */
	public Cursor getPackageMainScreenInfo(){

		return _getBaseRawCursor("select p." + DbConstants.PkgColumns._ID
			+ ", p." + DbConstants.PkgColumns.FIELD_LOCKED
			+ ", p." + DbConstants.PkgColumns.FIELD_LEVELS
			+ ",cast (round((select count(*) from " + DbConstants.TABLE_NAME_LEVEL + " l where l._id=p._id and l." + DbConstants.LevelColumns.FIELD_SOLVED + "=" + 1 + ") / cast (p." + DbConstants.PkgColumns.FIELD_LEVELS + " as real), 2) * 100 as int) as c"
			+ " from " + DbConstants.TABLE_NAME_PKG + " p");
		
	}
	
	/**
	 * Returns the package's levels ordered by level number, already on the first row; the caller
	 * closes the cursor.
	 */
	public Cursor getPackageLevelsScreenInfo(int pkgID){
		return _getBaseCursor(DbConstants.TABLE_NAME_LEVEL, new String[]{DbConstants.LevelColumns.FIELD_SOLVED, DbConstants.LevelColumns.FIELD_LEVEL_ID},
			DbConstants.LevelColumns._ID + '=' + pkgID, DbConstants.LevelColumns.FIELD_LEVEL_ID);
	}
	
	public boolean isLevelSolved(int pkgID, int levelID){
		
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_LEVEL, new String[]{DbConstants.LevelColumns.FIELD_SOLVED}, 
			DbConstants.LevelColumns._ID + '=' + pkgID + " AND " + DbConstants.LevelColumns.FIELD_LEVEL_ID + '=' + levelID, null);
			
		final boolean solved = cur.getInt(cur.getColumnIndex(DbConstants.LevelColumns.FIELD_SOLVED)) == 1;
		cur.close();
		return solved;
	}
	
	/**
	 * True once the number of solved levels equals the number of all level rows, counted across
	 * every package.
	 */
	public boolean reachedEndOfGame(){
		return _getSolvedLevelCount() == _getLevelCount();
	}
	
	/**
	 * Marks one level solved, then unlocks package pkgID + 1 if this package has reached its
	 * threshold. levels must be this package's level count, since it is the divisor of the
	 * percentage. The result is true each time the threshold is met, even if the next package was
	 * already unlocked, and an update on a package id past the last one changes no row.
	 */
	public boolean unlockLevel(int pkgID, int levelID, int levels){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.LevelColumns.FIELD_SOLVED, 1);
		mSQlite.update(DbConstants.TABLE_NAME_LEVEL, values, DbConstants.LevelColumns._ID + '=' + pkgID + " AND " + DbConstants.LevelColumns.FIELD_LEVEL_ID + '=' + levelID, null);		
		
		final boolean nextPkgUnlocked = _canUnlockNextPkg(pkgID, levels);
		
		if(nextPkgUnlocked){
			values.clear();
			values.put(DbConstants.PkgColumns.FIELD_LOCKED, 0);
			mSQlite.update(DbConstants.TABLE_NAME_PKG, values, DbConstants.PkgColumns._ID + '=' + (pkgID + 1), null);
		}	
		
		
		return nextPkgUnlocked;
	}
	
	/**
	 * Compares the stored solved count with the levels passed in, so the caller must supply this
	 * package's level total.
	 */
	public boolean packageSolved(int pkgID, int levels){
		return _getSolvedLevels(pkgID) == levels;
	}
	
	/**
	 * Picks the lowest package id that still has an unsolved level, ordering by package and then
	 * level and keeping one row.
	 */
	public int getNextUnsolvedPkg(){
		final Cursor cur = _getBaseRawCursor("SELECT " + DbConstants.LevelColumns._ID + " FROM " + DbConstants.TABLE_NAME_LEVEL +
				" WHERE " + DbConstants.LevelColumns.FIELD_SOLVED + "=0 ORDER BY " + DbConstants.LevelColumns._ID + "," + DbConstants.LevelColumns.FIELD_LEVEL_ID + " LIMIT 1;");
		final int pkgID = cur.getInt(cur.getColumnIndex(DbConstants.LevelColumns._ID));
		cur.close();
		return pkgID;
	}
	
	public int getFirstUnsolvedLevelAvailableInsidePkg(int pkgID){
		final Cursor cur = _getBaseRawCursor("SELECT " + DbConstants.LevelColumns.FIELD_LEVEL_ID + " FROM " + DbConstants.TABLE_NAME_LEVEL +
			" WHERE " + DbConstants.LevelColumns._ID + '=' + pkgID + " AND " + DbConstants.LevelColumns.FIELD_SOLVED + "=0 ORDER BY "
			+ DbConstants.LevelColumns.FIELD_LEVEL_ID + " LIMIT 1;");
		
		final int levelID = cur.getInt(cur.getColumnIndex(DbConstants.LevelColumns.FIELD_LEVEL_ID));
		cur.close();
		return levelID;
	}
	
	public int getPackageLevelSolvedCount(int pkgID){
		return _getSolvedLevels(pkgID);
	}
	
	public int getPackageLevels(int pkgID){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_PKG,
			new String[]{DbConstants.PkgColumns.FIELD_LEVELS},
			DbConstants.PkgColumns._ID + '=' + pkgID, null);
		
		final int levels = cur.getInt(cur.getColumnIndex(DbConstants.PkgColumns.FIELD_LEVELS));
		cur.close();
		return levels;
	}
	
	/**
	 * A stored 1 means the user has already been notified; turnUserNotificationOff sets it to 1
	 * and restoreGame clears it to 0.
	 */
	public boolean wasUserNotified(int pkgID){
		final Cursor cur = _getBaseCursor(DbConstants.TABLE_NAME_PKG,
			new String[]{DbConstants.PkgColumns.FIELD_NOTIFY_NEXT_PKG_UNLOCK},
			DbConstants.PkgColumns._ID + '=' + pkgID, null);
		
		final boolean notified = cur.getInt(cur.getColumnIndex(DbConstants.PkgColumns.FIELD_NOTIFY_NEXT_PKG_UNLOCK)) == 1;
		cur.close();
		return notified;
	}
	
	public void turnUserNotificationOff(int pkgID){
		final ContentValues values = new ContentValues();
		values.put(DbConstants.PkgColumns.FIELD_NOTIFY_NEXT_PKG_UNLOCK, 1);
		mSQlite.update(DbConstants.TABLE_NAME_PKG, values, DbConstants.PkgColumns._ID + '=' + pkgID, null);	
	}
}

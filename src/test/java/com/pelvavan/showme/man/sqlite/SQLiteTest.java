/*
 * Exercises SQLite against Robolectric's application context. It covers creation and upgrade,
 * loading packages from JSON, config values checked against stored hashes, and level progress
 * unlocking the next package. It also covers the screen cursors, per-package notification flags
 * and restoring a game. setUp gives each test a freshly opened database. fill feeds inline JSON,
 * locked reads the lock state from the main-screen cursor, and tamper rewrites a config value
 * without updating its hash.
 */
package com.pelvavan.showme.man.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SQLiteTest{
	
	private SQLite db;
	
	@Before
	public void setUp(){
		db = new SQLite(RuntimeEnvironment.getApplication());
		assertTrue(db.open());
	}
	
	private void fill(String json){
		db.fillDatabaseFromJsonFile(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
	}
	
	/** The package's lock state, as the main screen reads it. */
	private boolean locked(int pkgID){
		// The do-while reads before moving, so the cursor is taken as already on its first row;
		// column 0 holds the package id.
		final Cursor cur = db.getPackageMainScreenInfo();
		
		do{
			if(cur.getInt(0) == pkgID)
				return cur.getInt(cur.getColumnIndex(DbConstants.PkgColumns.FIELD_LOCKED)) == 1;
		}while(cur.moveToNext());
		
		throw new AssertionError("no package " + pkgID);
	}
	
	/** Writes a config column behind SQLite's back, leaving its hash as it was. */
	private void tamper(String column, long value){
		final ContentValues values = new ContentValues();
		values.put(column, value);
		// A null where clause updates every row of the config table.
		db.getWritableDatabase().update(DbConstants.TABLE_NAME_CONFIG, values, null, null);
	}
	
	@Test
	public void createOpenAndUpgrade(){
		// A fresh database reports false and returns the defaults: volume on and package 1.
		assertFalse(db.databaseCreated());
		assertTrue(db.getConfigVolume());
		assertEquals(1, db.getConfigPkgID());
		
		fill("[{\"l\":2,\"p\":0}]");
		db.setConfigVolume(false);
		assertTrue(db.databaseCreated());
		
		// Upgrading resets the store: databaseCreated goes back to false and volume returns to its
		// default of true.
		db.onUpgrade(db.getWritableDatabase(), DbConstants.DATABASE_VERSION - 1, DbConstants.DATABASE_VERSION);
		assertFalse(db.databaseCreated());
		assertTrue(db.getConfigVolume());
	}
	
	@Test
	public void loadPackagesReplacesAndUnlocksFirst(){
		// Unknown keys such as name are skipped. Two packages load with 3 and 2 levels, and only
		// the first is unlocked.
		fill("[{\"l\":3,\"p\":50,\"name\":{\"x\":[1,2]}},{\"l\":2,\"p\":100}]");
		assertEquals(3, db.getPackageLevels(1));
		assertEquals(2, db.getPackageLevels(2));
		assertFalse(locked(1));
		assertTrue(locked(2));
		
		// A second fill replaces every package and level rather than adding to them, so package 2
		// has no level rows afterwards.
		fill("[{\"l\":4,\"p\":0}]");
		assertEquals(4, db.getPackageLevels(1));
		assertEquals(1, db.getPackageMainScreenInfo().getCount());
		assertEquals(4, db.getPackageLevelsScreenInfo(1).getCount());
		assertEquals(0, db.getPackageLevelsScreenInfo(2).getCount());
		
		// Breaking off inside the second package leaves package 1 locked.
		fill("[{\"l\":2,\"p\":0},{\"l\":");
		assertTrue(locked(1));
	}
	
	@Test
	public void settingsReadBackAndTamperingIsCaught(){
		assertEquals(0, db.getConfigCoins());
		db.setConfigVolume(false);
		db.setConfigPkgID(2);
		db.setConfigCoins(150);
		db.setConfigLastDT(123456789L);
		assertFalse(db.getConfigVolume());
		assertEquals(2, db.getConfigPkgID());
		assertEquals(150, db.getConfigCoins());
		assertEquals(123456789L, db.getConfigLastDT());
		
		tamper(DbConstants.ConfigColumns.FIELD_COINS, 9999);
		// The stored hash no longer matches 9999, so the read gives 0 rather than 9999 or the
		// earlier 150.
		assertEquals(0, db.getConfigCoins());
		
		final long before = System.currentTimeMillis();
		tamper(DbConstants.ConfigColumns.FIELD_DT, 1L);
		// A tampered time reads as a value no older than the moment before the tamper, not as the
		// written 1.
		assertTrue(db.getConfigLastDT() >= before);
	}
	
	@Test
	public void progressUnlocksNextPackageAtThreshold(){
		fill("[{\"l\":3,\"p\":50},{\"l\":1,\"p\":0}]");
		
		// 1 of 3 solved is 33 percent, below the p of 50, so the call returns false and package 2
		// stays locked.
		assertFalse(db.unlockLevel(1, 1, 3));
		assertTrue(locked(2));
		assertTrue(db.isLevelSolved(1, 1));
		assertFalse(db.isLevelSolved(1, 2));
		assertEquals(2, db.getFirstUnsolvedLevelAvailableInsidePkg(1));
		
		// 2 of 3 solved is 67 percent, which meets 50, so the call returns true and package 2
		// unlocks.
		assertTrue(db.unlockLevel(1, 2, 3));
		assertFalse(locked(2));
		assertEquals(2, db.getPackageLevelSolvedCount(1));
		assertEquals(3, db.getPackageLevels(1));
		assertFalse(db.packageSolved(1, 3));
		// Package 1 is still the next unsolved one until all 3 of its levels are solved.
		assertEquals(1, db.getNextUnsolvedPkg());
		
		db.unlockLevel(1, 3, 3);
		assertTrue(db.packageSolved(1, 3));
		assertEquals(2, db.getNextUnsolvedPkg());
		assertFalse(db.reachedEndOfGame());
		
		db.unlockLevel(2, 1, 1);
		// Solving the only level of the last package ends the game.
		assertTrue(db.reachedEndOfGame());
	}
	
	@Test
	public void screenInfoRoundsPercentAndOrdersLevels(){
		fill("[{\"l\":3,\"p\":100},{\"l\":2,\"p\":0}]");
		db.unlockLevel(1, 3, 3);
		db.unlockLevel(1, 1, 3);
		
		final Cursor main = db.getPackageMainScreenInfo();
		assertEquals(1, main.getInt(0));
		assertEquals(0, main.getInt(main.getColumnIndex(DbConstants.PkgColumns.FIELD_LOCKED)));
		assertEquals(3, main.getInt(main.getColumnIndex(DbConstants.PkgColumns.FIELD_LEVELS)));
		// Column c is the solved share, rounded: 2 of 3 levels is 66.7 percent, which reads as 67.
		assertEquals(67, main.getInt(main.getColumnIndex("c")));
		assertTrue(main.moveToNext());
		assertEquals(1, main.getInt(main.getColumnIndex(DbConstants.PkgColumns.FIELD_LOCKED)));
		assertEquals(0, main.getInt(main.getColumnIndex("c")));
		
		final Cursor levels = db.getPackageLevelsScreenInfo(1);
		final StringBuilder seen = new StringBuilder();
		
		do{
			seen.append(levels.getInt(levels.getColumnIndex(DbConstants.LevelColumns.FIELD_LEVEL_ID)))
				.append(':').append(levels.getInt(levels.getColumnIndex(DbConstants.LevelColumns.FIELD_SOLVED))).append(' ');
		}while(levels.moveToNext());
		
		// Levels come back ordered by id, not by solve order, and the solved flag is 1 or 0.
		assertEquals("1:1 2:0 3:1 ", seen.toString());
	}
	
	@Test
	public void userNotifiedOnceTurnedOff(){
		fill("[{\"l\":1,\"p\":0},{\"l\":1,\"p\":0}]");
		assertFalse(db.wasUserNotified(1));
		db.turnUserNotificationOff(1);
		assertTrue(db.wasUserNotified(1));
		// The notified flag is kept per package, so turning it off for package 1 leaves package 2
		// untouched.
		assertFalse(db.wasUserNotified(2));
	}
	
	@Test
	public void restoreGameResetsProgressOnly(){
		fill("[{\"l\":1,\"p\":0},{\"l\":1,\"p\":0},{\"l\":1,\"p\":0}]");
		db.unlockLevel(1, 1, 1);
		db.unlockLevel(2, 1, 1);
		db.turnUserNotificationOff(2);
		db.setConfigPkgID(3);
		db.setConfigCoins(40);
		db.setConfigLastDT(5000L);
		db.setConfigVolume(false);
		
		// Restoring clears locks, solved levels, notification flags and the package id, while
		// coins, time and volume survive, as the checks below show.
		db.restoreGame();
		
		assertFalse(locked(1));
		assertTrue(locked(2));
		assertTrue(locked(3));
		assertFalse(db.isLevelSolved(1, 1));
		assertFalse(db.isLevelSolved(2, 1));
		assertFalse(db.wasUserNotified(2));
		assertEquals(1, db.getConfigPkgID());
		assertEquals(40, db.getConfigCoins());
		assertEquals(5000L, db.getConfigLastDT());
		assertFalse(db.getConfigVolume());
	}
}

/*
 * Holds the database name, the schema version and the SQL that builds, drops and seeds the three
 * game tables, plus the column names each table uses. SQLite runs these strings from its create
 * and upgrade callbacks and uses the column names in its queries.
 */
package com.pelvavan.showme.man.sqlite;

import android.provider.BaseColumns;

public class DbConstants{
	/**
	 * Raising this number makes the open helper run onUpgrade, which drops and recreates every
	 * table.
	 */
	public static final int DATABASE_VERSION = 13;
	public static final String DATABASE_NAME = "gdata.db";
	
	public static final String TABLE_NAME_CONFIG = "gconfig";
	public static final String TABLE_NAME_PKG = "gpkg";
	public static final String TABLE_NAME_LEVEL = "glevel";
	
	/**
	 * Settings live in a single row that TABLE_INSERT_CONFIG_ROW seeds with _id 1, and every
	 * config read and write targets that id. Coins and the last time sit next to hash columns that
	 * SQLite checks on read.
	 */
	public static final String TABLE_CREATE_CONFIG = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME_CONFIG + "(" +
			ConfigColumns._ID + " INTEGER PRIMARY KEY NOT NULL," +
			ConfigColumns.FIELD_VOLUME + " INTEGER NOT NULL DEFAULT 1," +
			ConfigColumns.FIELD_PKG_ID + " INTEGER NOT NULL DEFAULT 1," +
			ConfigColumns.FIELD_COINS + " INTEGER NOT NULL DEFAULT 0," +
			ConfigColumns.FIELD_COINS_HASH + " TEXT," +
			ConfigColumns.FIELD_DT + " INTEGER NOT NULL DEFAULT 0," +
			ConfigColumns.FIELD_DT_HASH + " TEXT" +
	");";
	
	/**
	 * One row per package, with _id numbered from 1 in JSON order; packages start locked, and
	 * unlocked_percent is the share of solved levels needed to unlock the next one.
	 */
	public static final String TABLE_CREATE_PKG = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME_PKG + "(" +
			PkgColumns._ID + " INTEGER PRIMARY KEY NOT NULL," +
			PkgColumns.FIELD_LEVELS + " INTEGER NOT NULL DEFAULT 0," +
			PkgColumns.FIELD_LOCKED + " INTEGER NOT NULL DEFAULT 1," + 
			PkgColumns.FIELD_UNLOCKED_PERCENT + " INTEGER NOT NULL DEFAULT 0," +
			PkgColumns.FIELD_NOTIFY_NEXT_PKG_UNLOCK + " INTEGER NOT NULL DEFAULT 0" +
	");";
	
	/**
	 * The _id here is the package id, not a row id, so levels are keyed by the pair (package,
	 * level number).
	 */
	public static final String TABLE_CREATE_LEVEL = "CREATE TABLE IF NOT EXISTS " +
			TABLE_NAME_LEVEL + "(" +
			LevelColumns._ID + " INTEGER NOT NULL," +
			LevelColumns.FIELD_LEVEL_ID + " INTEGER NOT NULL," +
			LevelColumns.FIELD_SOLVED + " INTEGER NOT NULL DEFAULT 0," + 
			"PRIMARY KEY(" + LevelColumns._ID + "," + LevelColumns.FIELD_LEVEL_ID + ")" + 
	");";

	public static final String TABLE_DROP_CONFIG = "DROP TABLE IF EXISTS " + TABLE_NAME_CONFIG + ";";	
	public static final String TABLE_DROP_PKG = "DROP TABLE IF EXISTS " + TABLE_NAME_PKG + ";";
	public static final String TABLE_DROP_LEVEL = "DROP TABLE IF EXISTS " + TABLE_NAME_LEVEL + ";";
	
	public static final String TABLE_INSERT_CONFIG_ROW = "INSERT INTO " +
		TABLE_NAME_CONFIG + '(' + ConfigColumns._ID + ',' + ConfigColumns.FIELD_VOLUME + ',' + ConfigColumns.FIELD_PKG_ID  +
			") VALUES (1, 1, 1);";
	
	private DbConstants(){}
	
	public static final class ConfigColumns implements BaseColumns{
		public static final String FIELD_VOLUME = "volume";
		public static final String FIELD_PKG_ID = "pkg_id";
		public static final String FIELD_COINS = "coins";
		public static final String FIELD_COINS_HASH = "chash";
		public static final String FIELD_DT = "dt";
		public static final String FIELD_DT_HASH = "dthash";
		
		private ConfigColumns(){}
	}
	
	public static final class PkgColumns implements BaseColumns{
		public static final String FIELD_LEVELS = "levels";
		public static final String FIELD_LOCKED = "locked";
		public static final String FIELD_UNLOCKED_PERCENT = "unlocked_percent";
		public static final String FIELD_NOTIFY_NEXT_PKG_UNLOCK = "notify_next_pkg_unlock";
		
		private PkgColumns(){}
	}
	
	public static final class LevelColumns implements BaseColumns{
		public static final String FIELD_LEVEL_ID = "level_id";
		public static final String FIELD_SOLVED = "solved";		
		
		private LevelColumns(){}
	}
}

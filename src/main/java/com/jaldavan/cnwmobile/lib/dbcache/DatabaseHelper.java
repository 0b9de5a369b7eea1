/*
 * Opens the SQLite file that backs the cache, creates its single table on first open, and hands
 * out one shared DAO built on the helper's connection source. Call getCacheDAO after construction;
 * close releases the database and forgets the DAO, so the next getCacheDAO call builds a new one.
 */
package com.jaldavan.cnwmobile.lib.dbcache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaldavan.cnwmobile.lib.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "dbCache.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which discards every cached
	 * entry.
	 */
	private static final int DATABASE_VERSION = 1;


	private DBCacheDao _dBCacheDataModelDAO = null;


	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, DBCacheDataModel.class);
		}
		catch (SQLException e)
		{
			LogUtils.d(TAG, "error creating DB " + DATABASE_NAME);
			// Rethrown as an unchecked exception because this callback's signature cannot declare
			// SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer)
	{
		try
		{
			// The true flag ignores errors such as a missing table, so the table is still
			// recreated afterwards.
			TableUtils.dropTable(connectionSource,DBCacheDataModel.class, true);
			onCreate(sqliteDatabase, connectionSource);
		}
		catch (SQLException e)
		{
			LogUtils.d(TAG, "error upgrading db " + DATABASE_NAME + "from ver " + oldVer);
			throw new RuntimeException(e);
		}
	}


	/**
	 * Returns the Database Access Object (DAO) for the DBCacheDataModel class.
	 * It will create it or just give the cached value.
	 */
	public DBCacheDao getCacheDAO()
	{
		try
		{
			// If construction throws, the field stays null and null is returned, and a later call
			// tries again.
			if (_dBCacheDataModelDAO == null)
				_dBCacheDataModelDAO = new DBCacheDao(getConnectionSource(), DBCacheDataModel.class);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return _dBCacheDataModelDAO;
	}


	/**
	 * closes the helper and drops the cached DAO
	 */
	@Override
	public void close()
	{
		super.close();
		_dBCacheDataModelDAO = null;
	}
}

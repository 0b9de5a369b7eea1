/*
 * Reads and writes rows of the key/value cache table through ORMLite, matching rows on the
 * cachekey column. The list queries let SQLException escape to the caller, while the single-key
 * methods catch SQLException and NullPointerException, print them, and fall back to null or to
 * doing nothing. Each write or delete acts only on the first row found for a key, so any further
 * rows with the same key stay as they are.
 */
package com.jaldavan.cnwmobile.lib.dbcache;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DBCacheDao extends BaseDaoImpl<DBCacheDataModel, Integer>
{
	/**
	 * Package-private, so instances are made only within this package; DatabaseHelper builds one
	 * and caches it.
	 */
	DBCacheDao(ConnectionSource paramConnectionSource, Class<DBCacheDataModel> paramClass) throws SQLException
	{
		super(paramConnectionSource, paramClass);
	}

	public List<DBCacheDataModel> getAll() throws SQLException
	{
		return this.queryForAll();
	}

	public List<DBCacheDataModel> getDataListByCacheKey(String cacheKey) throws SQLException
	{
		QueryBuilder<DBCacheDataModel, Integer> queryBuilder = this.queryBuilder();
		// Equality filter on the key column, so every matching row is returned, or an empty list
		// when none match.
		queryBuilder.where().eq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheKey);
		PreparedQuery<DBCacheDataModel> preparedQuery = queryBuilder.prepare();

		return this.query(preparedQuery);
	}


	public DBCacheDataModel getDataByCacheKey(String cacheKey)
	{
		try
		{
			List<DBCacheDataModel> dataList = this.queryForEq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheKey);
			// A null result means either that no row matched or that an exception was caught, and
			// callers cannot tell the two apart.
			if (dataList.size() == 0)
				return null;
			return dataList.get(0);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return null;
	}


	public String getJsonData(String cacheKey)
	{
		try
		{
			List<DBCacheDataModel> cacheDataModels = this.queryForEq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheKey);
			if (cacheDataModels.size() > 0)
			{
				// The empty string comes back only when the first list element is null; no
				// matching row or a caught exception yields null instead.
				return cacheDataModels.get(0) != null ? cacheDataModels.get(0).Value : "";
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return null;
	}


	public void createOrUpdate(String cacheKey, String json)
	{
		try
		{
			DBCacheDataModel cacheDataModel = new DBCacheDataModel(cacheKey, json);

			List<DBCacheDataModel> dataList = this.queryForEq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheDataModel.CacheKey);
			if (dataList.size() > 0)
			{
				// Reusing the stored id makes update replace that whole row, key and value,
				// instead of inserting a second row.
				cacheDataModel.setId(dataList.get(0).getId());
				update(cacheDataModel);
			}
			else
				create(cacheDataModel);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}




	public void cacheData(String cacheKey, String json)
	{
		try
		{
			DBCacheDataModel cacheDataModel = new DBCacheDataModel(cacheKey, json);

			List<DBCacheDataModel> cacheDataModels = this.queryForEq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheKey);
			if (cacheDataModels.size() > 0)
			{
				// Unlike createOrUpdate, this overwrites only the value on the row already loaded,
				// so its other columns stay as they were read.
				cacheDataModels.get(0).Value = json;
				update(cacheDataModels.get(0));
			}
			else
				create(cacheDataModel);
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}



	public void deleteData(String cacheKey)
	{
		try
		{
			List<DBCacheDataModel> cacheDataModels = this.queryForEq(DBCacheDataModel.FIELD_NAME_CACHEKEY, cacheKey);
			if (cacheDataModels.size() > 0)
				delete(cacheDataModels.get(0));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}

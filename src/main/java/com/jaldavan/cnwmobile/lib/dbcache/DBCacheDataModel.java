package com.jaldavan.cnwmobile.lib.dbcache;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * this class is used a local caches to store some
 * JSON objects to make it easily retrieved from
 * local DB
 */

@DatabaseTable(tableName = "DBCacheDataModel")
public class DBCacheDataModel
{
	public static final String FIELD_NAME_CACHEKEY = "cachekey";
	public static final String FIELD_NAME_VALUE = "value";

	@DatabaseField(generatedId = true)
	private int _id;

	/**
	 * A row cannot be stored without a key, so creating with a null key fails with SQLException,
	 * which callers here swallow.
	 */
	@DatabaseField(columnName = FIELD_NAME_CACHEKEY, canBeNull = false)
	public String CacheKey;

	@DatabaseField(columnName = FIELD_NAME_VALUE)
	public String Value;


	public DBCacheDataModel()
	{
	}

	/**
	 * Key and JSON as given; the id stays 0 until ORMLite assigns one on create.
	 */
	public DBCacheDataModel(String cacheKey, String json)
	{
		this.CacheKey = cacheKey;
		this.Value = json;
	}


	public int getId()
	{
		return _id;
	}

	public void setId(int _id)
	{
		this._id = _id;
	}
}

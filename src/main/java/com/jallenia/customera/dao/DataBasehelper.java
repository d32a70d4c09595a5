/*
 * Provides one process-wide ORMLite SQLite helper for the database file wanxincustomera.db at
 * version 1, and hands out DAO objects through it. getInstance builds the helper on first use, and
 * getDao caches each DAO by the entity class's simple name so repeated lookups reuse the same
 * object.
 */
package com.jallenia.customera.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DataBasehelper extends OrmLiteSqliteOpenHelper {
	public final static String DATABASE_NAME = "wanxincustomera.db";
	public final static int DATABASE_VERSION = 1;
	private static DataBasehelper instance;

	private Map<String, Dao> daoMap = new HashMap<String, Dao>();

	private DataBasehelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The context is used only on the first call; later calls return the existing helper and
	 * ignore their argument.
	 */
	public static synchronized DataBasehelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DataBasehelper.class) {
				if (instance == null) {
					instance = new DataBasehelper(context);
				}
			}
		}

		return instance;
	}

	/**
	 * A cache hit returns the stored DAO; a miss asks ORMLite for one and stores it under the
	 * simple name.
	 */
	@Override
	public synchronized Dao getDao(Class clazz) throws SQLException {
		Dao dao = null;
		String className = clazz.getSimpleName();

		if (daoMap.containsKey(className)) {
			dao = daoMap.get(className);
		}

		if (dao == null) {
			dao = super.getDao(clazz);
			daoMap.put(className, dao);
		}
		return dao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}

	@Override
	public void close() {
		super.close();
		for (String key : daoMap.keySet()) {
			Dao dao = daoMap.get(key);
		}
	}

}

/*
 * Opens a local SQLite database and, on request, creates and fills a city table from a CSV asset.
 * onCreate and onUpgrade do nothing, so the table exists only once createDataBase has been called.
 * A shared instance is available through getInstance.
 */
package com.telvarex.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 本地数据库: the city table (city_id, areacode, cityname), filled from assets/city.csv, and the
 * IM tables that IMDBManager creates itself.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "highzou.db";
	private static final String CITY_FILE = "city.csv";
	/**
	 * Created on the first getInstance call and reused afterwards, keeping the first caller's
	 * context.
	 */
	private static DBHelper instance;
	/**
	 * Needed to open the CSV from the app's assets.
	 */
	private Context context;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
		this.context = context;
	}

	public static synchronized DBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 创建城市表: fills it from the city file on the first call.
	 */
	public void createDataBase() throws IOException {
		SQLiteDatabase db = getWritableDatabase();
		// Safe to call every time, because the table is created only when missing and the filling
		// below is skipped once it has rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS city (city_id TEXT, areacode TEXT, cityname TEXT)");
		Cursor cursor = db.rawQuery("select count(*) from city", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		// Any existing row means the import already finished, so a second call returns without
		// reading the file.
		if (count > 0) {
			return;
		}
		// Opened before the transaction starts; if the asset is missing, the IOException
		// propagates and nothing is written.
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CITY_FILE), "UTF-8"));
		// One transaction makes the many inserts fast and all-or-nothing: if reading fails,
		// endTransaction rolls back and the table stays empty, so a later call retries the whole
		// import.
		db.beginTransaction();
		try {
			String line = reader.readLine(); // 表头 city_id,areacode,cityname
			while ((line = reader.readLine()) != null) {
				String[] cols = line.split(",");
				// Rows that do not split into exactly three fields are skipped; for example
				// "1,020," gives only two fields because split drops trailing empty strings.
				if (cols.length == 3) {
					db.execSQL("insert into city (city_id, areacode, cityname) values (?, ?, ?)", cols);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			reader.close();
		}
	}
}

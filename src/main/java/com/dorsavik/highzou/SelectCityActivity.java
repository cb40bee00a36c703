/*
 * Lists the cities stored in a local database and returns the tapped one to the caller. onCreate
 * lets DBHelper prepare the database, reads every row of the city table into maps keyed "id" and
 * "name", and binds the names to the list. The same maps supply the result extras when a row is
 * tapped.
 */
package com.dorsavik.highzou;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvarex.common.DBHelper;
import com.telvarex.slideback.SlidingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择城市: the cities of the local city table; a tap returns RESULT_OK with the city's "id" and
 * "name".
 */
public class SelectCityActivity extends SlidingActivity implements View.OnClickListener {
	private ArrayList<HashMap<String, String>> cities = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		((TextView) findViewById(R.id.title)).setText("选择城市");
		findViewById(R.id.imageBack).setOnClickListener(this);

		DBHelper dbHelper = new DBHelper(this);
		try {
			dbHelper.createDataBase();
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Column 0 is the city id and column 1 the name, both read as strings.
			Cursor cursor = db.rawQuery("select city_id, cityname from city", null);
			while (cursor.moveToNext()) {
				HashMap<String, String> city = new HashMap<String, String>();
				city.put("id", cursor.getString(0));
				city.put("name", cursor.getString(1));
				cities.add(city);
			}
			cursor.close();
			db.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		final ListView list = (ListView) findViewById(R.id.list_view);
		list.setAdapter(new SimpleAdapter(this, cities, R.layout.city_list_item, new String[] { "name" },
				new int[] { R.id.name }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions match indexes in cities because the adapter displays that same
				// list.
				Intent data = new Intent();
				data.putExtra("id", cities.get(position).get("id"));
				data.putExtra("name", cities.get(position).get("name"));
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered, so any click finishes without setting a result and
		// the caller receives RESULT_CANCELED.
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

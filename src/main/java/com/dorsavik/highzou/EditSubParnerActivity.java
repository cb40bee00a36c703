/*
 * Reuses the SubLiftActivity form to edit one existing ride record. onCreate fetches the record
 * and fills the inherited fields and route positions. The overridden hooks add the record id to
 * the submitted parameters and change the target route and the success text.
 */
package com.dorsavik.highzou;

import android.os.Bundle;

import com.telvarex.bean.PathPositionBean;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑我要搭车：载入自己的拼车信息（pinche/pinchedetail），修改后提交 pinche/editpinche
 */
public class EditSubParnerActivity extends SubLiftActivity {
	private String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((android.widget.TextView) findViewById(R.id.title)).setText("编辑我要搭车");
		// Reading id back from the saved state keeps a recreated screen editing the same record.
		id = savedInstanceState == null ? getIntent().getStringExtra("id") : savedInstanceState.getString("id");
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pinche_id", id);
		RemoteDataHandler.asyncPostDataString("http://api.carpool.example:7084/index.php?r=pinche/pinchedetail", params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() == 200) {
							try {
								JSONObject obj = new JSONObject(data.getJson()).getJSONObject("data").getJSONObject("pinche");
								title_in.setText(obj.optString("title"));
								start_time.setText(obj.optString("startdate"));
								content_in.setText(obj.optString("supplement"));
								seat_in.setText(obj.optString("needseat"));
								packages_in.setText(obj.optString("packages"));
								// route and routeareacode are parallel semicolon lists: "A;B;C"
								// with "a;b;c" gives start A/a, end C/c and one stop B/b. The -1
								// limit keeps trailing empty codes so the last code still lines up
								// with the last stop, so "a;b;" keeps three entries. A stop
								// without a code gets an empty one.
								String[] route = obj.optString("route").split(";");
								String[] code = obj.optString("routeareacode").split(";", -1);
								start_position = new PathPositionBean(route[0], "", code[0]);
								end_position = new PathPositionBean(route[route.length - 1], "", code[code.length - 1]);
								for (int i = 1; i < route.length - 1; i++) {
									dataList.add(new PathPositionBean(route[i], "", i < code.length ? code[i] : ""));
								}
								showRoute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("id", id);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean putFields(HashMap<String, String> params) {
		// The id is added before delegating, so the parent still supplies all the other form
		// fields.
		params.put("pinche_id", id);
		return super.putFields(params);
	}

	@Override
	protected String getUrl() {
		return "http://api.carpool.example:7084/index.php?r=pinche/editpinche";
	}

	@Override
	protected String getDoneText() {
		return "修改搭车成功";
	}
}

/*
 * Lists the user's favorite guides fetched from the server and, on a tap, either returns the
 * guide's id to the caller or opens its detail page. onCreate reads the "type" extra, connects the
 * list to the inline adapter and calls getDataList once. The callback appends parsed beans to
 * dataList and notifies the adapter, which reads dataList directly. When type is "getId", a tap
 * sets RESULT_OK with an "id" extra and writes the guide name into the shared application object
 * before finishing.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telvarex.bean.MyCollectGuideBean;
import com.telvarex.common.AnimateFirstDisplayListener;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SystemHelper;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的攻略。type为"getId"时（行程里换路线）点选后返回攻略id，否则打开攻略详情
 */
public class MyCollectGuideActivity extends SlidingActivity implements View.OnClickListener {
	private ListView list;
	private RelativeLayout empty;
	/**
	 * Shared by the adapter and the click listener; an index in this list is the row position in
	 * the ListView.
	 */
	private ArrayList<MyCollectGuideBean> dataList = new ArrayList<MyCollectGuideBean>();
	private MyApplication myApplication;
	private ProgressDialog dialog;
	/**
	 * Mode from the launching intent. Only the exact value "getId" makes taps return a result;
	 * null or any other value opens the detail page.
	 */
	private String type;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collect_content);
		myApplication = (MyApplication) getApplicationContext();
		type = getIntent().getStringExtra("type");
		dialog = new ProgressDialog(this);
		((TextView) findViewById(R.id.title)).setText("攻略");
		list = (ListView) findViewById(R.id.listView);
		empty = (RelativeLayout) findViewById(R.id.empty);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyCollectGuideBean bean = dataList.get(position);
				if ("getId".equals(type)) {
					Intent result = new Intent();
					result.putExtra("id", bean.getId());
					myApplication.current_guide_title = bean.getName(); // the callers read the title there
					setResult(RESULT_OK, result);
					finish();
					overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				} else {
					Intent intent = new Intent(MyCollectGuideActivity.this, GuideDetailActivity.class);
					intent.putExtra("id", bean.getId());
					IntentUtils.getInstance().startActivity(MyCollectGuideActivity.this, intent);
				}
			}
		});
		findViewById(R.id.imageBack).setOnClickListener(this);
		getDataList();
	}

	/**
	 * Posts the login token and user id and shows a progress dialog, which the callback cancels
	 * before anything else. Success needs both HTTP 200 and status code "0"; then
	 * data.favoriteguidelist is parsed and appended. A non-200 response only shows a toast. A
	 * non-zero status or a JSON error also updates the empty view, which appears whenever dataList
	 * is still empty.
	 */
	private void getDataList() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString("http://api.example:7084/index.php?r=favorite/favoriteguidelist", params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() != 200) {
							Toast.makeText(MyCollectGuideActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(data.getJson());
							if (jsonObj.getJSONObject("status").getString("code").equals("0")) {
								dataList.addAll(MyCollectGuideBean.newInstanceList(
										jsonObj.getJSONObject("data").getString("favoriteguidelist")));
								adapter.notifyDataSetChanged();
								empty.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
							} else {
								Toast.makeText(MyCollectGuideActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
								empty.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(MyCollectGuideActivity.this, "获取数据失败！", Toast.LENGTH_SHORT).show();
							empty.setVisibility(dataList.size() == 0 ? View.VISIBLE : View.GONE);
						}
					}
				});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id; the click listener works from position, not
			// from this id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. The name and the image are set on every call, so a reused row
			// never keeps the previous guide's data.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_collect_guide_item, parent, false);
			}
			MyCollectGuideBean bean = dataList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bean.getName());
			// The bean's img value is a path appended to a fixed server prefix and loaded with the
			// shared display options.
			ImageLoader.getInstance().displayImage("http://api.example:7081/" + bean.getImg(),
					(ImageView) convertView.findViewById(R.id.img), SystemHelper.getDisplayImageOptions(),
					new AnimateFirstDisplayListener());
			return convertView;
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageBack) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the back image: finish with the slide-out animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

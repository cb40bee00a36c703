/*
 * Searches users by the mobile number typed into the box and lists the matches; tapping one opens
 * ChatShowUserinfoActivity with that member's id. The keyboard's search action triggers loadData,
 * which posts the text to the API. Its callback fills the shared dataList and binds the adapter.
 * The clear button empties both the results and the input.
 */
package com.telvarex.IM;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.ChatSearchFriendsListAdapter;
import com.telvarex.bean.ChatSearchListBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatSearchFriendsActivity extends SlidingActivity implements
		View.OnClickListener {
	private EditText search_in;
	private TextView cancel;
	private ImageView clear;
	private XListView list;

	private ProgressDialog dialog;
	private MyApplication myApplication;
	private ChatSearchFriendsListAdapter adapter;
	private ArrayList<ChatSearchListBean> dataList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_search_friends_view);
		myApplication = (MyApplication) getApplicationContext();
		dataList = new ArrayList<ChatSearchListBean>();
		adapter = new ChatSearchFriendsListAdapter(this);
		initView();
	}

	private void initView() {
		dialog = new ProgressDialog(this);
		cancel = (TextView) findViewById(R.id.cancel);
		search_in = (EditText) findViewById(R.id.search_in);
		clear = (ImageView) findViewById(R.id.clear);
		list = (XListView) findViewById(R.id.list_view);

		list.setPullRefreshEnable(false);
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);

		search_in
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the IME search action is consumed. Empty input shows a prompt and
						// sends no request.
						boolean _return = false;
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							if (!search_in.getText().toString().equals("")) {
								loadData();
							} else {
								Toast.makeText(
										ChatSearchFriendsActivity.this,
										"请输入搜索内容", Toast.LENGTH_SHORT).show();
							}
							_return = true;
						}
						return _return;
					}
				});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final ChatSearchListBean bean = (ChatSearchListBean) list
						.getItemAtPosition(position);
				Intent intent = new Intent(ChatSearchFriendsActivity.this,
						ChatShowUserinfoActivity.class);
				intent.putExtra("id", bean.getMember_id());
				IntentUtils.getInstance().startActivity(
						ChatSearchFriendsActivity.this, intent);
			}
		});
		clear.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void loadData() {
		String search_val = search_in.getText().toString();
		// Old results are removed before the request, but the adapter is not told until a response
		// adds rows.
		dataList.clear();
		list.setVisibility(View.VISIBLE);
		clear.setVisibility(View.VISIBLE);
		// Hides the soft keyboard so the results are not covered while loading.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_in.getWindowToken(), 0);
		dialog.setMessage("加载中...");
		dialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// The text is sent as typed, spaces included, with no other checks.
		params.put("mobile", search_val);
		String url = "http://api.example:7084/index.php?r=hichat/searchuserbymobile";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					public void dataLoaded(final ResponseData entity) {
						dialog.cancel();
						if (entity.getCode() == 200) {
							String json = entity.getJson();
							try {
								JSONObject json_obj = new JSONObject(json);
								JSONObject statue_obj = json_obj
										.getJSONObject("status");
								// Only status "0" is handled. Other codes, non-200 responses and
								// JSON errors just dismiss the dialog, without a message.
								if (statue_obj.getString("code").equals("0")) {
									JSONObject obj = json_obj
											.getJSONObject("data");
									String arr_str = obj.getString("user");
									// An empty result is detected by the user field being exactly
									// the string "[]"; anything else is parsed into beans by
									// newInstanceList.
									if (!arr_str.equals("[]")) {
										ArrayList<ChatSearchListBean> dataList1 = ChatSearchListBean
												.newInstanceList(arr_str);
										dataList.addAll(dataList1);
										// The adapter is attached the first time results arrive
										// and is given the same dataList instance each time.
										list.setAdapter(adapter);
										adapter.setData(dataList);
									} else {
										Toast.makeText(
												ChatSearchFriendsActivity.this,
												"没有搜索记录", Toast.LENGTH_SHORT)
												.show();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			// Clears the rows and the input. The list and clear icon stay visible until the next
			// search.
			dataList.clear();
			adapter.notifyDataSetChanged();
			search_in.setText("");
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean _return;
		// Back finishes with the slide animation and returns false instead of passing the key to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			_return = false;
		} else {
			_return = super.onKeyDown(keyCode, event);
		}
		return _return;
	}
}

/*
 * Runs a title search over guides for the current city. It shows a row of hot-search chips loaded
 * from the server and a row of past-search chips kept in the application object as one
 * comma-separated string. Typing a term, tapping either kind of chip or pulling to refresh all go
 * through loadData, which resets to the first page, swaps the history panel for the result list
 * and posts size, offset, title and city id. loadMoreData then appends later pages using the
 * shared page_offset. Tapping a result opens its detail screen by id.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.HomeAroundListAdapter;
import com.telvarex.bean.HomeAroundBean;
import com.telvarex.common.MyApplication;
import com.telvarex.custom.FlowLayout;
import com.telvarex.custom.XListView;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends SlidingActivity implements View.OnClickListener, XListView.IXListViewListener {
	private TextView cancel, history_text, clear_btn;
	private EditText search_in;
	private ImageView clear;
	private LinearLayout history;
	private FlowLayout history_box, hot_box;

	/**
	 * Pull-to-refresh list of results; load-more starts off and is switched on only after a full
	 * page arrives.
	 */
	private XListView list;

	private ArrayList<HomeAroundBean> dataList;
	private HomeAroundListAdapter listAdapter;
	private ProgressDialog dialog;
	private Handler mHandler;
	private MyApplication myApplication;

	/**
	 * Every request asks for this many rows, and a reply with exactly this many turns load-more
	 * on.
	 */
	private int page_size = 10;
	/**
	 * Offset of the page being requested: loadData resets it to 0, onLoadMore advances it and a
	 * failed load-more rolls it back.
	 */
	private int page_offset = 0;

	/**
	 * Current search term, sent as the title parameter and written back into the input box by
	 * loadData.
	 */
	private String search_val = "";
	/**
	 * Mirror of the stored history, rebuilt by initData and checked so a term already recorded is
	 * not appended again.
	 */
	private ArrayList<String> history_data = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		myApplication = (MyApplication) getApplicationContext();

		initView(); // 初始化视图

		// Hot chips appear only when the server answers, while the history chips are built at once
		// from stored data.
		loadHotSearchData();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any refresh or load-more runnable still waiting out its 500 ms delay, so it cannot
		// run after the screen is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		history_text = (TextView) findViewById(R.id.history_text);
		clear_btn = (TextView) findViewById(R.id.clear_btn);

		search_in = (EditText) findViewById(R.id.search_in);
		clear = (ImageView) findViewById(R.id.clear);

		history_box = (FlowLayout) findViewById(R.id.history_box);
		hot_box = (FlowLayout) findViewById(R.id.hot_box);
		history = (LinearLayout) findViewById(R.id.history);

		list = (XListView) findViewById(R.id.list_view);
		list.setPullRefreshEnable(true);
		// Load-more stays off until a load callback sees a full page.
		list.setPullLoadEnable(false);
		list.setAutoLoadEnable(false);
		list.setXListViewListener(this);

		// 添加文本改变监听
		search_in.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon while the box holds any text and hides it once the box is
				// emptied, for example by the clear button.
				if (s.toString() != null && !"".equals(s.toString())) {
					clear.setVisibility(View.VISIBLE);
				} else {
					clear.setVisibility(View.GONE);
				}
			}
		});

		// 设置enter监听
		search_in.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionID,
					KeyEvent keyEvent) {
				// 按下发送键或回车键
				if (actionID == EditorInfo.IME_ACTION_SEND || keyEvent != null
						&& KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode()) {
					// Empty input only shows a prompt toast and sends nothing.
					if (!search_in.getText().toString().equals("")) {
						search_val = search_in.getText().toString();
						// Only a new term is recorded, as the term plus a trailing comma: history
						// "a," plus "b" becomes "a,b,". initData then redraws the chips and
						// refreshes history_data.
						if (!history_data.contains(search_val)) {
							myApplication.setSearch_history(myApplication
									.getSearch_history() + search_val + ",");
							dataList.clear();
							initData();
						}

						// Runs for new and repeated terms alike.
						loadData();
					} else {
						Toast.makeText(SearchActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					}

					// Returning true consumes the action so the editor does not handle it further.
					return true;
				}
				return false;
			}
		});

		// 侦听列表项点击事件
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// Only a non-null row opens the guide detail screen, passing the guide id under
				// the id extra.
				HomeAroundBean bean = (HomeAroundBean) list.getItemAtPosition(position);
				if (bean != null) {
					Intent intent = new Intent(SearchActivity.this,
							GuideDetailActivity.class);
					intent.putExtra("id", bean.getId());
					IntentUtils.getInstance().startActivity(SearchActivity.this,
							intent);
				}
			}
		});

		// The adapter is attached to the list only when loadData receives its first non-empty
		// page.
		dataList = new ArrayList<HomeAroundBean>();
		listAdapter = new HomeAroundListAdapter(this);

		dialog = new ProgressDialog(this);
		mHandler = new Handler();

		cancel.setOnClickListener(this);
		clear.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
	}

	/**
	 * 加载热门搜索数据
	 */
	private void loadHotSearchData() {
		String url = "http://info.search-service.example:7084/index.php?r=recommend/hotsearch";

		RemoteDataHandler.asyncDataStringGet(url,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Chips are added only for an HTTP 200 whose status.code equals "0"; any
						// other reply or a JSON error leaves the hot row empty.
						if (data.getCode() == 200) { // 成功
							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);

								JSONObject status = jsonObj.getJSONObject("status");
								String code = status.getString("code");

								if (code.equals("0")) { // 成功
									String arr_str = jsonObj.getString("data");
									// An empty data array adds nothing. Each element must carry a
									// searchword string, used both as the chip text and as the
									// term searched on tap.
									if (!arr_str.equals("[]")) {
										JSONArray jsonArr = new JSONArray(arr_str);

										for (int i = 0; i < jsonArr.length(); i++) {
											JSONObject item = jsonArr.getJSONObject(i);

											View view = getLayoutInflater().inflate(
													R.layout.search_history_item, null);

											TextView histoty_item = (TextView) view.findViewById(R.id.name);
											histoty_item.setText(item.getString("searchword"));
											final String val = item.getString("searchword");
											view.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View arg0) {
													// A hot chip searches directly and is not added to
													// history.
													search_val = val;
													loadData();
												}
											});
											hot_box.addView(view);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Rebuilds the history row from the stored string, removing the old chips first so repeated
	 * calls do not duplicate them. Java's split drops trailing empty strings, so "a,b," gives two
	 * chips, "a" and "b", and a term that itself contains a comma shows as separate chips.
	 */
	private void initData() {
		String data = myApplication.getSearch_history();
		history_box.removeAllViews();

		// The clear-history button shows only when some history exists.
		clear_btn.setVisibility(View.GONE);

		if (data != null && !data.equals("")) {
			history_text.setText("搜索记录");
			clear_btn.setVisibility(View.VISIBLE);

			// A fresh list replaces history_data, so it always matches the chips just drawn.
			history_data = new ArrayList<String>();

			String[] data_str = data.split(",");
			for (int i = 0; i < data_str.length; i++) {
				View view = getLayoutInflater().inflate(R.layout.search_history_item,
						null);
				TextView histoty_item = (TextView) view.findViewById(R.id.name);
				histoty_item.setText(data_str[i]);
				final String val = data_str[i];
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						search_val = val;
						loadData();
					}
				});
				history_box.addView(view);

				history_data.add(data_str[i]);
			}
		} else {
			// With nothing stored, the list is emptied and the label switches to the no-history
			// text.
			history_data.clear();
			history_text.setText("暂无搜索记录");
		}
	}

	/**
	 * 加载搜索数据
	 */
	private void loadData() {
		// A new search (typed, a chip or a refresh) starts from its own first page.
		dataList.clear();
		listAdapter.notifyDataSetChanged();
		page_offset = 0;
		// Hides the history panel and shows the result list; the clear button brings the panel
		// back.
		history.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		clear.setVisibility(View.VISIBLE);
		// Writes a chip's term into the box, and the text watcher then shows the clear icon.
		search_in.setText(search_val);

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_in.getWindowToken(), 0);

		// The callback cancels this dialog whatever the reply.
		dialog.setMessage("加载中...");
		dialog.show();

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("title", search_val);
		params.put("cityid", myApplication.getCityId());

		String url = "http://info.search-service.example:7084/index.php?r=guide/searchguidebytitle";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Ends the dialog and any pull-refresh animation before the result is
						// checked, so a failed request still clears both.
						dialog.cancel();
						list.stopRefresh();
						if (data.getCode() == 200) { // 成功

							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								// A missing or null data field changes nothing, so the list stays
								// as empty as loadData left it.
								if(!jsonObj.isNull("data")){
									list.setRefreshTime(getTime());
									String arr_str = jsonObj.getString("data");
									if (!arr_str.equals("[]")) {
										ArrayList<HomeAroundBean> dataList1 = HomeAroundBean.newInstanceList(arr_str);
										dataList.addAll(dataList1);
										// The adapter is attached here, so the list has none until
										// the first non-empty page.
										list.setAdapter(listAdapter);
										listAdapter.setData(dataList);
										listAdapter.notifyDataSetChanged();
										
										// A full page, for example 10 rows of 10, enables
										// load-more; 7 rows or an empty array disables it.
										if (dataList1.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										} else {
											list.setPullLoadEnable(false);
											list.setAutoLoadEnable(false);
										}
									} else {
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// Sends the page_offset that onLoadMore has already advanced, and the reply is appended to
		// dataList rather than replacing it.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("size", String.valueOf(page_size));
		params.put("offset", String.valueOf(page_offset));
		params.put("title", search_val);
		params.put("cityid", myApplication.getCityId());

		String url = "http://info.search-service.example:7084/index.php?r=guide/searchguidebytitle";
		RemoteDataHandler.asyncPostDataString(url, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// Ends the load-more footer animation first, whatever the reply.
						list.stopLoadMore();
						dialog.cancel();
						if (data.getCode() == 200) { // 成功

							String json = data.getJson();
							try {
								JSONObject jsonObj = new JSONObject(json);
								if(!jsonObj.isNull("data")){
									list.stopRefresh();
									list.setRefreshTime(getTime());
									String arr_str = jsonObj.getString("data");
									if (!arr_str.equals("[]")) {
										ArrayList<HomeAroundBean> dataList1 = HomeAroundBean
												.newInstanceList(arr_str);
										dataList.addAll(dataList1);
										listAdapter.notifyDataSetChanged();
										
										if (dataList1.size() == page_size) {
											list.setPullLoadEnable(true);
											list.setAutoLoadEnable(true);
										} else {
											list.setPullLoadEnable(false);
											list.setAutoLoadEnable(false);
										}
									} else {
										list.setPullLoadEnable(false);
										list.setAutoLoadEnable(false);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A non-200 reply undoes the advance made in onLoadMore, so offset 20
							// falls back to 10 and the next attempt asks for the same page.
							page_offset = page_offset - page_size;
						}
					}
				});
	}

	private String getTime() {
		// Timestamp shown as the list's last refresh time, as month-day and hour:minute.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void onRefresh() {
		// Runs the reload 500 ms later on the main thread through mHandler; onDestroy cancels it
		// if it is still pending.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dataList.clear();

				page_offset = 0;
				loadData();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances by one page before the request, for example from 0 to 10 after the
				// first page.
				page_offset += page_size;
				loadMoreData();
			}
		}, 500);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.clear:
			// Brings back the history panel and empties the box; the result list keeps its rows
			// until the next search.
			history.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
			search_in.setText("");
			break;
		case R.id.clear_btn:
			// Erases the stored history and redraws, which shows the no-history label and hides
			// this button.
			myApplication.setSearch_history("");
			initData();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same slide animation as the cancel button instead of the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}

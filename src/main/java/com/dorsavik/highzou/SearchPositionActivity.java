/*
 * Lets the user pick a place by typing: each non-empty change to the input box queries the map
 * SDK's input-tips service. Returned tips that carry both a name and an area code fill the list.
 * Tapping a row returns that name and area code to the caller with RESULT_OK and closes with a
 * left-slide animation. One progress dialog, created on the first query and then reused, is shown
 * for each query and dismissed when onGetInputtips answers.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.telvarex.adapter.SearchPositionListAdapter;
import com.telvarex.bean.PathPositionBean;

import java.util.ArrayList;
import java.util.List;

public class SearchPositionActivity extends Activity implements View.OnClickListener, Inputtips.InputtipsListener {
	private TextView cancel, title;
	private EditText search_in;
	private ImageView clear;
	
	private ListView list;
	
	/**
	 * Rows built from the latest tips; cleared on each successful reply and by the clear button.
	 */
	private ArrayList<PathPositionBean> dataList;
	private SearchPositionListAdapter adapter;
	
	/**
	 * Created lazily on first use and then reused for every query.
	 */
	private ProgressDialog progDialog = null; // 搜索时进度条
	
	private String keyWord;
	private int currentPage = 0;// 当前页面，从0开始计数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_position_view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		initView(); // 初始化视图
	}

	private void initView() {
		cancel = (TextView) findViewById(R.id.cancel);
		
		search_in = (EditText) findViewById(R.id.search_in);
		clear = (ImageView) findViewById(R.id.clear);
		
		list = (ListView) findViewById(R.id.list);
		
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
				// Each non-empty edit starts a new query, so typing three letters sends three
				// requests. Emptying the box only hides the icon and leaves the list as it was.
				if (s.toString() != null && !"".equals(s.toString())) {
					clear.setVisibility(View.VISIBLE);
					keyWord = search_in.getText().toString();
					doSearchQuery();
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
					// Enter or send on a non-empty box repeats the query for the current text;
					// empty input only shows a prompt toast.
					if (!search_in.getText().toString().equals("")) {
						keyWord = search_in.getText().toString();
						doSearchQuery();
					} else {
						Toast.makeText(SearchPositionActivity.this, "请输入搜索内容",
								Toast.LENGTH_SHORT).show();
					}

					return true;
				}
				return false;
			}
		});
		
		// 侦听列表项点击事件，返回所选位置
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				// The result carries the tip's name under name and its area code under code; a
				// null row does nothing.
				PathPositionBean bean = (PathPositionBean) list.getItemAtPosition(position);
				if (bean != null) {
					Intent returnIntent = new Intent();  
					returnIntent.putExtra("name", bean.getName());  
					returnIntent.putExtra("code", bean.getAdCode());    
					setResult(RESULT_OK,returnIntent);
					finish();  
					overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				}
			}
		});
		
		dataList = new ArrayList<PathPositionBean>();
		adapter = new SearchPositionListAdapter(this);

		cancel.setOnClickListener(this);
		clear.setOnClickListener(this);
	}
	
	/**
	 * 开始进行输入提示搜索
	 */
	protected void doSearchQuery() {
		showProgressDialog();// 显示进度框
		
		//提示搜索
		InputtipsQuery inputquery = new InputtipsQuery(keyWord, "");
		Inputtips inputTips = new Inputtips(SearchPositionActivity.this, inputquery);
		inputTips.setInputtipsListener(this);
		// The request runs asynchronously, and its result arrives in onGetInputtips on this
		// activity, registered just above.
		inputTips.requestInputtipsAsyn();
	}
	
	/**
	 * 显示进度条对话框
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		// Not cancelable, so the user waits until onGetInputtips dismisses it.
		progDialog.setCancelable(false);
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void dissmissProgressDialog() {
		// Does nothing if no dialog has been created yet.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.clear:
			// Clears the rows first. Setting empty text then fires the watcher, which hides the
			// icon and starts no query.
			dataList.clear();
			search_in.setText("");
			adapter.notifyDataSetChanged();
			
			clear.setVisibility(View.GONE);
			//设置可以获取焦点  
			search_in.setFocusable(true);
			search_in.setFocusableInTouchMode(true);
			//请求获取焦点  
			search_in.requestFocus();
			//调用系统输入法  
			InputMethodManager inputManager = (InputMethodManager)search_in.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(search_in, 0);
			
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		}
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

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// The dialog is dismissed on every reply, success or not.
		dissmissProgressDialog();// 隐藏对话框
		// The code treats 1000 as success; any other code shows a no-results toast and keeps the
		// previous rows.
		if (rCode == 1000) {// 正确返回
			dataList.clear();
		    List<String> listString = new ArrayList<String>();
			for(int i=0; i<tipList.size(); i++){
				// Tips with an empty name or an empty area code are skipped: of three tips where
				// one lacks an area code, only two rows appear.
				if(tipList.get(i).getName().length()>0 && tipList.get(i).getAdcode().length()>0){
					PathPositionBean bean = new PathPositionBean(tipList.get(i).getName(), tipList.get(i).getDistrict(), tipList.get(i).getAdcode());
					dataList.add(bean);
				}
				
				listString.add(tipList.get(i).getName());
			}
			
			// The adapter is set again on each successful reply and then given the rebuilt list.
			list.setAdapter(adapter);
			adapter.setData(dataList);
		} else {
			Toast.makeText(SearchPositionActivity.this, "没有搜索结果", Toast.LENGTH_SHORT).show();
		}
	}
}

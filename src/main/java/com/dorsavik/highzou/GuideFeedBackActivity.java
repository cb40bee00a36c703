/*
 * Collects an error report about one guide entry and posts it to a feedback endpoint. The id and
 * type arrive as intent extras and survive recreation through the saved-instance bundle. Each of
 * five checkboxes adds or removes its own numeric code in selectIn. submit sums those codes into
 * one errortype value and sends it with the free text and the current member id. A reply whose
 * status code is "0" closes the screen, and the back button, the back key and a success all finish
 * with the same left slide animation.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideFeedBackActivity extends SlidingActivity implements View.OnClickListener{
	private ImageView back;
	private TextView title;
	private CheckBox wrong_word,wrong_distance,wrong_describe,wrong_position,other_check;
	private EditText feedback_info;
	private Button submit;
	private ProgressDialog dialog;
	private MyApplication myApplication;
	
	/**
	 * Holds the string codes of the checked boxes in the order they were ticked. The contains
	 * checks in each listener keep every code at most once, so the sum in submit counts each flag
	 * a single time.
	 */
	private ArrayList<String> selectIn = new ArrayList<String>();
	/**
	 * Codes for the five checkboxes: wrod goes with wrong_word, distance with wrong_distance,
	 * position with wrong_position, describe with wrong_describe and other with other_check. Each
	 * is a distinct power of two, so every combination of ticks gives a different sum.
	 */
	private String wrod = "1";
	private String distance = "4";
	private String position = "2";
	private String describe = "8";
	private String other = "16";
	private String id = "";
	private String type = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.feedback_view);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		// A fresh launch reads id and type from the intent. A recreated activity reads the copies
		// written in onSaveInstanceState, because the fields themselves are not kept across
		// recreation.
		if(savedInstanceState == null){
			id = getIntent().getStringExtra("id");
			type = getIntent().getStringExtra("type");
		}else{
			id = savedInstanceState.getString("id");
			type = savedInstanceState.getString("type");
		}
		initView();
	}
	
	protected void onSaveInstanceState(Bundle outState){
		outState.putString("id",id);
		outState.putString("type",type);
		super.onSaveInstanceState(outState);
	}
	
	private void initView(){
		back = (ImageView) findViewById(R.id.imageBack);
		title = (TextView) findViewById(R.id.title);
		wrong_word = (CheckBox) findViewById(R.id.wrong_word);
		other_check = (CheckBox) findViewById(R.id.other);
		wrong_distance = (CheckBox) findViewById(R.id.wrong_distance);
		wrong_position = (CheckBox) findViewById(R.id.wrong_position);
		wrong_describe = (CheckBox) findViewById(R.id.wrong_describe);
		submit = (Button) findViewById(R.id.submit);
		feedback_info = (EditText) findViewById(R.id.feedback_info);
		dialog=new ProgressDialog(this);
		
		title.setText("反馈");
		
		// The five listeners below share one pattern and differ only in the code they toggle:
		// checking adds the code if it is absent, and unchecking removes it if it is present.
		wrong_word.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if(!selectIn.contains(wrod)){					
						selectIn.add(wrod);
					}
				}else{
					if(selectIn.contains(wrod)){
						selectIn.remove(wrod);
					}
				}
			}
		});
		
		wrong_distance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if(!selectIn.contains(distance)){					
						selectIn.add(distance);
					}
				}else{
					if(selectIn.contains(distance)){
						selectIn.remove(distance);
					}
				}
			}
		});
		
		wrong_describe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if(!selectIn.contains(describe)){					
						selectIn.add(describe);
					}
				}else{
					if(selectIn.contains(describe)){
						selectIn.remove(describe);
					}
				}
			}
		});
		
		wrong_position.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if(!selectIn.contains(position)){					
						selectIn.add(position);
					}
				}else{
					if(selectIn.contains(position)){
						selectIn.remove(position);
					}
				}
			}
		});
		
		other_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked){
					if(!selectIn.contains(other)){					
						selectIn.add(other);
					}
				}else{
					if(selectIn.contains(other)){
						selectIn.remove(other);
					}
				}
			}
		});
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	
	private void submit(){
		// With nothing ticked, no request is made and only a toast is shown.
		if(selectIn.size() != 0){
			// the error types are bit flags, their sum is sent as one value
			int val = 0;
			// Example: ticking wrong_word and wrong_position gives selectIn ["1", "2"], so val is
			// 1 + 2 = 3. Ticking all five boxes gives 1 + 4 + 8 + 2 + 16 = 31.
			for(int i=0;i<selectIn.size();i++){
				String item = selectIn.get(i);
				val = val + Integer.parseInt(item);
			}
			
			dialog.setMessage("加载中...");
			dialog.show();		
			String url = "http://info.guide.example:7084/index.php?r=feedback/send";		
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("type", type);
			params.put("errortype", String.valueOf(val));
			// The text field may be empty and is sent as it is; only the checkbox selection is
			// required.
			params.put("content", feedback_info.getText().toString());
			params.put("user_id", myApplication.getMemberID());
			
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData responseData) {
					// The progress dialog is closed on every callback, before the HTTP code is
					// checked, so it is dismissed whatever the outcome.
					dialog.cancel();
					// Only an HTTP 200 reply is read. Any other code just closes the dialog, and
					// the screen stays open so the user can submit again.
					if(responseData.getCode()==200){
						String json = responseData.getJson();
						try {
							JSONObject jsonObj = new JSONObject(json);
							JSONObject status = jsonObj.getJSONObject("status");
							String code = status.getString("code");
							
							if(code.equals("0")){
								Toast.makeText(GuideFeedBackActivity.this, "反馈成功，谢谢！", Toast.LENGTH_SHORT).show();
								GuideFeedBackActivity.this.finish();
								GuideFeedBackActivity.this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
							}else{
								Toast.makeText(GuideFeedBackActivity.this, "反馈失败", Toast.LENGTH_SHORT).show();
							}								
						} catch (JSONException e) {
							// A reply without a parseable status object is only logged, with no
							// toast, and the screen stays open.
							e.printStackTrace();
						}
					}
				}	
			});
			
		}else{
			Toast.makeText(this, "请选择反馈类型", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back key finishes with the same animation as the back button and returns false; other
	 * keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return flag;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}
}

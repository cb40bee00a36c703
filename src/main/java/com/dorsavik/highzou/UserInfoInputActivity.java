/*
 * Lets the user edit one profile field, chosen by the "type" label from the launching intent or
 * from restored state, and posts the new value to the server. onCreate shows the matching editor:
 * the plain text box by default, a 50-character intro box, a two-option gender picker, or a date
 * picker that writes the chosen date into a text view. saveUserInfo reads the value from whichever
 * editor matches the type, adds a numeric field code and posts it. When the server's status code
 * is "0", it returns the value as the "result" extra with RESULT_OK. Cancel and the back key
 * finish without setting a result.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.pickerview.CustomListener;
import com.telvarex.pickerview.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoInputActivity  extends Activity implements View.OnClickListener{
	private TextView title;
	private TextView save;
    private MyApplication myApplication;
    /**
     * Field label that drives every branch below; it is saved in onSaveInstanceState so it
     * survives recreation, and it must be non-null because each check calls equals on it.
     */
    private String type;
    private TextView cancel;
    private EditText input;
    private TextView count;
    private EditText intro_in;
    private TextView time;
    private  TimePickerView pvCustomTime;
    private RelativeLayout input_box;
    private RelativeLayout intro_box;
    private LinearLayout gender_box;
    private RelativeLayout man;
    private RelativeLayout women;
    private ImageView man_on;
    private ImageView women_on;
    /**
     * Starts as "1", the male option, until the user taps one; "0" is the female option, and the
     * save callback turns the code back into a label for the result.
     */
    private String gender="1";
    private ProgressDialog dialog;
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_input);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication=(MyApplication)UserInfoInputActivity.this.getApplicationContext();
		// A fresh launch reads the label from the intent; after recreation it comes from the
		// bundle written in onSaveInstanceState.
		if (savedInstanceState==null) {
			type=this.getIntent().getStringExtra("type");
		    
		}else {
			type=savedInstanceState.getString("type");
		}	
		// Created once and reused: it is shown before each save request and cancelled in the
		// request callback.
		dialog= new ProgressDialog(UserInfoInputActivity.this);
		input=(EditText)findViewById(R.id.input);
		intro_in=(EditText)findViewById(R.id.intro);
		title=(TextView)findViewById(R.id.title);
    	title.setText("修改"+type);
    	cancel=(TextView)findViewById(R.id.cancel);
    	save=(TextView)findViewById(R.id.save);
    	time=(TextView)findViewById(R.id.time);
    	count=(TextView)findViewById(R.id.count);
    	
    	input_box=(RelativeLayout)findViewById(R.id.input_box);
    	intro_box=(RelativeLayout)findViewById(R.id.intro_box);
    	gender_box=(LinearLayout)findViewById(R.id.gender_box);
    	man=(RelativeLayout)findViewById(R.id.man);
    	women=(RelativeLayout)findViewById(R.id.women);
    	man_on=(ImageView)findViewById(R.id.man_on);
    	women_on=(ImageView)findViewById(R.id.women_on);
    	
    	// The picker must be built before the birthday branch below calls show() on it.
    	initCustomTimePicker();
    	intro_in.addTextChangedListener(new TextWatcher() {
    		  private CharSequence temp;
    		  private int editStart ;
    		  private int editEnd ;
    		  @Override
    		  public void onTextChanged(CharSequence s, int start, int before, int count1) {
    		   temp = s;
    		   int num = 50 - intro_in.getText().length();
    		   count.setText(String.valueOf(50-count1));
    		  }
    		  @Override
    		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    		  }

    		  @Override
    		  public void afterTextChanged(Editable s) {
    		   editStart = intro_in.getSelectionStart();
    		   editEnd = intro_in.getSelectionEnd();
    		   // Shows the characters left, e.g. 48 typed gives 2.
    		   count.setText(String.valueOf(50-temp.length()));
    		   // trim input beyond the 50 character limit
    		   if (temp.length() > 50) {
    		    int excess = temp.length() - 50;
    		    int delStart = Math.max(0, editEnd - excess);
    		    s.delete(delStart, delStart + excess);
    		    intro_in.setText(s);
    		    intro_in.setSelection(delStart);
    		   }
    		  }
    		 });
    	// At most one of these three branches matches; any other label keeps the default text box.
    	if(type.equals("个人说明")){
    		input_box.setVisibility(View.GONE);
    		intro_box.setVisibility(View.VISIBLE);
    	}
    	if(type.equals("性别")){
    		input_box.setVisibility(View.GONE);
    		gender_box.setVisibility(View.VISIBLE);
    	}
    	// For the birthday type the box stays visible but the text field is swapped for the date
    	// view, and the picker opens at once.
    	if(type.equals("生日")){
    		input.setVisibility(View.GONE);
    		time.setVisibility(View.VISIBLE);
    		if (pvCustomTime != null) {
    			pvCustomTime.show();
    		}
    	}
    	

    	man.setOnClickListener(this);
    	women.setOnClickListener(this);
    	time.setOnClickListener(this);
    	cancel.setOnClickListener(this);
    	save.setOnClickListener(this);
	}
	 
    protected void onSaveInstanceState(Bundle bundle) {
		bundle.putString("type", type);
		super.onSaveInstanceState(bundle);
    }

    
    /**
     * Allows 1 Jan 1947 to 31 Dec 2020 and starts on today's date; Calendar months count from 0,
     * so 0 is January and 11 is December.
     */
    private void initCustomTimePicker() {
		Calendar selectedDate = Calendar.getInstance();
		Calendar startDate = Calendar.getInstance();
		startDate.set(1947,0,1);
		Calendar endDate = Calendar.getInstance();
		endDate.set(2020,11,31);
		//时间选择器
		pvCustomTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date, View v) {
				time.setText(getTime(date));
			}
		})
				.setType(TimePickerView.Type.YEAR_MONTH_DAY)
				.setDate(selectedDate)
				.setRangDate(startDate,endDate)
				.setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
					@Override
					public void customLayout(View v) {
						final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
						ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_cancel);
						tvSubmit.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// returnData hands the wheel's date to onTimeSelect, which writes
								// the formatted text into the time view.
								pvCustomTime.returnData(tvSubmit);
							}
						});
						ivCancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pvCustomTime.dismiss();
							}
						});
					}
				})
				.setSubmitColor(Color.BLACK)
				.setCancelColor(Color.WHITE)
				.setLineSpacingMultiplier(2.6f)
				.setTitleBgColor(Color.DKGRAY)
				.setContentSize(20)
				.build();
    }
    
    private String getTime(Date date) {//可根据需要自行截取数据显示
        // The pattern ends with a space, so a date comes out as e.g. "1990-05-03 " and that text
        // is what gets sent.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd ");
        return format.format(date);
    }
    
    private void saveUserInfo() {
    	// The text box value is the default and is replaced below for the birthday, gender and
    	// intro types.
    	String val=input.getText().toString();
    	if(type.equals("生日")){
    		val=time.getText().toString();
    	}
    	if(type.equals("性别")){
    		val=gender;
    	}
    	if(type.equals("个人说明")){
    		val=intro_in.getText().toString();
    		// The watcher already trims to 50, so this is a second guard before sending.
    		if(val.length()>50){
    			Toast.makeText(UserInfoInputActivity.this, "不得超过50字!", Toast.LENGTH_SHORT).show();
    			return;
    		}
    	}
    	// Empty text stops the request; for the birthday type this happens while the date view is
    	// still empty.
    	if(val.equals("")||val.length()==0){
    		Toast.makeText(UserInfoInputActivity.this, "内容不能为空!", Toast.LENGTH_SHORT).show();
   	     	return;
    	}else{   		
   	     	// Copied into a final local so the async callback can put it in the result.
   	     	final String reVal=val;
   	     	String url = "http://api.example:7084/index.php?r=mobileuser/updateuserinfobytype";
   	     	HashMap<String, String> params = new HashMap<String, String>();
   	     	
   	     	// The login key and member ID come from the shared application object and identify the
   	     	// user to the server.
   	     	params.put("token", myApplication.getLoginKey());
   	     	params.put("user_id", myApplication.getMemberID());
   	     	if(type.equals("生日")){
   	     	params.put("value", time.getText().toString());
   	     	}else{
   	     	params.put("value", val);
   	     	}
   	     	//名字=1，性别=2，电话=3，邮箱=4，qq=5，微信=6，微博=7，生日=8，地址=9，职业=11
   	     	if(type.equals("名字")){
   	     		params.put("type", "1");
   	     	}
   	     	else if(type.equals("性别")){
   	     		params.put("type", "2");
   	     	}
   	     	else if(type.equals("电话")){
   	     		params.put("type", "3");
   	     	}
   	     	else if(type.equals("邮箱")){
   	     		params.put("type", "4");
   	     	}
   	     	else if(type.equals("QQ")){
   	     		params.put("type", "5");
   	     	}
   	     	else if(type.equals("微信")){
   	     		params.put("type", "6");
   	     	}
   	     	else if(type.equals("微博")){
   	     		params.put("type", "7");
   	     	}
   	     	else if(type.equals("生日")){
   	     		params.put("type", "8");
   	     	}
   	     	else if(type.equals("所在地")){
   	     		params.put("type", "9");
   	     	}
   	     	else if(type.equals("职业")){
   	     		params.put("type", "11");
   	     	}
   	     	else if(type.equals("个人说明")){
   	     		params.put("type", "15");
   	     	}
   	     	dialog.setMessage("加载中...");
		    dialog.show();
   	     	// The callback runs when the request finishes and cancels the dialog first, so it
   	     	// closes on every outcome.
   	     	RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
   		        @Override
   		        public void dataLoaded(ResponseData data) {
   		            dialog.cancel();
   		            // Only HTTP 200 is handled; any other code closes the dialog and shows
   		            // nothing.
   		            if (data.getCode() == 200) {
   		                String json = data.getJson();
   		                try {
                            JSONObject jo = new JSONObject(json);
   		                    String code = jo.getJSONObject("status").getString("code");
                            if (code.equals("0")) {
                           	 
                           	 Intent returnIntent = new Intent();
			            	 // Gender goes out as a code but comes back to the caller as a label;
			            	 // every other type returns the value as sent.
			            	 if(type.equals("性别")){ 
			            		 if(reVal.equals("0")){
			            			returnIntent.putExtra("result", "女");
			            		 }else{
			            			returnIntent.putExtra("result", "男");
			            		 }
			 	             }else{
			 	            	returnIntent.putExtra("result", reVal);
			 	             } 
                    		 // The flag is set on the shared application object before the result
                    		 // is returned.
                    		 myApplication.IsLoadUserInfo = true;
                    		 setResult(RESULT_OK,returnIntent);
                    		 finish();
                    		 overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
                            } else {
                            	Toast.makeText(UserInfoInputActivity.this, "更新用户信息失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
   		            }
   		        }
   		    });  	 
   	     	
    	}
   	     	    
   	     	
    }
    /**
     * save, time, cancel, man and women are registered in onCreate; the back case is handled here
     * only if that view gets this listener somewhere else.
     */
    public void onClick(View v){		
		switch(v.getId()){
		case R.id.save:
			saveUserInfo();
			break;
		case R.id.time:
			if (pvCustomTime != null) {
    			pvCustomTime.show();
    		}
			break;
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		// The two options act as a radio pair: each tap sets the code and shows only its own check
		// mark.
		case R.id.man:
			gender="1";
			man_on.setVisibility(View.VISIBLE);
			women_on.setVisibility(View.GONE);
			break;
		case R.id.women:
			gender="0";
			women_on.setVisibility(View.VISIBLE);
			man_on.setVisibility(View.GONE);
			break;
		}
	}
	/**
	 * Back finishes with the same slide animation as cancel, and the method still returns false
	 * for that key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean executed = false;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
		}else{
			executed=super.onKeyDown(keyCode, event);
		}
		return executed;
	}

    
    
}

/*
 * Lets the user write a new comment or a reply on a route, guide or sight item and posts it to a
 * remote endpoint. onCreate reads the target id, reply id, reply name, mode and comment kind from
 * the intent or from saved state. It then picks the endpoint from the kind, builds the view, and
 * opens the login screen when the login key is empty. initView sets up a 150-character limit on
 * the text box and a paged smilies panel with 28 icons per page and one dot per page. The submit
 * button calls sub_comment, whose asynchronous callback finishes the screen on success and raises
 * the application's comment reload flag.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.adapter.SmiliesViewAdapter;
import com.telvarex.bean.SmiliesList;
import com.telvarex.common.MyApplication;
import com.telvarex.common.SmiliesData;
import com.telvarex.custom.CustomViewGroup;
import com.telvarex.custom.MyViewPager2;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.sidebanner.SlidePageAdapter;
import com.telvarex.slideback.IntentUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteCommentActivity extends Activity implements View.OnClickListener{

	private ImageView back;
	private TextView sub;
	private TextView text_count;
	private EditText content;
	private TextView title;
	private ImageView buttonSimilies;
	private RelativeLayout emoji_box;
	private MyViewPager2 viewpager;
	private LinearLayout dot;
	
	private ProgressDialog dialog;  
	private MyApplication myApplication;  
	
	/**
	 * type "comment" means a new comment, and "re_comment" means a reply, which also sends
	 * comment_id as replyto. comment_type selects the endpoint and the name of the id parameter.
	 */
	private String user_id,re_name = "",id,type = "",comment_type = "";
	private String url = "",comment_id;
	private boolean simFlag = false;			//表情面板是否显示
	
	/**
	 * viewpagerlist holds one inflated page per 28 smilies and is handed to the pager adapter.
	 * dots holds one indicator per page, at the same index as its page.
	 */
	private ArrayList<View> viewpagerlist=new ArrayList<View>();
	private ArrayList<View> dots=new ArrayList<View>();
	
	//默认值都为0
	private int currPage = 0,oldPage = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_write_comment_view);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);  
		// A fresh launch takes the values from the intent extras. A recreated instance takes the
		// copies written by onSaveInstanceState, so the same target survives recreation.
		if(savedInstanceState == null)
		{
			id = getIntent().getStringExtra("id"); 
			comment_id = getIntent().getStringExtra("comment_id");
			re_name = getIntent().getStringExtra("re_name"); 
			type = getIntent().getStringExtra("type");
			comment_type = getIntent().getStringExtra("comment_type");	//route guide sight
			
		}
		else
		{
			id =savedInstanceState.getString("id");
			comment_type = savedInstanceState.getString("comment_type");
			comment_id = savedInstanceState.getString("comment_id");
			re_name = savedInstanceState.getString("re_name"); 
			type = savedInstanceState.getString("type");
		}
		// The endpoint is chosen once, here. "route" and "guide" have their own write actions, and
		// any other kind falls back to the sight endpoint. comment_type must be present, because
		// equals is called on it.
		if(comment_type.equals("route"))
		{
			url = "http://info.travelcomments.example:7084/index.php?r=routedaycomment/routedaycommentwrite";
		}
		else if(comment_type.equals("guide"))
		{
			url = "http://info.travelcomments.example:7084/index.php?r=guidecomment/guidecommentwrite";
		}
		else
		{
			url = "http://info.travelcomments.example:7084/index.php?r=sightcomment/sightcommentwrite";
		}
		
		dialog = new ProgressDialog(this); 
		myApplication = (MyApplication) getApplicationContext();  
		
		// initView runs before the login check, so the screen is fully built even when the login
		// screen is then opened over it.
		initView();
		
		if(myApplication.getLoginKey().equals("") || myApplication.getLoginKey() == null)
		{
			// The login screen is started on top of this one, and this activity is not finished.
			Intent intent = new Intent(this, LoginActivity.class);
			IntentUtils.getInstance().startActivity(this, intent);
		}
			
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Writes the same five keys that onCreate reads back. re_name and type are included
		// because initView uses them to set the title.
		outState.putString("id",id);
		outState.putString("comment_type",comment_type);
		outState.putString("comment_id",comment_id);
		outState.putString("re_name", re_name);
		outState.putString("type",type);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Looks up the views, sets the title, installs the length watcher, builds the smilies pages
	 * and dots, attaches the page listener, and registers this activity as the click listener for
	 * back, save and the smilies toggle.
	 */
	private void initView() {

		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		sub = (TextView) findViewById(R.id.save);
		text_count = (TextView) findViewById(R.id.count);	
		content = (EditText) findViewById(R.id.content);

		// Any type other than "comment" is shown as a reply, with the replied-to name in the
		// title.
		if(type.equals("comment"))
			title.setText("评论");
		else
			title.setText("回复："+re_name);
		content.addTextChangedListener(new TextWatcher() {  
			 private CharSequence temp;
			 private int editStart;
			 private int editEnd;
			  @Override  
		        public void beforeTextChanged(CharSequence s, int start, int count,  
		                int after) {  
	         }  
		    @Override  
		        public void onTextChanged(CharSequence s, int start, int before, int count) {  
		           temp = s;
		           int number = content.getText().length();
		           text_count.setText(count+"/"+ 150);
		    }
		     @Override  
		        public void afterTextChanged(Editable s) {  
		            // Shows the total length against 150. When an edit pushes the text past 150,
		            // the excess is cut from just before the cursor end. Example: with 148
		            // characters and the cursor at 20, pasting 5 gives 153 characters with the
		            // cursor at 25. That makes excess 3 and delStart 22, so indices 22 to 24 are
		            // removed and the first two pasted characters stay. Math.max keeps delStart
		            // from going below 0.
		            editStart = content.getSelectionStart();  
		            editEnd = content.getSelectionEnd();  
		            text_count.setText(temp.length() + "/150"); 
		            if (temp.length() > 150) {  
		                //限制150字最多输入字数  
		                int excess = temp.length() - 150;
		                int delStart = Math.max(0, editEnd - excess);
		                s.delete(delStart, delStart + excess);  
		                // setText fires the watcher again, but the text is now exactly 150 long,
		                // so this branch is not entered again. The cursor is put back at the cut
		                // point.
		                content.setText(s);  
		                content.setSelection(delStart);  
		            }  
		        	}  
		    }); 
		
		emoji_box=(RelativeLayout) findViewById(R.id.emoji_box);    
		buttonSimilies = (ImageView)findViewById(R.id.buttonSimilies);
		
		SmiliesViewAdapter smiliesViewAdapter = new SmiliesViewAdapter(this);  
		smiliesViewAdapter.setSmiliesLists(SmiliesData.smiliesLists);
		smiliesViewAdapter.notifyDataSetChanged();  
		dot=(LinearLayout)findViewById(R.id.dot);
		viewpager = (MyViewPager2)findViewById(R.id.nav_viewpager);

		// A new page and a new dot start whenever i is a multiple of 28. Example: 60 smilies start
		// pages at 0, 28 and 56, giving three pages and three dots.
		int emoji_size = SmiliesData.smiliesLists.size();  
		// This placeholder group is replaced at i == 0, before anything is added to it.
		View temp_group_view = getLayoutInflater().inflate(R.layout.emoji_group_view, null);
		CustomViewGroup  viewGroud= (CustomViewGroup) temp_group_view.findViewById(R.id.myviewgroup);
		for(int i=0;i<emoji_size;i++) 
		{
			final SmiliesList emoji_item= SmiliesData.smiliesLists.get(i);
			if(i % 28 == 0)
			{
				View view = getLayoutInflater().inflate(R.layout.emoji_group_view, null);
				viewGroud = (CustomViewGroup) view.findViewById(R.id.myviewgroup);
				// Each smiley cell is given one seventh of the screen width.
				viewGroud.setWidth(getDeviceWidth(this)/7);
				viewpagerlist.add(view);
				View mdot = LayoutInflater.from(this).inflate(R.layout.show_dot, null);
				LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				dot.addView(mdot,layoutParams);
				dots.add(mdot);
			}
			View insert_view = getLayoutInflater().inflate(R.layout.emoji_item_view, null);
			ImageView img = (ImageView) insert_view.findViewById(R.id.img);
			img.setBackgroundResource(emoji_item.getPath());			
			insert_view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Appends the smiley's name text to the end of the box, not at the cursor.
						// setText reruns the length watcher, so the 150 limit still applies.
						String msg1 = content.getText().toString();
						content.setText(msg1+emoji_item.getName());
					}
				});		
			viewGroud.addView(insert_view);
		}
		
		MyPageChangeListener listener=new MyPageChangeListener();
		SlidePageAdapter pageAdapter=new SlidePageAdapter(this);
		pageAdapter.setImageSource(viewpagerlist);
		// Marks the first page's dot as current. This needs at least one smiley, or dots would be
		// empty.
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		
		viewpager.setAdapter(pageAdapter);
		viewpager.setOnPageChangeListener(listener);
		
		content.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v,MotionEvent event)
			{
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
				return false;
			}
		});
		back.setOnClickListener(this);
		sub.setOnClickListener(this);
		buttonSimilies.setOnClickListener(this);
		
	}
	/**
	 * Posts the text only when it is non-empty. The parameters are user_id, one id field named for
	 * the comment kind, comment, and replyto for replies. The callback closes the progress dialog
	 * first. Success needs HTTP 200 and a JSON status.code of "0". Any other code, another HTTP
	 * status or unparsable JSON shows the failure toast and leaves the screen open.
	 */
	private void sub_comment()
	{
		String content_val = content.getText().toString();
		if(content_val.equals("") || content_val.length() == 0)
		{
			Toast.makeText(this, "评论内容不能为空!",Toast.LENGTH_SHORT).show();
		}
		else
		{
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("user_id", myApplication.getMemberID());
			
			if(comment_type.equals("route"))
			{
				params.put("routedayid", id);
			}
			else if(comment_type.equals("guide"))
			{
				params.put("guideid",id);
			}
			else
			{
				params.put("sightid",id);
			}
			
			params.put("comment",content_val);
			if(type.equals("re_comment"))
				params.put("replyto",comment_id);
			
			dialog.setMessage("加载中...");
			dialog.show();
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback()
			{
				@Override
				public void dataLoaded(ResponseData res)
				{
					dialog.cancel();
					if (res.getCode() == 200)
					{
						String json = res.getJson();						
						JSONObject jsonObject;
						try
						{
							jsonObject = new JSONObject(json);
							 
							JSONObject status = jsonObject.getJSONObject("status");
							if(status.getString("code").equals("0"))
							{
								if(type.equals("re_comment"))
									Toast.makeText(WriteCommentActivity.this, "回复成功",Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(WriteCommentActivity.this, "评论成功",Toast.LENGTH_SHORT).show();
								
								// The flag is set on the application object before finish, so it
								// is already set when the previous screen resumes.
								myApplication.isReloadComment = true;
								
								finish();
								overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
							}
							else
							{
								Toast.makeText(WriteCommentActivity.this, "提交失败",Toast.LENGTH_SHORT).show();
							}
						}
						catch(JSONException e)
						{
							e.printStackTrace();
							Toast.makeText(WriteCommentActivity.this, "提交失败",Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(WriteCommentActivity.this, "提交失败",Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Back returns RESULT_CANCELED with an empty intent, the same as the hardware back key in
	 * onKeyDown. The smilies button hides the soft keyboard first, then toggles the panel. simFlag
	 * tracks the panel's visibility so the next press reverses it.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.save:
			sub_comment();
			break;
		case R.id.buttonSimilies:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
			 // 隐藏键盘  
			 if(imm != null){    
		            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
		     }    
			if(simFlag == true)
			{
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
			}
			else
			{
				simFlag = true;
				emoji_box.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	/**
	 * Keeps the dots in step with the pager. On each selection it focuses the new dot, resets the
	 * dot at oldPage to normal, and then moves oldPage to the new index. Only selection events do
	 * anything.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener
	{
	@Override
	public void onPageScrollStateChanged(int o) 
	{
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}
	@Override
	public void onPageSelected(int arg0)
	{
		dots.get(arg0).setBackgroundResource(R.drawable.dot_focused);
        dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);; 
        oldPage = arg0;
        currPage = arg0;
	}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with RESULT_CANCELED and the left slide animation, the same path as the
		// back image.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Returns the width in pixels of the default display, via Display.getWidth. initView uses it
	 * to size the smiley cells.
	 */
	public static int getDeviceWidth(Context context)
	{
		 WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 Display display =wm.getDefaultDisplay();
		 @SuppressWarnings("deprecation")
		 int width=display.getWidth();
		 return width;
	}
}

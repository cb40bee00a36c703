/*
 * Shows a form for writing a comment or a reply on a farm resort, restaurant, inn or sight, with a
 * paged emoji picker, and posts the text to a server. onCreate reads id, comment_id, re_name, type
 * and comment_type from the launch intent or from saved state, picks the endpoint from
 * comment_type, builds the views, and opens the login screen when no login key is stored.
 * sub_comment sends the text with the member ID and the matching id parameter. A status code "0"
 * sets the application's isReloadComment flag and closes the screen. simFlag, emoji_box and the
 * dots list shared with MyPageChangeListener keep the picker's visible state in step.
 */
package com.telvarex.store;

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
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreWriteCommentActivity extends Activity implements
		View.OnClickListener {
	private ImageView back;
	private RelativeLayout emoji_box;
	private EditText content;
	private ProgressDialog dialog;

	private TextView sub,title,text_count;
	/**
	 * type chooses the title and whether replyto is sent ("comment" or "re_comment"). comment_type
	 * chooses both the endpoint and the id parameter name. url is set once in onCreate.
	 */
	private String id, re_name = "",type="",comment_type="",user_id,comment_id,url = "";
	private MyViewPager2 viewpager;
	private ImageView buttonSimilies;
	/**
	 * True while the emoji box is shown. The smiley button toggles it, and touching the text field
	 * clears it.
	 */
	private boolean simFlag = false;
	private LinearLayout dot;

	/**
	 * Both lists grow together, one page view and one dot for each group of 28 emojis, so a page
	 * index is also a dot index.
	 */
	private ArrayList<View> viewpagerlist = new ArrayList<View>();
	private ArrayList<View> dots = new ArrayList<View>();

	/**
	 * oldPage is the page whose dot is currently focused, so onPageSelected knows which dot to
	 * reset.
	 */
	private int currPage = 0, oldPage = 0;
	private MyApplication myApplication;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_write_comment_view);
		// After recreation the values come from onSaveInstanceState instead of the intent; on that
		// path a missing type becomes "".
		if (savedInstanceState == null) {
			id = getIntent().getStringExtra("id");
			comment_id = getIntent().getStringExtra("comment_id");
			re_name = getIntent().getStringExtra("re_name");
			type = getIntent().getStringExtra("type");
			comment_type = getIntent().getStringExtra("comment_type");
		} else {
			id = savedInstanceState.getString("id");
			comment_id = savedInstanceState.getString("comment_id");
			comment_type = savedInstanceState.getString("comment_type");
			re_name = savedInstanceState.getString("re_name"); 
			type = savedInstanceState.getString("type", "");
		}
		// Only "farm", "food" and "hotel" have their own endpoint, and any other value uses the
		// sight endpoint. sub_comment uses the same chain for the id key, so both chains must
		// change together.
		if(comment_type.equals("farm")){
			url = "http://info.example:7084/index.php?r=farmresortcomment/farmresortcommentwrite";
		}else if(comment_type.equals("food")){
			url = "http://info.example:7084/index.php?r=restaurantcomment/restaurantcommentwrite";
		}else if(comment_type.equals("hotel")){
			url = "http://info.example:7084/index.php?r=inncomment/inncommentwrite";
		}else{
			url = "http://info.example:7084/index.php?r=sightcomment/sightcommentwrite";
		}
		dialog = new ProgressDialog(this);
		myApplication = (MyApplication)getApplicationContext();
		initView();
		// The check runs after initView, and this activity is not finished, so the form is still
		// there when the user returns from login.
		if(myApplication.getLoginKey()==null||myApplication.getLoginKey().equals("")){
			Intent intent=new Intent(this,LoginActivity.class);
  		  	IntentUtils.getInstance().startActivity(this, intent);
		}
	}

	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in onCreate.
		outState.putString("id", id);
		outState.putString("comment_type", comment_type);
		outState.putString("comment_id", comment_id);
		outState.putString("re_name", re_name);
		outState.putString("type", type);
		super.onSaveInstanceState(outState);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		sub = (TextView) findViewById(R.id.save);
		text_count = (TextView) findViewById(R.id.count);
		content = (EditText) findViewById(R.id.content);
		// Any type other than "comment" gets the reply title followed by re_name.
		if(type.equals("comment")){
			title.setText("评论");
		} else {
			title.setText("回复：" + re_name);
		}
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// temp keeps the changed text so that afterTextChanged can measure it and write
				// the final count label.
				temp = s;
				int number = content.getText().length();
				text_count.setText(count + "/150");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Enforces the 150 character cap by deleting the character before the cursor. For
				// example, typing a 151st character with the cursor at 151 deletes range 150 to
				// 151 and leaves the cursor at min(151, 150) = 150. When the cursor is at 0, the
				// end of the text is used instead. setText runs this watcher again, so the label
				// is refreshed and text still over 150 is trimmed again.
				editStart = content.getSelectionStart();
				editEnd = content.getSelectionEnd();
				text_count.setText(temp.length() + "/150");
				if (temp.length() > 150) {
					if (editStart <= 0) {
						editStart = editEnd = s.length();
					}
					s.delete(editStart - 1, editEnd);
					int tempSelection = Math.min(editStart, s.length());
					content.setText(s);
					content.setSelection(tempSelection);
				}
			}
		});
		emoji_box = (RelativeLayout) findViewById(R.id.emoji_box);
		buttonSimilies = (ImageView) findViewById(R.id.buttonSimilies);
		SmiliesViewAdapter smiliesViewAdapter = new SmiliesViewAdapter(this);
		smiliesViewAdapter.setSmiliesLists(SmiliesData.smiliesLists);
		smiliesViewAdapter.notifyDataSetChanged();

		dot = (LinearLayout) findViewById(R.id.dot);
		viewpager = (MyViewPager2) findViewById(R.id.nav_viewpager);
		int emoji_size = SmiliesData.smiliesLists.size();
		// This first page is replaced at i = 0, because 0 % 28 == 0, so every emoji lands on a
		// page made inside the loop. For example, 60 emojis give pages at i = 0, 28 and 56, so
		// three pages and three dots, with 4 emojis on the last page.
		View view = getLayoutInflater().inflate(R.layout.emoji_group_view, null);
		CustomViewGroup viewGroud = (CustomViewGroup) view
				.findViewById(R.id.myviewgroup);
		for (int i = 0; i < emoji_size; i++) {
			final SmiliesList emoji_item = SmiliesData.smiliesLists.get(i);
			// 28 emojis per page, one dot per page
			if (i % 28 == 0) {
				view = getLayoutInflater().inflate(R.layout.emoji_group_view,
						null);
				viewGroud = (CustomViewGroup) view
						.findViewById(R.id.myviewgroup);
				// Each page's group gets one seventh of the screen width in pixels.
				viewGroud.setWidth(getDeviceWidth(StoreWriteCommentActivity.this)
						/ 7);
				viewpagerlist.add(view);
				View mdot = LayoutInflater
						.from(StoreWriteCommentActivity.this)
						.inflate(R.layout.show_dot, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(5, 0, 5, 0);
				dot.addView(mdot, layoutParams);
				dots.add(mdot);
			}
			View content_item = getLayoutInflater().inflate(
					R.layout.emoji_item_view, null);
			ImageView img = (ImageView) content_item.findViewById(R.id.img);
			img.setBackgroundResource(emoji_item.getPath());
			content_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String msg = content.getText().toString();
					// The emoji name is appended at the end of the text, not at the cursor. It
					// goes through the TextWatcher, so the 150 character cap applies.
					content.setText(msg + emoji_item.getName());
				}
			});
			viewGroud.addView(content_item);
		}
		MyPageChangeListener listener = new MyPageChangeListener();
		SlidePageAdapter pageAdapter = new SlidePageAdapter(this);
		pageAdapter.setImageSource(this.viewpagerlist);
		// Relies on SmiliesData.smiliesLists holding at least one entry so that dot 0 exists. The
		// first page starts focused.
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
		viewpager.setAdapter(pageAdapter);
		viewpager.setOnPageChangeListener(listener);

		content.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
				// Returning false lets the EditText still handle the touch itself, so the cursor
				// and keyboard behave normally while the emoji box closes.
				return false;
			}
		});

		back.setOnClickListener(this);
		sub.setOnClickListener(this);
		buttonSimilies.setOnClickListener(this);
	}

	private void sub_comment(){
		String content_val = content.getText().toString();
		// Only empty text is rejected, and text made of spaces is sent as it is.
		if(content_val.equals("") || content_val.length() == 0){
			Toast.makeText(StoreWriteCommentActivity.this, "评论内容不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// The member ID is read from the application object at send time, not when the screen
			// opens.
			params.put("user_id",myApplication.getMemberID());
			if(comment_type.equals("farm")){
				params.put("farmresortid",id);
			}else if(comment_type.equals("food")){
				params.put("restaurantid",id);
			}else if(comment_type.equals("hotel")){
				params.put("innid",id);
			}else{
				params.put("sightid",id);
			}
			
			params.put("comment",content_val);
			// replyto is sent only for "re_comment". A plain comment carries just the target id,
			// user and text.
			if(type.equals("re_comment")) {
				params.put("replyto", comment_id);
			}
			dialog.setMessage("加载中...");
			dialog.show();
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {
				@Override
				public void dataLoaded(ResponseData data) {
					// The progress dialog is cancelled first, so every response closes it whatever
					// the outcome.
					dialog.cancel();
					if (data.getCode() == 200) {
						String json = data.getJson();
						try {
							JSONObject jsonAll = new JSONObject(json);
							JSONObject status = jsonAll.getJSONObject("status");
							String code = status.getString("code");
							// Only status code "0" closes the screen. Any other code, a non-200
							// response or a JSON error leaves the screen open with a failure
							// message, and the progress dialog is already dismissed.
							if (code.equals("0")) {
								if (type.equals("re_comment")) {
									Toast.makeText(StoreWriteCommentActivity.this,
											"回复成功", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(StoreWriteCommentActivity.this,
											"评论成功", Toast.LENGTH_SHORT).show();
								}
								// Marks in the shared application object that comments changed
								// before the screen closes. This path sets no activity result.
								myApplication.isReloadComment = true;
								finish();
								overridePendingTransition(
										R.anim.activity_left_in,
										R.anim.activity_left_out);
							} else {
								Toast.makeText(StoreWriteCommentActivity.this,
										"提交失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(StoreWriteCommentActivity.this,
									"提交失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(StoreWriteCommentActivity.this,
								"提交失败", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			Intent intent = new Intent();
			// The back image and the back key share the same exit: a cancelled result, finish, and
			// the slide-out animation.
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;
		case R.id.save:
			sub_comment();
			break;
		case R.id.buttonSimilies:
			// The keyboard is hidden on every tap, whether the emoji box is about to open or
			// close.
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if(im != null){
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (simFlag) {
				simFlag = false;
				emoji_box.setVisibility(View.GONE);
			} else {
				simFlag = true;
				emoji_box.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	// 回退
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back image in onClick. Any other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static int getDeviceWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Pixel width of the default display, used to size emoji pages.
		int width = display.getWidth();
		return width;
	}

	/**
	 * Moves the dot highlight to the page the pager settles on.
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int selectItem) {
			// The new dot is focused first and the previous one reset second, then oldPage records
			// the new page for the next change.
			dots.get(selectItem).setBackgroundResource(R.drawable.dot_focused);
			dots.get(oldPage).setBackgroundResource(R.drawable.dot_normal);
			oldPage = selectItem;
			currPage = selectItem;
		}
	}
}

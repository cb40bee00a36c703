/*
 * Screen for editing the user's profile: nickname and intro fields, gender and city rows, and a
 * round head image. popPhotoView builds a bottom popup that offers the camera (result code
 * TAKE_PICTURE), the album (AlbumActivity with count "1") or cancel, and resets the shared Bimp
 * selection. updateUserHead writes the first selected bitmap to a cache file as JPEG, shows it,
 * and hands the file to uploadUserHead. uploadUserHead posts the file with the member id and login
 * key, but only when exactly one bitmap is selected. update posts the token and user id and
 * finishes on status code "0". Bimp.tempSelectBitmap is static state shared with the photo
 * screens, so its contents drive both the upload and when it is cleared.
 */
package com.dorsavik.highzou;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.IM.ChatCreatGroupInActivity;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.RemoteDataHandler.Callback;
import com.telvarex.http.ResponseData;
import com.telvarex.photo.util.Bimp;
import com.telvarex.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserinfoActivity extends Activity implements OnClickListener {
	/**
	 * Stays null until popPhotoView runs; the user_head case in onClick uses both pop and
	 * ll_popup, so popPhotoView must have run first.
	 */
	private PopupWindow pop = null;
    private ImageView back;
    private RelativeLayout gender_box,city_box;
    private LinearLayout ll_popup;
    private TextView cancel,gender,city,sub;
    private EditText intro,name;
    private RoundedImageView user_head;
    
    /**
     * Request code given to the camera intent in photo().
     */
    private static final int TAKE_PICTURE = 1;//拍照标识
    private final int GET_IMAGE=12;
	private final int CAMERA=13;
	/**
	 * GET_NAME is the request code for both name rows; the intro row uses GET_CITY.
	 */
	private final int GET_NAME=2;
	private final int GET_CITY=3;
	private final int CREAT_GROUP_SUCCESS=4;
	private final int CREAT_GROUP_FAIL=5;
	
	private ProgressDialog dialog;
	
	private String member_str="",group_id="";
	
	private MyApplication myApplication;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_userinfo_view);
		myApplication=(MyApplication)this.getApplicationContext();
		initView();
	}
	
	public void initView(){
		cancel = (TextView) findViewById(R.id.cancel);
	    sub = (TextView) findViewById(R.id.save);
	    name = (EditText) findViewById(R.id.nickname);
	    intro = (EditText) findViewById(R.id.intro);
	    gender = (TextView) findViewById(R.id.gender);
	    city = (TextView) findViewById(R.id.city);
	    gender_box = (RelativeLayout) findViewById(R.id.gender_box);
	    city_box = (RelativeLayout) findViewById(R.id.city_box);
	    // Finds the views and creates the progress dialog shared by uploadUserHead and update.
	    dialog = new ProgressDialog(this);
	}
	
	/**
	 * 弹出选择拍照，或者相片视图
	 */
	private void popPhotoView(){
		pop = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.select_photo_pop_view, null);
		ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		
		pop.setWidth(LayoutParams.FILL_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		// The focusable and outside-touchable settings below let a tap outside the popup or a back
		// press close it.
		pop.setBackgroundDrawable(new BitmapDrawable()); //要为popWindow设置一个背景才有效			
		
		pop.setFocusable(true);//设置popWindow可点击
		pop.setOutsideTouchable(true);//设置popWindow可触摸
		pop.setContentView(view);	
		
		RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
		Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
		Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		// Every close path dismisses the popup and clears the slide-in animation that onClick
		// starts on ll_popup.
		parent.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt1.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt2.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album is opened with startActivity, not for a result, and the extra "count"
				// is the string "1".
				Intent intent=new Intent(EditUserinfoActivity.this,AlbumActivity.class);
				intent.putExtra("count","1");
				startActivity(intent);
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		bt3.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
				ll_popup.clearAnimation();
			}
		});
		// Resetting the static selection and its max keeps earlier picks out of this one;
		// uploadUserHead depends on the list holding exactly one bitmap.
		Bimp.tempSelectBitmap.clear();
		Bimp.max=0;
	}
	
	/**
	 * 调取照相功能
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	/**
	 * Checks run in order (name empty, name over 10 chars, intro empty, intro over 30 chars) and
	 * only the first failure is shown; a 12-char name with an empty intro shows only the
	 * name-length message. Lengths count Java chars.
	 */
	private void sub()
	{
		String name_val=name.getText().toString();
		String intro_val=intro.getText().toString();
		if(name_val.equals(""))
			Toast.makeText(this, "群名称不能为空", Toast.LENGTH_SHORT).show();
		else if(name_val.length()>10)
			Toast.makeText(this, "群名称超过10个字", Toast.LENGTH_SHORT).show();
		else if(intro_val.equals(""))
			Toast.makeText(this, "群介绍不能为空", Toast.LENGTH_SHORT).show();
		else if(intro_val.length()>30)
			Toast.makeText(this, "群介绍超过30个字", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Requires at least one bitmap in Bimp.tempSelectBitmap; with none, get(0) throws
	 * IndexOutOfBoundsException, which the IOException catch does not handle.
	 */
	private void updateUserHead() {
		File f = null;
		// Deleting and re-creating the file makes each call write a fresh cache file under the
		// same name, compressed at JPEG quality 70.
		f = new File(getCacheDir(), "user_head");
		try {
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			Bitmap bitmap = Bimp.tempSelectBitmap.get(0).getBitmap();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
			byte[] bitmapdata = bos.toByteArray();

			FileOutputStream fos = new FileOutputStream(f);
			fos.write(bitmapdata);
			fos.flush();
			fos.close();
			// The new image is shown before the upload starts, so it appears even if the upload
			// later fails.
			user_head.setImageBitmap(bitmap);
			uploadUserHead(f);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	
	private void uploadUserHead(File file) {
		String url = "http://api.example:7084/index.php?r=mobileuser/updateicon";
		
		HashMap<String, File> params_file = new HashMap<String, File>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", myApplication.getMemberID());
		params.put("token", myApplication.getLoginKey());
		
		// With zero or several selected bitmaps, the method returns without showing the dialog or
		// sending anything.
		if(Bimp.tempSelectBitmap.size() == 1){
			dialog.setMessage("头像更新中...");
			dialog.show();
			
			params_file.put("usericon", file);
			RemoteDataHandler.asyncSinglepartPost(url, params, params_file, new Callback(){
				@Override
				public void dataLoaded(ResponseData data) {
					// The dialog is cancelled whatever the HTTP code, and a non-200 response
					// produces no message.
					dialog.cancel();
					if (data.getCode() == 200) {
						String json = data.getJson();
						JSONObject jsonObj;
						try {
							jsonObj = new JSONObject(json);
							JSONObject obj1 = jsonObj.getJSONObject("status");
							// Status code "0" means success and clears the shared selection; any
							// other code shows the server's status_des text.
							if(obj1.getString("code").equals("0")){
								Bimp.tempSelectBitmap.clear();
							}else{
								Toast.makeText(EditUserinfoActivity.this, obj1.getString("status_des"),
										Toast.LENGTH_SHORT).show();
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
	 * Sends only the token and user_id; status code "0" shows success and finishes with the left
	 * slide, any other code shows a failure toast, and JSON errors are only logged.
	 */
	private void update(){
		String url="http://api.example:7084/index.php?r=mobileuser/updateuserinfobytype";
		HashMap<String,String> params=new HashMap<String,String>();
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		RemoteDataHandler.asyncPostDataString(url, params, new Callback(){
			@Override
			public void dataLoaded(ResponseData data) {
				dialog.cancel();
				if (data.getCode() == 200) {
					String json = data.getJson();
					try {
						JSONObject jsonObj = new JSONObject(json);
						JSONObject obj1 = jsonObj.getJSONObject("status");
						if (obj1.getString("code").equals("0")) {
							
							Toast.makeText(EditUserinfoActivity.this, "更新用户信息成功",
									Toast.LENGTH_SHORT).show();
							finish();
							EditUserinfoActivity.this.overridePendingTransition(
									R.anim.activity_left_in,
									R.anim.activity_left_out);
						} else {
							Toast.makeText(EditUserinfoActivity.this, "更新用户信息失败",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			// The name and name_box cases open the same editor with type "name" and GET_NAME, so
			// both views behave the same.
			case R.id.name:
	        	Intent intent2 = new Intent(EditUserinfoActivity.this,ChatCreatGroupInActivity.class);
	        	intent2.putExtra("type","name");
				startActivityForResult(intent2, GET_NAME);
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
	        	break;
			case R.id.save:
				sub();
				break;
			case R.id.user_head:
				// Starts the slide-in on the popup's inner layout, then shows the popup at the
				// bottom of the window that holds user_head.
				ll_popup.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				pop.setAnimationStyle(R.style.anim_menu_bottombar);
				pop.showAtLocation(user_head, Gravity.BOTTOM, 0, 0);
				break;
	        case R.id.name_box:
	        	Intent intent0 = new Intent(EditUserinfoActivity.this,ChatCreatGroupInActivity.class);
	        	intent0.putExtra("type","name");
				startActivityForResult(intent0, GET_NAME);
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
	        	break;
	        case R.id.intro_box:
	        	Intent intent1 = new Intent(EditUserinfoActivity.this,ChatCreatGroupInActivity.class);
	        	// The intro editor gets type "intro" but request code GET_CITY.
	        	intent1.putExtra("type","intro");
				startActivityForResult(intent1, GET_CITY);
				overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
	        	break;
	        case R.id.cancel:
	        	finish();
	            overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	        	break;
	        default:
	        	break;
	        }	
    }
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
        // Back finishes with the same left slide transition as the cancel view; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
            handled = false;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}

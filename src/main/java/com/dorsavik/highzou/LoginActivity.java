/*
 * Signs a user in with an 11-character phone number and a password, and links to the password
 * recovery and registration screens. subLogin checks the inputs, passes the password through the
 * MD5 helper, and posts the account and the result to a login endpoint. A status code of "0" with
 * a token stores the token, member id, phone and hashed password on the application object. It
 * then starts loading user info and a further login step, sends two broadcasts and closes the
 * screen. A static loginContext points at the live instance while it exists.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MD5;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.IntentUtils;
import com.telvarex.slideback.SlidingActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends SlidingActivity implements View.OnClickListener{
	private EditText phone,password;
	private Button login;
	private TextView register,get_pw;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	private ImageView back;
	private MD5 md5;
	/**
	 * Static reference to the current instance, set in onCreate and cleared in onDestroy.
	 */
	static LoginActivity loginContext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		myApplication = (MyApplication) getApplicationContext();
		
		// Pan mode keeps the focused field visible above the soft keyboard without resizing the
		// layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		loginContext = this;
		md5 = new MD5();
		
		phone = (EditText) findViewById(R.id.phone);
		password = (EditText) findViewById(R.id.password);		
		login = (Button) findViewById(R.id.login);
		get_pw = (TextView) findViewById(R.id.get_pw);
		register = (TextView) findViewById(R.id.register);
		back = (ImageView) findViewById(R.id.close);
		dialog=new ProgressDialog(this);
		
		get_pw.setOnClickListener(this);
		register.setOnClickListener(this);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy() {
		// The reference is cleared only if it still points at this instance, so destroying an
		// older instance does not wipe a newer one's reference.
		if (loginContext == this) {
			loginContext = null;
		}
		super.onDestroy();
	}
	
	public void subLogin(){
		final String phone_val = phone.getText().toString();
		String password_val = password.getText().toString();
		
		// Checks run in order and stop at the first failure with a toast: empty phone, length
		// other than 11, a space inside, then empty password. Example: "12345 67890" has 11
		// characters, so it passes the length check and is then rejected by hasKongge.
		if(phone_val.equals("")){
			Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
		}
		else if(phone_val.length()!=11)
		{
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		}
		else if(!hasKongge(phone_val))
		{
			Toast.makeText(this, "手机号码有空格", Toast.LENGTH_SHORT).show();
		}
		else if(password_val.equals("")){
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		}else{
			
			dialog.setMessage("加载中...");
			dialog.show();
			
			String url = "http://info.guide.example:7084/index.php?r=mobileuser/applogin";
			String passMd5="";
			try {
				passMd5=md5.getMD5Str(password_val);	
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Final copies of the hash and the phone are needed because the anonymous callback
			// reads them after subLogin has returned.
			final String pass = passMd5;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("password", passMd5);
			params.put("account", phone_val);
			
			RemoteDataHandler.asyncPostDataString(url, params, new RemoteDataHandler.Callback() {	 
				@Override
				public void dataLoaded(ResponseData responseData) {
					// The dialog closes on every reply; a non-200 reply shows nothing else.
					dialog.cancel();
					
					if(responseData.getCode()==200){							
						String json=responseData.getJson();
						
						try {
							
							JSONObject jsonObj=new JSONObject(json);
							JSONObject statusObj = jsonObj.getJSONObject("status");
							String code=statusObj.getString("code");
							
							// The status code decides the branch. "0" is success, while "103",
							// "102" and any other code clear the stored login key. Codes 103 and
							// 102 get fixed messages, and other codes show the server's status_des
							// text.
							if(code.equals("0"))
							{
								
								JSONObject obj = jsonObj.getJSONObject("data");
								
								// A success code without a token leaves all stored values
								// untouched and only shows status_des.
								if(!obj.isNull("token")){
									myApplication.setLoginKey(obj.getString("token"));
									myApplication.token = obj.getString("token");
									myApplication.setMemberID(obj.getString("user_id"));
									myApplication.setUserName(phone_val);
									
									// The stored password is the helper's output, not the typed
									// text.
									myApplication.setLoginPass(pass);
									
									myApplication.getUserInfo();
									myApplication.IsLoadUserInfo=true;
									myApplication.loginEM();
									
									//刷新消息列表
									Intent intentMsg = new Intent("15");
									sendBroadcast(intentMsg);
									//刷新通讯录列表
									Intent intentFriends = new Intent("12");
									sendBroadcast(intentFriends);
									
									// The activity finishes before the next step. When is_register
									// is "1", the sub-info screen is started with a right slide;
									// otherwise only the left slide animation plays.
									LoginActivity.this.finish();
									
									if(myApplication.is_register.equals("1")){										
										Intent intent = new Intent(LoginActivity.this,RegisterSubUserInfoActivity.class);
							            startActivity(intent);
							            overridePendingTransition(R.anim.activity_slide_right_in, R.anim.activity_slide_right_out);
									}else{
										overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
									}
								}else{
									Toast.makeText(LoginActivity.this, statusObj.optString("status_des"), Toast.LENGTH_SHORT).show();
								}
							}else if(code.equals("103")){
								
								myApplication.setLoginKey("");
								
								Toast.makeText(LoginActivity.this, "用户验证失败！", Toast.LENGTH_SHORT).show();
							}else if(code.equals("102")){
								
								myApplication.setLoginKey("");
								
								Toast.makeText(LoginActivity.this, "缺少参数！", Toast.LENGTH_SHORT).show();
							}
							else{
								myApplication.setLoginKey("");
								
								Toast.makeText(LoginActivity.this, statusObj.optString("status_des"), Toast.LENGTH_SHORT).show();
							}									
						} catch (JSONException e) {
							// A malformed reply is logged and reported with a generic failure
							// toast.
							e.printStackTrace();
							Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
						}
					}
				}	
			});
			
		}
	}
	
	// true when the string contains no space
	boolean hasKongge(String s) {
		return s.indexOf(" ") == -1;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			subLogin();
			break;
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.activity_left_in,R.anim.activity_left_out);
			break;
		case R.id.get_pw:
			// Recovery and registration open through IntentUtils, while login and close are
			// handled directly here.
			Intent intent = new Intent(LoginActivity.this, GetPasswordStep1Activity.class);
			IntentUtils.getInstance().startActivity(LoginActivity.this, intent);  
			break;
		case R.id.register:
			Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
			IntentUtils.getInstance().startActivity(LoginActivity.this, intent2); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back key closes the screen like the close button and returns false; other keys go to the
	 * superclass.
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

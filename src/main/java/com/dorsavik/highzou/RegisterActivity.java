/*
 * Registers a new account through two server calls: a verification-code request and the
 * registration itself. getCode checks the phone number, asks the server to send a code and, on
 * success, starts a CodeCountDownTimer on the two code labels. The timer is kept in a field so
 * onDestroy and showSuccess can cancel it. sub validates every input and sends the phone, the code
 * and the MD5 of the password. On success it marks the shared application object as just
 * registered and swaps to the success layout, whose login button only closes this screen.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MD5;
import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.CodeCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码、密码；成功后显示注册成功页，登录后填写资料
 */
public class RegisterActivity extends SlidingActivity implements View.OnClickListener {
	private EditText phone, code, password, re_password;
	private TextView get_code, dis_get_code;
	private CheckBox check_register;
	private MyApplication myApplication;
	private ProgressDialog dialog;
	/**
	 * Null until a code request succeeds; each successful request replaces it with a new running
	 * countdown.
	 */
	private CountDownTimer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		myApplication = (MyApplication) getApplicationContext();
		dialog = new ProgressDialog(this);
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		re_password = (EditText) findViewById(R.id.re_password);
		get_code = (TextView) findViewById(R.id.get_code);
		dis_get_code = (TextView) findViewById(R.id.dis_get_code);
		check_register = (CheckBox) findViewById(R.id.check_register);
		get_code.setOnClickListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 获取验证码，60秒后可重发
	 */
	private void getCode() {
		String phone_val = phone.getText().toString();
		// The phone check requires exactly 11 characters and no space. "12345678901" passes, while
		// "123 5678901" is also 11 characters but is rejected because of the space.
		if (phone_val.length() != 11 || phone_val.indexOf(" ") != -1) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone_val);
		params.put("type", "1");
		RemoteDataHandler.asyncPostDataString("http://api.example:7084/index.php?r=mobileuser/getcode", params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						// A non-200 response and unparsable JSON give the same toast; a parsed
						// non-zero status shows the server's status_des text instead.
						if (data.getCode() != 200) {
							Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject status = new JSONObject(data.getJson()).getJSONObject("status");
							if (status.getString("code").equals("0")) {
								timer = new CodeCountDownTimer(get_code, dis_get_code).start();
							} else {
								Toast.makeText(RegisterActivity.this, status.optString("status_des"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, "获取验证码失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: phone format, code not
	 * empty, password not empty, both passwords equal, agreement checked. The request is sent only
	 * when all of them pass.
	 */
	private void sub() {
		String phone_val = phone.getText().toString();
		String code_val = code.getText().toString();
		String password_val = password.getText().toString();
		if (phone_val.length() != 11 || phone_val.indexOf(" ") != -1) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
		} else if (code_val.equals("")) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (password_val.equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
		} else if (!password_val.equals(re_password.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else if (!check_register.isChecked()) {
			Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("mobile", phone_val);
			params.put("code", code_val);
			try {
				// The password is sent as its MD5 string, never as typed.
				params.put("password", new MD5().getMD5Str(password_val));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.setMessage("注册中...");
			dialog.show();
			RemoteDataHandler.asyncPostDataString("http://api.example:7084/index.php?r=mobileuser/register", params,
					new RemoteDataHandler.Callback() {
						@Override
						public void dataLoaded(ResponseData data) {
							dialog.cancel();
							if (data.getCode() != 200) {
								Toast.makeText(RegisterActivity.this, "注册失败，请重试！", Toast.LENGTH_SHORT).show();
								return;
							}
							try {
								JSONObject status = new JSONObject(data.getJson()).getJSONObject("status");
								if (status.getString("code").equals("0")) {
									// 登录后先填写资料
									myApplication.is_register = "1";
									showSuccess();
								} else {
									Toast.makeText(RegisterActivity.this, status.optString("status_des"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(RegisterActivity.this, "注册失败，请重试！", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Cancels the countdown before the layout is replaced, since its labels belong to the form
	 * being removed. After setContentView the old field references no longer point at visible
	 * views, so only the login button is wired.
	 */
	private void showSuccess() {
		if (timer != null) {
			timer.cancel();
		}
		setContentView(R.layout.register_success);
		findViewById(R.id.login).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getCode();
			break;
		case R.id.sub:
			sub();
			break;
		case R.id.back:
		// back and the success page's login button share one exit: finish with the slide-out
		// animation.
		case R.id.login:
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
}

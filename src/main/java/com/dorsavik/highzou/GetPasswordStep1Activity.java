/*
 * Password reset in two stages inside one activity. The first layout collects the phone number and
 * SMS code; once the server accepts the code, the same activity swaps to a second layout for the
 * new password. Every request goes through post, which shows the progress dialog and runs a
 * follow-up only when the server's status code is "0". The step2 flag decides what the shared sub
 * button does, and the phone and code accepted in stage one are sent again with the new password.
 */
package com.dorsavik.highzou;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MD5;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;
import com.telvarex.util.CodeCountDownTimer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码：第一步手机号和短信验证码，第二步设置新密码
 */
public class GetPasswordStep1Activity extends SlidingActivity implements View.OnClickListener {
	private EditText phone, code, password, re_password;
	private TextView get_code, dis_get_code;
	private ProgressDialog dialog;
	/**
	 * Created only after a code is sent. It is cancelled on entering stage two and in onDestroy,
	 * so it does not outlive the views it was given.
	 */
	private CountDownTimer timer;
	/**
	 * Filled by checkCode and reused by resetPassword after the first layout is gone.
	 */
	private String phone_val, code_val;
	private boolean step2 = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_password_step1);
		dialog = new ProgressDialog(this);
		phone = (EditText) findViewById(R.id.phone);
		code = (EditText) findViewById(R.id.code);
		get_code = (TextView) findViewById(R.id.get_code);
		dis_get_code = (TextView) findViewById(R.id.dis_get_code);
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

	private boolean checkPhone(String phone_val) {
		// Only length and spaces are checked: "12345678901" passes, while "123 4567890" and any
		// length other than 11 fail.
		if (phone_val.length() != 11 || phone_val.indexOf(" ") != -1) {
			Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 发送请求，成功(code为"0")时执行next，否则提示status_des
	 */
	private void post(String route, HashMap<String, String> params, final Runnable next) {
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString("http://api.example:7084/index.php?r=" + route, params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						// After a non-200 answer or a JSON error, next never runs; the dialog is
						// already closed by then.
						if (data.getCode() != 200) {
							Toast.makeText(GetPasswordStep1Activity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject status = new JSONObject(data.getJson()).getJSONObject("status");
							if (status.getString("code").equals("0")) {
								next.run();
							} else {
								Toast.makeText(GetPasswordStep1Activity.this, status.optString("status_des"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void getCode() {
		String val = phone.getText().toString();
		if (!checkPhone(val)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", val);
		params.put("type", "2");
		post("mobileuser/getcode", params, new Runnable() {
			@Override
			public void run() {
				// Starts only after the code request comes back with status "0".
				timer = new CodeCountDownTimer(get_code, dis_get_code).start();
			}
		});
	}

	private void checkCode() {
		phone_val = phone.getText().toString();
		code_val = code.getText().toString();
		if (!checkPhone(phone_val)) {
			return;
		}
		if (code_val.equals("")) {
			Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone_val);
		params.put("code", code_val);
		post("mobileuser/checkcode", params, new Runnable() {
			@Override
			public void run() {
				if (timer != null) {
					timer.cancel();
				}
				step2 = true;
				// setContentView replaces every view, so both password fields and both buttons
				// must be looked up and wired again. The phone and code fields from stage one are
				// no longer on screen.
				setContentView(R.layout.get_password_step2);
				password = (EditText) findViewById(R.id.password);
				re_password = (EditText) findViewById(R.id.re_password);
				findViewById(R.id.sub).setOnClickListener(GetPasswordStep1Activity.this);
				findViewById(R.id.back).setOnClickListener(GetPasswordStep1Activity.this);
			}
		});
	}

	private void resetPassword() {
		String password_val = password.getText().toString();
		if (password_val.equals("")) {
			Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!password_val.equals(re_password.getText().toString())) {
			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", phone_val);
		params.put("code", code_val);
		try {
			// The password goes out as an MD5 string, together with the phone and code kept from
			// stage one.
			params.put("password", new MD5().getMD5Str(password_val));
		} catch (Exception e) {
			e.printStackTrace();
		}
		post("mobileuser/resetpassword", params, new Runnable() {
			@Override
			public void run() {
				Toast.makeText(GetPasswordStep1Activity.this, "密码已重置，请登录", Toast.LENGTH_SHORT).show();
				finish();
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			getCode();
			break;
		case R.id.sub:
			// Both layouts use the sub id, so step2 decides which stage's action runs.
			if (step2) {
				resetPassword();
			} else {
				checkCode();
			}
			break;
		case R.id.back:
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

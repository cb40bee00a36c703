/*
 * Collects a nickname, gender and birthday right after registration and sends them to the
 * user-info update endpoint. sub checks the nickname and posts it with the login token and user
 * id. On success it stores the nickname in the shared application object, sets IsLoadUserInfo and
 * leaves through close. close resets is_register, the flag RegisterActivity sets to "1", back to
 * "0". The close button and the back key also go through close, so skipping the form clears the
 * flag as well.
 */
package com.dorsavik.highzou;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.common.MyApplication;
import com.telvarex.http.RemoteDataHandler;
import com.telvarex.http.ResponseData;
import com.telvarex.slideback.SlidingActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册后第一次登录：填写昵称、性别、生日
 */
public class RegisterSubUserInfoActivity extends SlidingActivity implements View.OnClickListener {
	private EditText name_text;
	private RadioGroup radioGroup;
	private TextView birthday_text;
	private MyApplication myApplication;
	private ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_sub_userinfo_view);
		myApplication = (MyApplication) getApplicationContext();
		dialog = new ProgressDialog(this);
		name_text = (EditText) findViewById(R.id.name_text);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		findViewById(R.id.get_birthday).setOnClickListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	private void sub() {
		// The nickname is trimmed before the check, so a name made only of spaces counts as empty
		// and nothing is sent.
		final String name = name_text.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(this, "昵称不能为空！", Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", myApplication.getLoginKey());
		params.put("user_id", myApplication.getMemberID());
		params.put("nickname", name);
		// Anything other than the woman button, including no selection at all, is sent as "1".
		params.put("gender", radioGroup.getCheckedRadioButtonId() == R.id.btnWoman ? "0" : "1");
		// Sent exactly as displayed; if no date was picked, this is whatever text the layout
		// holds.
		params.put("birthday", birthday_text.getText().toString());
		dialog.setMessage("加载中...");
		dialog.show();
		RemoteDataHandler.asyncPostDataString("http://api.example:7084/index.php?r=mobileuser/updateuserinfo", params,
				new RemoteDataHandler.Callback() {
					@Override
					public void dataLoaded(ResponseData data) {
						dialog.cancel();
						if (data.getCode() != 200) {
							Toast.makeText(RegisterSubUserInfoActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
							return;
						}
						try {
							JSONObject status = new JSONObject(data.getJson()).getJSONObject("status");
							if (status.getString("code").equals("0")) {
								myApplication.setNickName(name);
								myApplication.IsLoadUserInfo = true;
								close();
							} else {
								Toast.makeText(RegisterSubUserInfoActivity.this, status.optString("status_des"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterSubUserInfoActivity.this, "请求失败，请重试！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Every exit this screen handles goes through here, so the flag is reset before the activity
	 * finishes.
	 */
	private void close() {
		myApplication.is_register = "0";
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_birthday:
			// The picker opens at 1 January 1990. DatePicker months are zero-based, so month + 1
			// is written: year 1990, month 0, day 5 gives "1990-01-05".
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					birthday_text.setText(String.format("%04d-%02d-%02d", year, month + 1, day));
				}
			}, 1990, 0, 1).show();
			break;
		case R.id.sub:
			sub();
			break;
		case R.id.close:
			close();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

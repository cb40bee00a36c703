/*
 * Supplies the lift-request part of the shared post form: the layout and title, a check on the
 * needed-seat count, and the seat, luggage and city fields, plus the endpoint and success text
 * that SubPostActivity.sub() uses.
 */
package com.dorsavik.highzou;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

/**
 * 我要搭车：发布一条拼车信息（需要座位、行李数），pinche/addpinche
 */
public class SubLiftActivity extends SubPostActivity {
	protected EditText packages_in;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initForm(R.layout.sign_lift_view, "我要搭车");
		packages_in = (EditText) findViewById(R.id.packages_in);
	}

	@Override
	protected boolean putFields(HashMap<String, String> params) {
		String seat = seat_in.getText().toString();
		// An empty field and "0" are both rejected, so a post always asks for at least one seat.
		if (seat.equals("") || seat.equals("0")) {
			Toast.makeText(this, "需要座位不能为0！", Toast.LENGTH_SHORT).show();
			return false;
		}
		params.put("needseat", seat);
		// An empty luggage field is sent as "0", so the parameter is always present; unlike seats,
		// zero luggage is accepted.
		params.put("packages", packages_in.getText().toString().equals("") ? "0" : packages_in.getText().toString());
		params.put("cityid", myApplication.getCityId());
		return true;
	}

	@Override
	protected String getUrl() {
		return "http://api.carpool.example:7084/index.php?r=pinche/addpinche";
	}

	@Override
	protected String getDoneText() {
		return "发布搭车成功";
	}
}

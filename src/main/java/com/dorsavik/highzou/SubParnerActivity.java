/*
 * Adds the partner-finding fields to the shared post form: seat, people and car counts, plus a
 * list of car types that the user builds. Each car type is typed into a MyInputDialog, shown as a
 * removable row in car_type_box and kept in car_type_data. putFields checks the counts and the
 * list, then joins the list with semicolons for the request.
 */
package com.dorsavik.highzou;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.custom.MyInputDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要捡伴：发布一条捡伴信息（可捡人数、出游人数、出游车辆、有座车辆），jianban/addjianban
 */
public class SubParnerActivity extends SubPostActivity {
	private EditText car_in, people_in;
	private LinearLayout car_type_box;
	private MyInputDialog inputDialog;
	/**
	 * Car types in the order they were added; each entry has a matching row in car_type_box while
	 * it is shown.
	 */
	private ArrayList<String> car_type_data = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initForm(R.layout.sub_parner_view, "我要捡伴");
		car_in = (EditText) findViewById(R.id.car_in);
		people_in = (EditText) findViewById(R.id.people_in);
		car_type_box = (LinearLayout) findViewById(R.id.car_type_box);

		inputDialog = new MyInputDialog(this);
		inputDialog.btu_off.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inputDialog.dismiss();
			}
		});
		inputDialog.btu_on.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Empty input is rejected with a toast and the dialog stays open, so no blank row
				// is ever added.
				final String in_val = inputDialog.dialog_in.getText().toString();
				if (in_val.equals("")) {
					Toast.makeText(SubParnerActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// The delete listener captures this row view and its text, so tapping it removes
				// exactly this row and one matching string.
				final View view = getLayoutInflater().inflate(R.layout.sign_lift_location_item, null);
				((TextView) view.findViewById(R.id.location)).setText(in_val);
				((ImageView) view.findViewById(R.id.delect_location)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// remove(Object) drops the first equal string; with two equal entries the
						// list content ends up the same whichever row was tapped.
						car_type_data.remove(in_val);
						car_type_box.removeView(view);
					}
				});
				car_type_data.add(in_val);
				car_type_box.addView(view);
				// The input is cleared so the next opening starts empty, and the soft keyboard is
				// hidden because dismissing the dialog does not close it.
				inputDialog.dialog_in.setText("");
				inputDialog.dismiss();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputDialog.dialog_in.getWindowToken(), 0);
			}
		});
		findViewById(R.id.add_car_type_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputDialog.show();
				// The title is set after show(), on the dialog that is already open.
				inputDialog.dialog_title.setText("自驾车型");
			}
		});
	}

	@Override
	protected boolean putFields(HashMap<String, String> params) {
		String seat = seat_in.getText().toString();
		String people = people_in.getText().toString();
		String car = car_in.getText().toString();
		// The checks run in order and only the first failing field gets a toast; any failure falls
		// through to return false.
		if (seat.equals("") || seat.equals("0")) {
			Toast.makeText(this, "可捡人数不能为0！", Toast.LENGTH_SHORT).show();
		} else if (people.equals("") || people.equals("0")) {
			Toast.makeText(this, "出游人数不能为0！", Toast.LENGTH_SHORT).show();
		} else if (car.equals("") || car.equals("0")) {
			Toast.makeText(this, "出游车辆不能为0！", Toast.LENGTH_SHORT).show();
		} else if (car_type_data.size() == 0) {
			Toast.makeText(this, "有座车辆不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			// Joins with ";" and no leading separator, e.g. ["A","B","C"] gives "A;B;C".
			String car_type_str = "";
			for (int i = 0; i < car_type_data.size(); i++) {
				car_type_str += (i == 0 ? "" : ";") + car_type_data.get(i);
			}
			params.put("freeseatcount", seat);
			params.put("peoplecount", people);
			params.put("carcount", car);
			params.put("freecars", car_type_str);
			params.put("cityid", myApplication.getCityId());
			return true;
		}
		// Reached only when one of the checks above failed; sub() then sends nothing.
		return false;
	}

	@Override
	protected String getUrl() {
		return "http://api.app.example:7084/index.php?r=jianban/addjianban";
	}

	@Override
	protected String getDoneText() {
		return "发布捡伴成功";
	}
}

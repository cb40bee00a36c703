/*
 * Lets the user pick a check-in and a check-out date on two DatePickers and returns them to the
 * caller. onCreate starts the pickers on today and tomorrow, or on the date_in and date_out extras
 * when date_in is given. Submitting requires check-out to be at least one night after check-in,
 * then sets the result. Both submitting and the back button or key finish with the slide-left
 * transition.
 */
package com.telvarex.store;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 选择入住、退房日期；返回 date_in、date_out（yyyy-MM-dd）和 date_count（晚数）
 */
public class SelectDateActivity extends SlidingActivity implements View.OnClickListener {
	private DatePicker day_in, day_out;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_select_date);
		((TextView) findViewById(R.id.title)).setText("选择日期");
		day_in = (DatePicker) findViewById(R.id.day1);
		day_out = (DatePicker) findViewById(R.id.day2);
		// Defaults to today for check-in and tomorrow for check-out, which is one night.
		Calendar in = Calendar.getInstance();
		Calendar out = Calendar.getInstance();
		out.add(Calendar.DAY_OF_MONTH, 1);
		try {
			String date_in = getIntent().getStringExtra("date_in");
			String date_out = getIntent().getStringExtra("date_out");
			// A missing or empty date_in keeps the defaults; a parse failure is printed and keeps
			// the values set up to that point.
			if (date_in != null && !date_in.equals("")) {
				in.setTime(format.parse(date_in));
				out.setTime(format.parse(date_out));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		day_in.updateDate(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH));
		day_out.updateDate(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH));
		findViewById(R.id.imageBack).setOnClickListener(this);
		findViewById(R.id.sub).setOnClickListener(this);
	}

	private Calendar dateOf(DatePicker picker) {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes the time-of-day fields, so two dates differ by whole days, apart from
		// daylight-saving shifts.
		c.clear();
		c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
		return c;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.sub:
			Calendar in = dateOf(day_in);
			Calendar out = dateOf(day_out);
			// Rounding absorbs a daylight-saving hour: a 23-hour span gives 0.958 days, which
			// rounds to 1 night.
			long days = Math.round((out.getTimeInMillis() - in.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
			// A check-out on or before check-in gives 0 or fewer nights and keeps the screen open.
			if (days < 1) {
				Toast.makeText(this, "退房日期须晚于入住日期", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("date_in", format.format(in.getTime()));
			data.putExtra("date_out", format.format(out.getTime()));
			data.putExtra("date_count", String.valueOf(days));
			setResult(RESULT_OK, data);
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles back itself so the screen closes with the same slide-left transition as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}

package com.telvarex.pickerview;

import java.util.Calendar;
import java.util.Date;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.dorsavik.highzou.R;

/**
 * A year/month/day picker that slides over the bottom of the activity. Its wheels are the
 * NumberPickers year, month and day of the layout given to the Builder, bounded by the range
 * date (1900-01-01 to 2100-12-31 by default). returnData reports the picked date and closes
 * the picker; a tap outside the layout closes it too.
 */
public class TimePickerView {

	public enum Type {
		YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	private final OnTimeSelectListener listener;
	private final ViewGroup decorView;
	private final View rootView;
	private final NumberPicker year, month, day;
	private final Calendar start, end;

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private Calendar date = Calendar.getInstance();
		private Calendar startDate;
		private Calendar endDate;
		private int layoutRes;
		private CustomListener customListener;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		/** The wheels are always year, month and day. */
		public Builder setType(Type type) {
			return this;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setRangDate(Calendar startDate, Calendar endDate) {
			this.startDate = startDate;
			this.endDate = endDate;
			return this;
		}

		public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
			this.layoutRes = layoutRes;
			this.customListener = customListener;
			return this;
		}

		/** The custom layout (setLayoutRes) draws its own buttons and title bar. */
		public Builder setSubmitColor(int color) {
			return this;
		}

		/** The custom layout (setLayoutRes) draws its own buttons and title bar. */
		public Builder setCancelColor(int color) {
			return this;
		}

		/** The custom layout (setLayoutRes) draws its own buttons and title bar. */
		public Builder setTitleBgColor(int color) {
			return this;
		}

		/** The NumberPicker wheels keep the platform's row spacing. */
		public Builder setLineSpacingMultiplier(float multiplier) {
			return this;
		}

		/** The NumberPicker wheels keep the platform's text size. */
		public Builder setContentSize(int size) {
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private TimePickerView(Builder b) {
		listener = b.listener;
		decorView = (ViewGroup) ((Activity) b.context).getWindow().getDecorView()
				.findViewById(android.R.id.content);
		LayoutInflater inflater = LayoutInflater.from(b.context);
		rootView = inflater.inflate(R.layout.layout_basepickerview, decorView, false);
		ViewGroup content = (ViewGroup) rootView.findViewById(R.id.content_container);
		View layout = inflater.inflate(b.layoutRes, content, true);
		rootView.findViewById(R.id.outmost_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (b.customListener != null) {
			b.customListener.customLayout(layout);
		}

		start = b.startDate != null ? b.startDate : date(1900, 0, 1);
		Calendar last = b.endDate != null ? b.endDate : date(2100, 11, 31);
		end = last.before(start) ? start : last;
		Calendar selected = b.date.before(start) ? start : b.date.after(end) ? end : b.date;

		year = (NumberPicker) layout.findViewById(R.id.year);
		month = (NumberPicker) layout.findViewById(R.id.month);
		day = (NumberPicker) layout.findViewById(R.id.day);
		year.setMaxValue(end.get(Calendar.YEAR));
		year.setMinValue(start.get(Calendar.YEAR));
		year.setValue(selected.get(Calendar.YEAR));
		month.setMaxValue(12);
		month.setMinValue(1);
		month.setValue(selected.get(Calendar.MONTH) + 1);
		day.setMaxValue(31);
		day.setMinValue(1);
		day.setValue(selected.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener bound = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setBounds();
			}
		};
		year.setOnValueChangedListener(bound);
		month.setOnValueChangedListener(bound);
		setBounds();
	}

	private static Calendar date(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d);
		return c;
	}

	/** Limits the month and day wheels to the range and to the length of the month. */
	private void setBounds() {
		int y = year.getValue();
		boolean firstYear = y == start.get(Calendar.YEAR);
		boolean lastYear = y == end.get(Calendar.YEAR);
		bound(month, firstYear ? start.get(Calendar.MONTH) + 1 : 1,
				lastYear ? end.get(Calendar.MONTH) + 1 : 12);
		int m = month.getValue();
		int days = date(y, m - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		bound(day, firstYear && m == start.get(Calendar.MONTH) + 1 ? start.get(Calendar.DAY_OF_MONTH) : 1,
				lastYear && m == end.get(Calendar.MONTH) + 1 ? end.get(Calendar.DAY_OF_MONTH) : days);
	}

	private static void bound(NumberPicker picker, int min, int max) {
		int value = Math.max(min, Math.min(max, picker.getValue()));
		picker.setMinValue(Math.min(min, picker.getMaxValue()));
		picker.setMaxValue(max);
		picker.setMinValue(min);
		picker.setValue(value);
	}

	public void show() {
		if (rootView.getParent() == null) {
			decorView.addView(rootView);
		}
	}

	public void dismiss() {
		decorView.removeView(rootView);
	}

	/** Reports the picked date with the view that asked for it, then closes the picker. */
	public void returnData(View v) {
		if (listener != null) {
			listener.onTimeSelect(date(year.getValue(), month.getValue() - 1, day.getValue()).getTime(), v);
		}
		dismiss();
	}
}

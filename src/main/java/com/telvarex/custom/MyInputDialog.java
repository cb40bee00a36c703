package com.telvarex.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsavik.highzou.R;

/**
 * A dialog with a title, one input line and cancel/confirm buttons; the caller sets their
 * listeners through the public fields.
 */
public class MyInputDialog extends Dialog {
	public TextView dialog_title;
	public EditText dialog_in;
	public Button btu_off;
	public Button btu_on;

	public MyInputDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_input_dialog);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_in = (EditText) findViewById(R.id.dialog_in);
		btu_off = (Button) findViewById(R.id.btu_off);
		btu_on = (Button) findViewById(R.id.btu_on);
	}
}

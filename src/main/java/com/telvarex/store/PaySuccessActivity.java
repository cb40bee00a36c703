/*
 * Shows the checkcode returned after a confirmed payment and closes with a left-slide animation.
 * The code comes from the "code" extra, or from saved state after recreation, and is shown after
 * the verification label; the back arrow, the finish button and the back key all just finish the
 * screen.
 */
package com.telvarex.store;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvarex.slideback.SlidingActivity;
import com.dorsavik.highzou.R;

public class PaySuccessActivity extends SlidingActivity implements
		View.OnClickListener {

	private TextView title;
	private ImageView back;
	private TextView code_view;
	private Button finish;

	/**
	 * Saved in onSaveInstanceState so it survives recreation; if the extra is missing it stays
	 * null and is shown as "null".
	 */
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_success);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

		if (savedInstanceState == null) {
			code = getIntent().getStringExtra("code");
		} else {
			code = savedInstanceState.getString("code");
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("code", code);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.imageBack);
		code_view = (TextView) findViewById(R.id.code);
		finish = (Button) findViewById(R.id.finish);

		title.setText("支付信息");
		code_view.setText("验证码：" + code);

		back.setOnClickListener(PaySuccessActivity.this);
		finish.setOnClickListener(PaySuccessActivity.this);
	}

	@Override
	public void onClick(View arg0) {
		// Both buttons end the same way: finish with the left-slide animation.
		switch (arg0.getId()) {
		case R.id.imageBack:
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			break;

		case R.id.finish:
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_left_out);
		break;

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Gives the back key the same closing animation as the two buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_left_out);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}

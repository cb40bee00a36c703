package com.telvarex.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

/**
 * 获取验证码后60秒的倒计时：期间隐藏“获取验证码”，显示剩余秒数，结束后恢复
 */
public class CodeCountDownTimer extends CountDownTimer {
	private TextView get_code, dis_get_code;

	public CodeCountDownTimer(TextView get_code, TextView dis_get_code) {
		super(60000, 1000);
		this.get_code = get_code;
		this.dis_get_code = dis_get_code;
		get_code.setVisibility(View.GONE);
		dis_get_code.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		dis_get_code.setText(millisUntilFinished / 1000 + "秒后重发");
	}

	@Override
	public void onFinish() {
		dis_get_code.setVisibility(View.GONE);
		get_code.setVisibility(View.VISIBLE);
	}
}

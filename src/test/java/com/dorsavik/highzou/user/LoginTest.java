/*
 * Robolectric test of the login screen's checks on the phone number and the password, then a login
 * that succeeds.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.telvarex.common.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void refusesShortPhoneAndWrongPasswordThenLogsIn() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) a.findViewById(R.id.phone);
		EditText password = (EditText) a.findViewById(R.id.password);
		// Ten digits, one short of a valid number, is refused at once with no server call, so the
		// toast is asserted without waiting.
		phone.setText("1380000001");
		password.setText("123456");
		a.findViewById(R.id.login).performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());

		phone.setText("13800000001");
		password.setText("654321");
		a.findViewById(R.id.login).performClick();
		// A wrong password needs the server's reply, so the test waits for it; the login key stays
		// the empty string.
		waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", MyApplication.getInstance().getLoginKey());

		login("13800000001", "123456");
		assertEquals("1", MyApplication.getInstance().getMemberID());
		// The nickname arrives after the member id is set, so it is awaited.
		waitFor(() -> "行者阿明".equals(MyApplication.getInstance().nickName));
	}
}

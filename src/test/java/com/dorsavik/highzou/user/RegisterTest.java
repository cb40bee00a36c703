/*
 * Robolectric tests of registration and password reset, run against the backend's database. Each
 * flow asks for an SMS code, reads that code straight from the sms_code table and types it in. The
 * static db and update helpers reach that database through reflection, and other test classes use
 * them too. The first registration test also checks the profile step that comes after a new user's
 * first login.
 */
package com.dorsavik.highzou.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dorsavik.highzou.AppTestBase;
import com.dorsavik.highzou.GetPasswordStep1Activity;
import com.dorsavik.highzou.LoginActivity;
import com.dorsavik.highzou.R;
import com.dorsavik.highzou.RegisterActivity;
import com.dorsavik.highzou.RegisterSubUserInfoActivity;
import com.hyphenate.chat.EMClient;
import com.telvarex.common.MyApplication;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	/** A row of the backend stand-in's database (its classes live in the system class loader). */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> db(String sql, Object... args) throws Exception {
		// The database class is loaded by the system class loader and its static one(sql, args) is
		// called by reflection; the result maps column names to values, or is null when no row
		// matches.
		return (Map<String, Object>) ClassLoader.getSystemClassLoader().loadClass("stub.server.Db")
				.getMethod("one", String.class, Object[].class).invoke(null, sql, args);
	}

	/** Runs a statement on the backend stand-in's database. */
	public static void update(String sql) throws Exception {
		// Same reflective route, calling the static update with no arguments.
		ClassLoader.getSystemClassLoader().loadClass("stub.server.Db")
				.getMethod("update", String.class, Object[].class).invoke(null, sql, new Object[0]);
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void registerThenFirstLoginAsksForTheProfile() throws Exception {
		// Logs the chat client out first, so that the later wait for a current user only passes
		// after this login.
		EMClient.getInstance().logout(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		final RegisterActivity reg = follow(login, RegisterActivity.class);
		View r = reg.getWindow().getDecorView();
		type(r, R.id.phone, "13900000001");
		reg.findViewById(R.id.get_code).performClick();
		// The disabled get-code view showing means the code request was accepted.
		waitFor(() -> reg.findViewById(R.id.dis_get_code).getVisibility() == View.VISIBLE);
		type(r, R.id.code, (String) db("SELECT code FROM sms_code WHERE mobile = ?", "13900000001").get("code"));
		type(r, R.id.password, "abc123");
		// A mismatching repeat password is refused locally, with the terms box already ticked.
		type(r, R.id.re_password, "abc124");
		((CheckBox) reg.findViewById(R.id.check_register)).setChecked(true);
		reg.findViewById(R.id.sub).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(r, R.id.re_password, "abc123");
		reg.findViewById(R.id.sub).performClick();
		// The login button only exists once the registration step has succeeded.
		waitFor(() -> reg.findViewById(R.id.login) != null);
		reg.findViewById(R.id.login).performClick();
		assertTrue(reg.isFinishing());

		type(login.getWindow().getDecorView(), R.id.phone, "13900000001");
		type(login.getWindow().getDecorView(), R.id.password, "abc123");
		login.findViewById(R.id.login).performClick();
		// A first login by a new user opens the profile step rather than the main screen.
		RegisterSubUserInfoActivity sub = follow(login, RegisterSubUserInfoActivity.class);
		waitFor(() -> EMClient.getInstance().getCurrentUser() != null);
		type(sub.getWindow().getDecorView(), R.id.name_text, "新朋友");
		sub.findViewById(R.id.btnWoman).performClick();
		sub.findViewById(R.id.sub).performClick();
		waitFor(sub::isFinishing);
		// Once the profile step is done, is_register reads "0".
		assertEquals("0", MyApplication.getInstance().is_register);
		Map<String, Object> u = db("SELECT nickname, gender FROM users WHERE mobile = ?", "13900000001");
		assertEquals("新朋友", u.get("nickname"));
		// Tapping the woman button stores gender "0".
		assertEquals("0", u.get("gender"));
	}

	@Test
	public void forgottenPasswordIsSetAgainBySmsCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.get_pw).performClick();
		final GetPasswordStep1Activity get = follow(login, GetPasswordStep1Activity.class);
		// An unregistered number gets a toast and no code.
		type(get.getWindow().getDecorView(), R.id.phone, "13900000099");
		get.findViewById(R.id.get_code).performClick();
		waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));

		type(get.getWindow().getDecorView(), R.id.phone, "13800000002");
		get.findViewById(R.id.get_code).performClick();
		waitFor(() -> get.findViewById(R.id.dis_get_code).getVisibility() == View.VISIBLE);
		type(get.getWindow().getDecorView(), R.id.code, (String) db("SELECT code FROM sms_code WHERE mobile = ?", "13800000002").get("code"));
		get.findViewById(R.id.sub).performClick();
		// After the code is accepted, the password fields appear on the same screen.
		waitFor(() -> get.findViewById(R.id.re_password) != null);
		// the seed password again, so that other tests still log in with it
		type(get.getWindow().getDecorView(), R.id.password, "123456");
		type(get.getWindow().getDecorView(), R.id.re_password, "123456");
		get.findViewById(R.id.sub).performClick();
		waitFor(get::isFinishing);
		assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());
		login("13800000002", "123456");
	}
}
